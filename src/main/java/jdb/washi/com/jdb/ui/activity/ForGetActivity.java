/*
 * Resets a forgotten password or changes the current one using a text message code. The static
 * mChangeType, set by the caller before opening the screen, picks which. The code button checks
 * the phone, starts a 60-second countdown on itself and asks Api.sendMsg for a FORGET or RESET
 * message to match the mode. The confirm button checks all four fields and calls
 * Api.changePassword. On success it stores the returned token and raw user JSON in APP and closes
 * this screen together with the login and register screens.
 */
package jdb.washi.com.jdb.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dream.library.utils.AbAppManager;
import com.dream.library.utils.AbGsonUtil;
import com.dream.library.utils.annotation.annotation.ViewInject;
import com.dream.library.utils.annotation.annotation.event.OnClick;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import jdb.washi.com.jdb.APP;
import jdb.washi.com.jdb.R;
import jdb.washi.com.jdb.base.BaseActivity;
import jdb.washi.com.jdb.entity.BaseEntity;
import jdb.washi.com.jdb.entity.UserInfoEntity;
import jdb.washi.com.jdb.http.Api;
import jdb.washi.com.jdb.utils.AnimUtils;
import jdb.washi.com.jdb.utils.CountDownTimerUtils;

/**
 * 忘记密码Activity
 */
public class ForGetActivity extends BaseActivity {
    /**
     * Static mode shared with the opener. A value other than FORGET or CHANGE leaves the title
     * unset and sends a null message type.
     */
    public static Api.ChangeType mChangeType;
    @ViewInject(R.id.et_mobile)
    EditText et_mobile;
    @ViewInject(R.id.et_code)
    EditText et_code;
    @ViewInject(R.id.et_password)
    EditText et_password;
    @ViewInject(R.id.et_password_)
    EditText et_password_;
    @ViewInject(R.id.bt_register)
    Button bt_register;
    @ViewInject(R.id.tv_vcode)
    TextView mTvcode;
    /**
     * Phone number last read from the field. Both buttons reread it before use.
     */
    private String mobile;

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_forget;
    }

    @OnClick({R.id.tv_vcode, R.id.bt_register})
    void onclick(View v) {
        switch (v.getId()) {
            case R.id.tv_vcode:
                mobile = et_mobile.getText().toString().trim();
                if (TextUtils.isEmpty(mobile)) {
                    AnimUtils.startShake(mContext, bt_register);
                    showToast(et_mobile.getHint().toString());
                    return;
                }
                // The countdown gets 60 * 1000 = 60000 ms with a 1000 ms step. It starts before
                // the request, so it runs even if sending fails.
                CountDownTimerUtils countDownTimerUtils = new CountDownTimerUtils(mTvcode, 60 * 1000, 1000);
                countDownTimerUtils.start();
                Api.MsgType msgType = null;
                if (mChangeType == Api.ChangeType.FORGET) {
                    msgType = Api.MsgType.FORGET;
                } else if (mChangeType == Api.ChangeType.CHANGE) {
                    msgType = Api.MsgType.RESET;
                }
                Api.sendMsg(msgType, mobile, new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        // A failed send only shakes the confirm button. No message is shown and
                        // the countdown keeps running.
                        AnimUtils.startShake(mContext, bt_register);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        BaseEntity baseEntity = AbGsonUtil.json2Bean(responseString, BaseEntity.class);
                        if (baseEntity.isOk()) {
                            showToast("短信发送成功");
                        } else {
                            showToast(baseEntity.msg);
                        }
                    }
                });
                break;
            case R.id.bt_register:
                mobile = et_mobile.getText().toString().trim();
                String code = et_code.getText().toString().trim();
                String password = et_password.getText().toString().trim();
                String password_ = et_password_.getText().toString().trim();
                // Fields are checked top to bottom, and only the first empty one is shaken and
                // prompted with its hint.
                if (TextUtils.isEmpty(mobile)) {
                    AnimUtils.startShake(mContext, et_mobile);
                    showToast(et_mobile.getHint().toString());
                    return;
                }
                if (TextUtils.isEmpty(code)) {
                    AnimUtils.startShake(mContext, et_code);
                    showToast(et_code.getHint().toString());
                    return;
                }
                if (TextUtils.isEmpty(password)) {
                    AnimUtils.startShake(mContext, et_password);
                    showToast(et_password.getHint().toString());
                    return;
                }
                if (TextUtils.isEmpty(password_)) {
                    AnimUtils.startShake(mContext, et_password_);
                    showToast(et_password_.getHint().toString());
                    return;
                }
                // Both entries must match exactly after trimming, so "abc " and "abc" count as
                // equal.
                if (!password.equals(password_)) {
                    AnimUtils.startShake(mContext, bt_register);
                    showToast("两次输入的密码不一致");
                    return;
                }
                showProgressDialog();
                // Both password entries are passed on, so the server receives the confirmation as
                // well.
                Api.changePassword(mChangeType, mobile, code, password, password_, new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        hideProgressDialog();
                        AnimUtils.startShake(mContext, bt_register);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        hideProgressDialog();
                        UserInfoEntity userInfoEntity = AbGsonUtil.json2Bean(responseString, UserInfoEntity.class);
                        // A null parse or a rejected reply keeps the user here, with the server's
                        // message or a data error toast.
                        if (userInfoEntity == null || !userInfoEntity.isOk()) {
                            showToast(userInfoEntity == null ? "数据异常" : userInfoEntity.msg);
                            AnimUtils.startShake(mContext, bt_register);
                            return;
                        }
                        // When the reply carries no data object the token is not saved, yet the
                        // screens below are still closed.
                        if (userInfoEntity.data != null) {
                            APP.saveToken(userInfoEntity.data.token);
                            APP.saveUserInfo(responseString);
                        }
                        // Closes this screen together with the login and register screens, not
                        // only this one.
                        AbAppManager.getAbAppManager().finishActivity(LoginActivity.class, RegisterActivity.class, ForGetActivity.class);
                    }
                });
                break;
        }
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setVisibleLeft(true);
        // Both modes use the same confirm label and differ only in the title.
        if (mChangeType == Api.ChangeType.FORGET) {
            setTopTitle("忘记密码");
            bt_register.setText("确认");
        } else if (mChangeType == Api.ChangeType.CHANGE) {
            setTopTitle("修改密码");
            bt_register.setText("确认");
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }
}
