/*
 * Shows the cached identity details when the stored user already has an idcard, and otherwise
 * shows a form for entering a name and card number. Submitting the form checks both fields and
 * sends them with the token to Api.identify. On success it writes the two values into the user
 * info, saves it as JSON, posts a refresh event and closes.
 */
package jdb.washi.com.jdb.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import jdb.washi.com.jdb.entity.UserInfoEntity;
import jdb.washi.com.jdb.http.Api;

import org.greenrobot.eventbus.EventBus;

public class ShengfenActivity extends BaseActivity {
    @ViewInject(R.id.ll_show_shenfeng)
    LinearLayout ll_show_shenfeng;
    @ViewInject(R.id.ll_input)
    LinearLayout ll_input;
    @ViewInject(R.id.tv_name)
    TextView tv_name;
    @ViewInject(R.id.tv_idcard)
    TextView tv_idcard;
    @ViewInject(R.id.et_name)
    EditText et_name;
    @ViewInject(R.id.et_card)
    EditText et_card;

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_shenfen;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setVisibleLeft(true);
        setTopTitle("身份信息");
        // TextUtils.isEmpty counts both null and "" as empty, so a user with no idcard gets the
        // input panel and the display panel is hidden.
        if (TextUtils.isEmpty(APP.getUserInfo().data.idcard)) {
            ll_show_shenfeng.setVisibility(View.GONE);
            ll_input.setVisibility(View.VISIBLE);
            // Only the name is prefilled from any stored idcard_name; the card field always starts
            // blank.
            et_name.setText(APP.getUserInfo().data.idcard_name);
        } else {
            ll_show_shenfeng.setVisibility(View.VISIBLE);
            ll_input.setVisibility(View.GONE);
            tv_name.setText(APP.getUserInfo().data.idcard_name);
            tv_idcard.setText(APP.getUserInfo().data.idcard);
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @OnClick({R.id.bt_publish})
    void onclick(View v) {
        switch (v.getId()) {
            case R.id.bt_publish:
                // Both values are final because the response callback reads them. Trimming means
                // input made only of whitespace fails the empty checks below.
                final String name = et_name.getText().toString().trim();
                final String card = et_card.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    // The toast text is the field's own hint, so the layout supplies the
                    // validation message.
                    showToast(et_name.getHint().toString().trim());
                    return;
                }

                if (TextUtils.isEmpty(card)) {
                    showToast(et_card.getHint().toString().trim());
                    return;
                }

                // Both callbacks hide this dialog before doing anything else.
                showProgressDialog();
                Api.identify(APP.getToken(), name, card, new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        hideProgressDialog();
                        showToast("网络错误");
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        hideProgressDialog();
                        BaseEntity result = AbGsonUtil.json2Bean(responseString, BaseEntity.class);
                        // Only isOk decides success; any other result shows the server's msg and
                        // leaves the form open.
                        if (result.isOk()) {
                            showToast("认证成功");
                            // The verified values are written into the user info and saved as JSON
                            // before the event is posted and the screen closes.
                            UserInfoEntity userInfo = APP.getUserInfo();
                            userInfo.data.idcard = card;
                            userInfo.data.idcard_name = name;
                            APP.saveUserInfo(AbGsonUtil.bean2Json(userInfo));
                            // Subscribers to the default EventBus receive REFERSH_DATA and can
                            // reload their data.
                            EventBus.getDefault().post(new EventCenter(Api.REFERSH_DATA));
                            finish();
                        } else {
                            showToast(result.msg);
                        }
                    }
                });

        }
    }
}
