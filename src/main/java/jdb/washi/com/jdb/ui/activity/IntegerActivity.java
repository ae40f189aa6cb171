/*
 * Shows the signed-in user's egg account: eggs available, total income, eggs used and eggs sold.
 * These come from Api.getJD with the stored token. Four text buttons open the buy, sell and
 * records screens, and a right-hand title button fetches the rules page and opens it in
 * WebViewActivity. The screen listens on the event bus and reloads the figures whenever
 * Api.REFERSH_DATA arrives, which LoginActivity posts after a login.
 */
package jdb.washi.com.jdb.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dream.library.eventbus.EventCenter;
import com.dream.library.utils.AbGsonUtil;
import com.dream.library.utils.OnClickEvent;
import com.dream.library.utils.annotation.annotation.ViewInject;
import com.dream.library.utils.annotation.annotation.event.OnClick;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import jdb.washi.com.jdb.APP;
import jdb.washi.com.jdb.R;
import jdb.washi.com.jdb.base.BaseActivity;
import jdb.washi.com.jdb.entity.MyJDEntity;
import jdb.washi.com.jdb.entity.WebViewDataEntity;
import jdb.washi.com.jdb.http.Api;

public class IntegerActivity extends BaseActivity {
    @ViewInject(R.id.tv_shengyu)
    TextView tv_shengyu;
    @ViewInject(R.id.tv_leiji)
    TextView tv_leiji;
    @ViewInject(R.id.tv_shiyong)
    TextView tv_shiyong;
    @ViewInject(R.id.tv_sell)
    TextView tv_sell;

    /**
     * All four buttons share this handler. Each id maps to one screen.
     */
    @OnClick({R.id.tv_buy_eggs, R.id.tv_buy_feed, R.id.tv_sell_eggs, R.id.tv_mingxi})
    void onclick(View v) {
        switch (v.getId()) {
            case R.id.tv_buy_eggs:
                readyGo(BuyEggsActivity.class);
                break;
            case R.id.tv_buy_feed:
                readyGo(BuyFeedActivity.class);
                break;
            case R.id.tv_sell_eggs:
                readyGo(SellEggsActivity.class);
                break;
            case R.id.tv_mingxi:
                // The records screen's type is a static field, so it must be set before the screen
                // is launched.
                RecordsActivity.mType = RecordsActivity.Type.EGG;
                readyGo(RecordsActivity.class);
                break;
        }
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_integer;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setVisibleLeft(true);
        setTopTitle("我的鸡蛋");
        // The button reads "Rules". Each tap asks the server for the rules page's title and link.
        setRightTitle("规则", new OnClickEvent() {
            @Override
            public void singleClick(View v) {
                showProgressDialog();
                Api.jifenScale(new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        // On a network failure the dialog is closed and no message is shown.
                        hideProgressDialog();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        hideProgressDialog();
                        WebViewDataEntity webViewDataEntity = AbGsonUtil.json2Bean(responseString, WebViewDataEntity.class);
                        // The page opens only when the response is ok and carries data. Otherwise
                        // the server's message is shown.
                        if (webViewDataEntity.isOk() && webViewDataEntity.data != null) {
                            Bundle bundle = new Bundle();
                            // The title and address are passed under these two string keys.
                            bundle.putString("BUNDLE_KEY_TITLE", webViewDataEntity.data.title);
                            bundle.putString("BUNDLE_KEY_URL", webViewDataEntity.data.link);
                            readyGo(WebViewActivity.class, bundle);
                        } else {
                            showToast(webViewDataEntity.msg);
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The dialog is closed in both callbacks, so it never stays open after the request ends.
        showProgressDialog();
        Api.getJD(APP.getToken(), new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                hideProgressDialog();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                hideProgressDialog();
                MyJDEntity myJDEntity = AbGsonUtil.json2Bean(responseString, MyJDEntity.class);
                if (myJDEntity.isOk() && myJDEntity.data != null) {
                    // Each label is followed by a line break and the value. For example, rest_eggs
                    // 12 shows "可用鸡蛋" (eggs available), a new line, then "12枚".
                    tv_shengyu.setText("可用鸡蛋\n" + myJDEntity.data.rest_eggs + "枚");
                    tv_leiji.setText("累计收益\n" + myJDEntity.data.income);
                    tv_shiyong.setText("已使用\n" + myJDEntity.data.used);
                    tv_sell.setText("已出售\n" + myJDEntity.data.selled);
                } else {
                    showToast(myJDEntity.msg);
                }
            }
        });
    }

    @Override
    protected boolean isBindEventBus() {
        return true;
    }

    @Override
    protected void onEventComing(EventCenter eventCenter) {
        if (eventCenter.getEventCode() == Api.REFERSH_DATA) {
            // Reloads with a null bundle, which this method never reads.
            initData(null);
        }
    }
}
