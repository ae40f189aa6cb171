/*
 * Shows one web page in a WebView. The title and URL arrive as bundle extras under the keys
 * MessageActivity writes. initView sets up the title bar and the WebView, and initData loads the
 * URL.
 */
package jdb.washi.com.jdb.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dream.library.utils.annotation.annotation.ViewInject;

import jdb.washi.com.jdb.R;
import jdb.washi.com.jdb.base.BaseActivity;

public class WebViewActivity extends BaseActivity {
    @ViewInject(R.id.webview)
    WebView mWebView;
    private String mTitle;
    private String mUrl;

    @Override
    protected void getBundleExtras(Bundle extras) {
        mTitle = extras.getString("BUNDLE_KEY_TITLE");
        mUrl = extras.getString("BUNDLE_KEY_URL");
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_webview;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setVisibleLeft(true);
        // Relies on getBundleExtras having already filled mTitle.
        setTopTitle(mTitle);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
        // A wide viewport with overview mode lays the page out at its own width and zooms out to
        // fit the screen.
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        // Setting a WebViewClient keeps followed links inside this WebView instead of handing them
        // to another app.
        mWebView.setWebViewClient(new WebViewClient());
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // A missing or empty URL leaves the page blank.
        if (!TextUtils.isEmpty(mUrl)) {
            mWebView.loadUrl(mUrl);
        }
    }
}
