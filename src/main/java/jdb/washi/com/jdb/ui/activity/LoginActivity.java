/*
 * Logs the user in with phone number and password. After checking that both fields are filled, it
 * calls Api.loginForPwd. On success it stores the token and the raw user JSON, resumes push, and
 * sets the push alias to the phone number with the user's level as a tag. It then posts
 * Api.REFERSH_DATA so that screens listening on the bus reload, and finishes. On a server refusal
 * it shows the server's message and the screen stays open.
 */
package jdb.washi.com.jdb.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.dream.library.eventbus.EventCenter;
import com.dream.library.utils.AbGsonUtil;
import com.dream.library.utils.annotation.annotation.ViewInject;
import com.dream.library.utils.annotation.annotation.event.OnClick;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.LinkedHashSet;
import java.util.Set;

import jdb.washi.com.jdb.APP;
import jdb.washi.com.jdb.R;
import jdb.washi.com.jdb.base.BaseActivity;
import jdb.washi.com.jdb.entity.UserInfoEntity;
import jdb.washi.com.jdb.http.Api;
import jdb.washi.com.jdb.utils.AnimUtils;

import org.greenrobot.eventbus.EventBus;

public class LoginActivity extends BaseActivity {
    @ViewInject(R.id.et_phone)
    EditText et_phone;
    @ViewInject(R.id.et_password)
    EditText et_password;

    @OnClick({R.id.bt_login, R.id.tv_register, R.id.tv_forget})
    void onclick(View v) {
        switch (v.getId()) {
            case R.id.bt_login:
                login();
                break;
            case R.id.tv_register:
                readyGo(RegisterActivity.class);
                break;
            case R.id.tv_forget:
                // The forgot-password screen is shared, so its mode is a static field set to
                // FORGET before it opens.
                ForGetActivity.mChangeType = Api.ChangeType.FORGET;
                readyGo(ForGetActivity.class);
                break;
        }
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setVisibleLeft(true);
        setTopTitle("登录");
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    private void login() {
        // Both fields are trimmed, so input made only of spaces counts as empty.
        String phone = et_phone.getText().toString().trim();
        String password = et_password.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            // The empty field shakes and a toast asks for it. No request is sent.
            AnimUtils.startShake(mContext, et_phone);
            showToast("请输入手机号");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            AnimUtils.startShake(mContext, et_password);
            showToast("请输入密码");
            return;
        }
        showProgressDialog();
        Api.loginForPwd(phone, password, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A network failure only closes the dialog, leaving the fields as typed.
                hideProgressDialog();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                hideProgressDialog();
                UserInfoEntity userInfoEntity = AbGsonUtil.json2Bean(responseString, UserInfoEntity.class);
                if (userInfoEntity.isOk() && userInfoEntity.data != null) {
                    // The token is saved separately from the full response string, which is stored
                    // as is.
                    APP.saveToken(userInfoEntity.data.token);
                    APP.saveUserInfo(responseString);
                    // Push may have been stopped earlier, so it is resumed before the alias and
                    // tags are set.
                    JPushInterface.resumePush(mContext);
                    Set<String> tagSet = new LinkedHashSet<String>();
                    tagSet.add(userInfoEntity.data.level_id);
                    // The alias is the phone number and the only tag is level_id. The callback
                    // ignores the result, so a failed registration goes unnoticed here.
                    JPushInterface.setAliasAndTags(mContext, userInfoEntity.data.phone, tagSet, new TagAliasCallback() {
                        @Override
                        public void gotResult(int responseCode, String alias, Set<String> tags) {

                        }
                    });
                    showToast("登录成功");
                    // The event is posted before finish, so the listeners run while this screen
                    // closes. MainActivity adds the cart tab and IntegerActivity reloads its
                    // figures.
                    EventBus.getDefault().post(new EventCenter(Api.REFERSH_DATA));
                    finish();
                } else {
                    showToast(userInfoEntity.msg);
                }
            }
        });
    }
}
