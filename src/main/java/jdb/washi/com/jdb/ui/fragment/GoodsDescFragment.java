/*
 * Shows a goods description page in a WebView whose address arrives later as an event-bus message.
 * initView configures the WebView once, and isBindEventBus returning true subscribes the fragment.
 * onEventComing then reacts only to the GOODS_DESC_LIKN event, loading its URL, or hiding the
 * WebView when the URL is empty.
 */
package jdb.washi.com.jdb.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.dream.library.eventbus.EventCenter;
import com.dream.library.utils.annotation.annotation.ViewInject;

import jdb.washi.com.jdb.R;
import jdb.washi.com.jdb.base.BaseFragment;
import jdb.washi.com.jdb.http.Api;

public class GoodsDescFragment extends BaseFragment {
    @ViewInject(R.id.webview)
    WebView mWebView;

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.fragment_goods_desc;
    }

    @Override
    protected void initView(View view, @Nullable Bundle savedInstanceState) {
        // JavaScript and DOM storage are enabled so scripted description pages can run.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
        // LOAD_NO_CACHE makes every load go to the network, so the page always reflects the
        // current description.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.getSettings().setBuiltInZoomControls(false);
        mWebView.getSettings().setSupportMultipleWindows(true);
        // A wide viewport with overview mode scales the page to fit the screen width, and zoom
        // stays disabled.
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setSupportZoom(false);
        mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setLoadsImagesAutomatically(true);
    }
    @Override
    protected void initData(View view, @Nullable Bundle savedInstanceState) {

    }

    @Override
    protected boolean isBindEventBus() {
        return true;
    }

    @Override
    protected void onEventComing(EventCenter eventCenter) {
        switch (eventCenter.getEventCode()) {
            case Api.GOODS_DESC_LIKN:
                // The event data is cast to String; a null or empty value hides the WebView
                // instead of loading a blank page.
                if (!TextUtils.isEmpty((String) eventCenter.getData())) {
                    mWebView.loadUrl((String) eventCenter.getData());
                } else {
                    mWebView.setVisibility(View.GONE);
                }
                break;
        }
    }
}
