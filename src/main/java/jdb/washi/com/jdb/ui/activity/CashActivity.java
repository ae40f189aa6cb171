/*
 * Shows the user's balance figures and leads to withdrawal, transaction records and the usage
 * rules. initData fetches the figures with the user token, keeps the reply in mMyJDEntity and
 * fills four text views. The withdraw row reads the remaining balance from that reply, so it waits
 * for a loaded response. The title-bar rule button fetches a title and link from the server and
 * opens them in WebViewActivity, and a REFERSH_DATA event reloads the figures.
 */
package jdb.washi.com.jdb.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dream.library.eventbus.EventCenter;
import com.dream.library.utils.AbGsonUtil;
import com.dream.library.utils.AbLog;
import com.dream.library.utils.OnClickEvent;
import com.dream.library.utils.annotation.annotation.ViewInject;
import com.dream.library.utils.annotation.annotation.event.OnClick;
import com.loopj.android.http.TextHttpResponseHandler;

import jdb.washi.com.jdb.APP;
import jdb.washi.com.jdb.R;
import jdb.washi.com.jdb.base.BaseActivity;
import jdb.washi.com.jdb.entity.MyJDEntity;
import jdb.washi.com.jdb.entity.WebViewDataEntity;
import jdb.washi.com.jdb.http.Api;

/**
 * 功能描述：多宝余额
 */
public class CashActivity extends BaseActivity {
    @ViewInject(R.id.tv_shengyu)
    TextView tv_shengyu;
    @ViewInject(R.id.tv_leiji)
    TextView tv_leiji;
    @ViewInject(R.id.tv_shiyong)
    TextView tv_shiyong;
    @ViewInject(R.id.tv_sell)
    TextView tv_sell;

    @OnClick({R.id.rl_tixian, R.id.rl_mignxi})
    void onclick(View v) {
        switch (v.getId()) {
            case R.id.rl_tixian:
                // Withdrawing needs the loaded balance, so the click is ignored until initData has
                // stored a reply with data.
                if (mMyJDEntity == null || mMyJDEntity.data == null) {
                    break;
                }
                Bundle b = new Bundle();
                // The remaining balance is passed as text under the NUM key, e.g. a rest_eggs of
                // 12 becomes "12".
                b.putString("NUM",""+mMyJDEntity.data.rest_eggs);
                readyGo(WithdrawActivity.class,b);
                break;
            case R.id.rl_mignxi:
                // The records screen's type is a static field, so it is set before launching
                // rather than carried in a Bundle.
                RecordsActivity.mType = RecordsActivity.Type.CASH;
                readyGo(RecordsActivity.class);
                break;
        }
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_cash;
    }

    @Override
    protected void initView(final Bundle savedInstanceState) {
        setVisibleLeft(true);
        setTopTitle("多宝余额");
        // The rules are fetched again on each tap rather than kept from an earlier request.
        setRightTitle("使用规则", new OnClickEvent() {
            @Override
            public void singleClick(View v) {
                showProgressDialog();
                Api.cashrule(new TextHttpResponseHandler() {
                                 @Override
                                 public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, String responseString, Throwable throwable) {
                                     hideProgressDialog();
                                 }

                                 @Override
                                 public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, String responseString) {
                                     hideProgressDialog();
                                     WebViewDataEntity webViewDataEntity = AbGsonUtil.json2Bean(responseString, WebViewDataEntity.class);
                                     // The page opens only when the reply is ok and has data;
                                     // otherwise the server message is shown.
                                     if (webViewDataEntity.isOk() && webViewDataEntity.data != null) {
                                         Bundle bundle = new Bundle();
                                         bundle.putString("BUNDLE_KEY_TITLE", webViewDataEntity.data.title);
                                         bundle.putString("BUNDLE_KEY_URL", webViewDataEntity.data.link);
                                         readyGo(WebViewActivity.class, bundle);
                                     } else {
                                         CashActivity.this.showToast(webViewDataEntity.msg);
                                     }
                                 }
                             }
                );
            }
        });
    }

    private MyJDEntity mMyJDEntity;

    @Override
    protected void initData(final Bundle savedInstanceState) {
        showProgressDialog();
        Api.getCash(APP.getToken(), new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, String responseString, Throwable throwable) {
                // A failed request only hides the dialog and leaves the figures as they were.
                hideProgressDialog();
            }

            @Override
            public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, String responseString) {
                hideProgressDialog();
                AbLog.il(responseString);
                // Kept in a field so the withdraw click can read rest_eggs later.
                mMyJDEntity = AbGsonUtil.json2Bean(responseString, MyJDEntity.class);
                if (mMyJDEntity.isOk()) {
                    // The remaining balance gets a 元 suffix; the other three figures are shown as
                    // plain text through string concatenation.
                    tv_shengyu.setText(mMyJDEntity.data.rest_eggs + "元");
                    tv_leiji.setText(mMyJDEntity.data.income+"");
                    tv_shiyong.setText(mMyJDEntity.data.used+"");
                    tv_sell.setText(mMyJDEntity.data.selled+"");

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
        // Only a REFERSH_DATA event refetches the figures, so any screen posting it makes them
        // refresh.
        if (eventCenter.getEventCode() == Api.REFERSH_DATA) {
            initData(null);
        }
    }
}
