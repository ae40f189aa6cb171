/*
 * Registers a new account from a form: mobile, SMS code, user name, name, a password entered
 * twice, an optional invite code, and a country phone code picked from a server list. initData
 * loads the country list; its first entry becomes the default phone code, and the picker exists
 * only after that load, so registration is blocked until phone_code is set. The SMS button starts
 * a countdown and requests a code. The register button checks the fields in order and stops at the
 * first problem, then posts the form. On success it saves the token and raw user info, closes the
 * login and register screens, and broadcasts a refresh event.
 */
package jdb.washi.com.jdb.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.dream.library.eventbus.EventCenter;
import com.dream.library.utils.AbAppManager;
import com.dream.library.utils.AbAppUtils;
import com.dream.library.utils.AbGsonUtil;
import com.dream.library.utils.annotation.annotation.ViewInject;
import com.dream.library.utils.annotation.annotation.event.OnClick;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import jdb.washi.com.jdb.APP;
import jdb.washi.com.jdb.R;
import jdb.washi.com.jdb.base.BaseActivity;
import jdb.washi.com.jdb.entity.BaseEntity;
import jdb.washi.com.jdb.entity.CountryListEntity;
import jdb.washi.com.jdb.entity.UserInfoEntity;
import jdb.washi.com.jdb.entity.WebViewDataEntity;
import jdb.washi.com.jdb.http.Api;
import jdb.washi.com.jdb.utils.AnimUtils;
import jdb.washi.com.jdb.utils.CountDownTimerUtils;

import org.greenrobot.eventbus.EventBus;

public class RegisterActivity extends BaseActivity {

    @ViewInject(R.id.bt_register)
    Button bt_register;
    @ViewInject(R.id.tv_vcode)
    TextView mTvcode;
    @ViewInject(R.id.et_mobile)
    EditText et_mobile;
    @ViewInject(R.id.et_code)
    EditText et_code;
    @ViewInject(R.id.et_password)
    EditText et_password;
    @ViewInject(R.id.et_password_)
    EditText et_password_;
    @ViewInject(R.id.cb_protocol)
    CheckBox cb_protocol;
    @ViewInject(R.id.et_usename)
    EditText et_usename;
    @ViewInject(R.id.et_name)
    EditText et_name;
    @ViewInject(R.id.tv_phone_code)
    TextView tv_phone_code;
    @ViewInject(R.id.et_invite_code)
    EditText et_invite_code;
    /**
     * country and phone_code hold the current country choice. initData sets them to the first list
     * entry, and each picker selection overwrites them.
     */
    private String country;
    private String phone_code;
    /**
     * Stays null until the country list loads; taps on the phone-code field are ignored while it
     * is null.
     */
    OptionsPickerView optionsPickerView;

    /**
     * Extra key for passing an invite code into this screen. ScanActivity uses it when launching,
     * and initView reads it.
     */
    public static String INVITE_CODE = "invite_code";

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_register;
    }

    /**
     * Mobile number last read from the field, written by both the SMS-code branch and the register
     * branch.
     */
    private String mobile;

    @OnClick({R.id.tv_vcode, R.id.bt_register, R.id.ll_login, R.id.tv_phone_code, R.id.mTvProtocol})
    void onclick(View view) {
        switch (view.getId()) {
            case R.id.tv_vcode:
                mobile = et_mobile.getText().toString().trim();

                if (TextUtils.isEmpty(mobile)) {
                    // When the number is empty, this shakes the register button rather than the
                    // field and shows the field's hint as the message.
                    AnimUtils.startShake(mContext, bt_register);
                    showToast(et_mobile.getHint().toString());
                    return;
                }
                // The countdown on mTvcode is built with 60000 ms total and a 1000 ms interval. It
                // is started before the request is sent and is not stopped by either callback.
                CountDownTimerUtils countDownTimerUtils = new CountDownTimerUtils(mTvcode, 60000, 1000);
                countDownTimerUtils.start();

                Api.sendMsg(Api.MsgType.RESGITER, mobile, new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        AbAppUtils.hideSoftInput(mContext);
                        AnimUtils.startShake(mContext, bt_register);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        AbAppUtils.hideSoftInput(mContext);
                        // A non-OK response shows the server's msg text instead of the success
                        // toast.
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
                String username = et_usename.getText().toString().trim();
                String name = et_name.getText().toString().trim();

                // Checks run in a fixed order: mobile, code, user name, name, password,
                // confirmation, match, protocol box, phone code. Only the first failing check is
                // reported, with a shake and a toast.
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

                if (TextUtils.isEmpty(username)) {
                    AnimUtils.startShake(mContext, et_usename);
                    showToast(et_usename.getHint().toString());
                    return;
                }

                if (TextUtils.isEmpty(name)) {
                    AnimUtils.startShake(mContext, et_name);
                    showToast(et_name.getHint().toString());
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

                // Both values were trimmed above, so "abc " and "abc" count as equal.
                if (!password.equals(password_)) {
                    AnimUtils.startShake(mContext, bt_register);
                    showToast("两次输入的密码不一致");
                    return;
                }

                if (!cb_protocol.isChecked()) {
                    AnimUtils.startShake(mContext, bt_register);
                    showToast("请同意条款");
                    return;
                }

                // phone_code stays null until the country list loads, so registering before that,
                // or after a failed load, stops here.
                if (TextUtils.isEmpty(phone_code)) {
                    AnimUtils.startShake(mContext, bt_register);
                    showToast("请选择国际");
                    return;
                }

                showProgressDialog();
                // The invite code is read without validation and may be empty, making it the only
                // optional field.
                Api.register(mobile, code, password, password_, et_invite_code.getText().toString().trim(),username,name,phone_code, new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        hideProgressDialog();
                        AbAppUtils.hideSoftInput(mContext);
                        AnimUtils.startShake(mContext, bt_register);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        AbAppUtils.hideSoftInput(mContext);
                        hideProgressDialog();
                        UserInfoEntity userInfoEntity = AbGsonUtil.json2Bean(responseString, UserInfoEntity.class);
                        // The null check covers a body that fails to parse. In that case the else
                        // branch shows "数据异常" instead of a server message.
                        if (userInfoEntity != null && userInfoEntity.isOk()) {
                            APP.saveToken(userInfoEntity.data.token);
                            APP.saveUserInfo(responseString);
                            showToast("注册成功");
                            // Closes both the login screen and this screen, so the user returns to
                            // whatever was beneath login. The REFERSH_DATA event lets subscribers
                            // reload with the new token.
                            AbAppManager.getAbAppManager().finishActivity(LoginActivity.class, RegisterActivity.class);
                            EventBus.getDefault().post(new EventCenter(Api.REFERSH_DATA));
                        } else {
                            showToast(userInfoEntity == null ? "数据异常" : userInfoEntity.msg);
                            AnimUtils.startShake(mContext, bt_register);
                        }
                    }
                });

                break;
            case R.id.tv_phone_code:
                if (null != optionsPickerView) {
                    optionsPickerView.show();
                }
                break;
            case R.id.ll_login:
                finish();
                break;
            case R.id.mTvProtocol:
                showProgressDialog();
                // Fetches the protocol link and opens it in WebViewActivity under a fixed title.
                // The progress dialog is hidden on both outcomes, but a non-OK response opens
                // nothing.
                Api.getProtocol(new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        hideProgressDialog();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        WebViewDataEntity webViewDataEntity = AbGsonUtil.json2Bean(responseString, WebViewDataEntity.class);
                        if (webViewDataEntity.isOk()) {
                            Bundle bundle = new Bundle();
                            bundle.putString("BUNDLE_KEY_TITLE", "注册协议");
                            bundle.putString("BUNDLE_KEY_URL", webViewDataEntity.data.link);
                            readyGo(WebViewActivity.class, bundle);
                        }
                        hideProgressDialog();
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Clears the app-wide Urifrom value and closes any open ScanActivity. ScanActivity
        // launches this screen after a successful scan and does not finish itself.
        APP.Urifrom = null;
        AbAppManager.getAbAppManager().finishActivity(ScanActivity.class);

        setVisibleLeft(true);
        setTopTitle("注册");

        // Pre-fills the invite code when the screen is launched with one, for example from a
        // scanned QR code.
        String invite_code = getIntent().getStringExtra(RegisterActivity.INVITE_CODE);
        if (!TextUtils.isEmpty(invite_code)) {
            et_invite_code.setText(invite_code);
        }

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Api.countryCode(new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                showToast("网络错误");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                CountryListEntity countryListEntity = AbGsonUtil.json2Bean(responseString, CountryListEntity.class);
                // The picker is built only from a non-empty OK list. An empty, failed or
                // unparsable list leaves optionsPickerView null and phone_code unset.
                if (countryListEntity.isOk() && countryListEntity.data != null && countryListEntity.data.size() > 0) {
                    // The first country becomes the default selection, but tv_phone_code is not
                    // updated until the user picks one.
                    country = countryListEntity.data.get(0).title;
                    phone_code = countryListEntity.data.get(0).code;

                    ArrayList<String> countryTitles = new ArrayList<>();
                    for (CountryListEntity.Country country : countryListEntity.data) {
                        countryTitles.add(country.title);
                    }
                    optionsPickerView = new OptionsPickerView(mContext);
                    optionsPickerView.setPicker(countryTitles);
                    optionsPickerView.setTitle("请选择国家");
                    optionsPickerView.setCyclic(false, true, true);
                    optionsPickerView.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
                        @Override
                        public void onOptionsSelect(int options1, int option2, int options3) {
                            // options1 indexes countryTitles, which was built in the same order as
                            // countryListEntity.data, so the same index gives the matching title
                            // and code.
                            country = countryListEntity.data.get(options1).title;
                            phone_code = countryListEntity.data.get(options1).code;
                            tv_phone_code.setText(country);
                        }
                    });
                }
            }
        });

    }
}
