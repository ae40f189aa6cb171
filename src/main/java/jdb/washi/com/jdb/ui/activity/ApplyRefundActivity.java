/*
 * Sends a refund or return request for one order. The order id and a state value arrive as extras.
 * When the user publishes non-empty text, it goes to Api.orderState together with the id and
 * state. On success the screen posts REFERSH_DATA so listening screens reload, then closes. A
 * server rejection shows the server's message, and a network failure shows a network-error toast.
 */
package jdb.washi.com.jdb.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.dream.library.eventbus.EventCenter;
import com.dream.library.utils.AbGsonUtil;
import com.dream.library.utils.annotation.annotation.ViewInject;
import com.dream.library.utils.annotation.annotation.event.OnClick;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import jdb.washi.com.jdb.APP;
import jdb.washi.com.jdb.R;
import jdb.washi.com.jdb.base.BaseActivity;
import jdb.washi.com.jdb.entity.BaseEntity;
import jdb.washi.com.jdb.http.Api;

import org.greenrobot.eventbus.EventBus;

public class ApplyRefundActivity extends BaseActivity {

    @ViewInject(R.id.et_input)
    EditText et_input;

    private String id;
    private int state;
    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_apply;
    }

    @OnClick({R.id.bt_publish})
    void onclick(View v) {
        switch (v.getId()) {
            case R.id.bt_publish:
                String content = et_input.getText().toString().trim();
                // Text that is empty after trimming is not sent; the field's hint is shown as the
                // prompt instead.
                if (TextUtils.isEmpty(content)) {
                    showToast(et_input.getHint().toString().trim());
                    return;
                }
                showProgressDialog();
                // A missing "id" extra leaves id null, and a missing "state" makes state 0 through
                // Bundle.getInt's default.
                Api.orderState(APP.getToken(), id, state, content, new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        hideProgressDialog();
                        showToast("网络错误");
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        hideProgressDialog();
                        BaseEntity b = AbGsonUtil.json2Bean(responseString, BaseEntity.class);
                        if (b.isOk()) {
                            showToast("申请成功");
                            // The event is posted before finish, so a list screen such as
                            // AddressListActivity can reload while this screen closes.
                            EventBus.getDefault().post(new EventCenter(Api.REFERSH_DATA));
                            finish();
                        } else {
                            showToast(b.msg);
                        }
                    }
                });
                break;
        }
    }

    @Override
    protected void getBundleExtras(Bundle extras) {
        super.getBundleExtras(extras);
        id = extras.getString("id");
        // The state is passed unchanged to orderState; this screen does not check its value.
        state = extras.getInt("state");
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setTopTitle("退款退货");
        setVisibleLeft(true);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }
}
