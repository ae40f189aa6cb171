/*
 * Lets the user list eggs for sale by submitting a count and a pay password to the server. Both
 * fields are trimmed and must be non-empty, with each field's hint shown as the prompt. A
 * successful reply shows the server message, closes the screen and posts REFERSH_DATA on EventBus.
 * A rejected reply only shows its message.
 */
package jdb.washi.com.jdb.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.dream.library.eventbus.EventCenter;
import com.dream.library.utils.AbGsonUtil;
import com.dream.library.utils.ToastUtils;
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

public class SellEggsActivity extends BaseActivity {
    @ViewInject(R.id.et_count)
    EditText et_count;
    @ViewInject(R.id.et_password)
    EditText et_password;

    @OnClick(R.id.bt_publish)
    void onclick(View view) {
        switch (view.getId()) {
            case R.id.bt_publish:
                // The count is passed to Api.sellEggs as trimmed text, without being parsed into a
                // number.
                String egg_num = et_count.getText().toString().trim();
                String pay_password = et_password.getText().toString().trim();
                if (TextUtils.isEmpty(egg_num)) {
                    // Uses the field's own hint as the prompt, so the message matches the layout
                    // text.
                    showToast(et_count.getHint().toString());
                    return;
                }
                if (TextUtils.isEmpty(pay_password)) {
                    showToast(et_password.getHint().toString());
                    return;
                }
                // Hidden again in both callbacks before anything else runs.
                showProgressDialog();
                Api.sellEggs(APP.getToken(), egg_num, pay_password, new TextHttpResponseHandler() {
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
                            // The toast is shown before finish, so the server message remains
                            // visible after the screen closes.
                            ToastUtils.show(mContext, b.msg);
                            finish();
                            EventBus.getDefault().post(new EventCenter(Api.REFERSH_DATA));
                        } else {
                            // On a rejected reply the screen stays open with both inputs intact
                            // for another try.
                            showToast(b.msg);
                        }
                    }
                });
                break;
        }
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_sell_eggs;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Shows the left back control in the title bar.
        setVisibleLeft(true);
        setTopTitle("挂售鸡蛋");
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }
}
