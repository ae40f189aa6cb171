/*
 * Edits the signed-in user's profile. initData fills the form from the user info returned by
 * APP.getUserInfo(), and the radio group writes gender straight into that same object. The 保存
 * title button sends the trimmed form text and that gender through Api.editInfo. On success the
 * raw response is saved with APP.saveUserInfo, a REFERSH_DATA event is posted so listening screens
 * reload, and the activity closes. The birthday is picked in a DatePickDialog that is created
 * lazily and writes its result into tv_brithday.
 */
package jdb.washi.com.jdb.ui.activity;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.codbking.widget.DatePickDialog;
import com.codbking.widget.OnChangeLisener;
import com.codbking.widget.OnSureLisener;
import com.codbking.widget.bean.DateType;
import com.dream.library.eventbus.EventCenter;
import com.dream.library.utils.AbAppUtils;
import com.dream.library.utils.AbDateUtils;
import com.dream.library.utils.AbGsonUtil;
import com.dream.library.utils.OnClickEvent;
import com.dream.library.utils.annotation.annotation.ViewInject;
import com.dream.library.utils.annotation.annotation.event.OnClick;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.Date;

import jdb.washi.com.jdb.APP;
import jdb.washi.com.jdb.R;
import jdb.washi.com.jdb.base.BaseActivity;
import jdb.washi.com.jdb.entity.UserInfoEntity;
import jdb.washi.com.jdb.http.Api;

import org.greenrobot.eventbus.EventBus;

public class PersonActivity extends BaseActivity {


    @ViewInject(R.id.et_name)
    EditText et_name;
    @ViewInject(R.id.et_nickname)
    EditText et_nickname;
    @ViewInject(R.id.et_phone)
    TextView et_phone;
    @ViewInject(R.id.tv_six)
    TextView tv_six;
    @ViewInject(R.id.tv_brithday)
    TextView tv_brithday;
    @ViewInject(R.id.et_email)
    EditText et_email;
    @ViewInject(R.id.et_profile)
    EditText et_profile;
    @ViewInject(R.id.mRadioGroup)
    RadioGroup mRadioGroup;
    /**
     * Set in initData and read by the save handler and the gender listener. Both of those
     * dereference mUserInfo.data, so they depend on initData having loaded it.
     */
    private UserInfoEntity mUserInfo;
    /**
     * Created on the first call to showTimePicker and reused afterwards, so its settings and
     * listeners are applied only once.
     */
    DatePickDialog dialog;

    /**
     * The annotation binds clicks from rl_sex and rl_brith. rl_brith opens the date picker and
     * also hides the soft keyboard.
     */
    @OnClick({R.id.rl_sex, R.id.rl_brith})
    void onclick(View v) {
        switch (v.getId()) {
            case R.id.tv_brithday:
                showTimePicker();
                break;
            case R.id.rl_brith:
                showTimePicker();
                AbAppUtils.hideSoftInput(mContext);
                break;
        }
    }


    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_person;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setVisibleLeft(true);
        setTopTitle("个人资料");
        setRightTitle("保存", new OnClickEvent() {
            @Override
            public void singleClick(View v) {
                // Every text field is trimmed before sending. The birthday is sent as the
                // displayed text of tv_brithday, not as a timestamp. Gender comes from mUserInfo
                // as last set by the radio group.
                final String name = et_name.getText().toString().trim();
                final String nickname = et_nickname.getText().toString().trim();
                final String brithday = tv_brithday.getText().toString().trim();
                final String email = et_email.getText().toString().trim();
                final String signature = et_profile.getText().toString().trim();
                showProgressDialog();
                Api.editInfo(APP.getToken(), name, nickname, mUserInfo.data.gender, brithday, email, signature, new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        hideProgressDialog();
                        showToast("网络错误");
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        hideProgressDialog();
                        // The whole response string is stored with APP.saveUserInfo. The
                        // REFERSH_DATA event is posted before finish(), so open screens such as
                        // PeakListActivity reload.
                        UserInfoEntity userInfoEntity = AbGsonUtil.json2Bean(responseString, UserInfoEntity.class);
                        if (userInfoEntity.isOk()) {
                            APP.saveUserInfo(responseString);
                            showToast("保存成功");
                            EventBus.getDefault().post(new EventCenter(Api.REFERSH_DATA));
                            finish();
                        } else {
                            showToast(userInfoEntity.msg);
                        }
                    }
                });
            }
        });

        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                // Gender is encoded as 0 for rb_nan (男) and 1 for rb_nv (女). The change is kept
                // only in mUserInfo and reaches the server when the user saves.
                switch (checkedId) {
                    case R.id.rb_nan:
                        mUserInfo.data.gender = 0;
                        tv_six.setText("男");
                        break;
                    case R.id.rb_nv:
                        mUserInfo.data.gender = 1;
                        tv_six.setText("女");
                        break;
                }
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        mUserInfo = APP.getUserInfo();
        // Each field is filled only when the stored value is non-empty, so the layout's own
        // defaults stay in place for missing values.
        if (mUserInfo.isOk() && mUserInfo.data != null) {
            if (!TextUtils.isEmpty(mUserInfo.data.username)) {
                et_name.setText(mUserInfo.data.username);
            }
            if (!TextUtils.isEmpty(mUserInfo.data.nickname)) {
                et_nickname.setText(mUserInfo.data.nickname);
            }
            if (!TextUtils.isEmpty(mUserInfo.data.phone)) {
                et_phone.setText(mUserInfo.data.phone);
            }
            // birth is stored in seconds, with 0 meaning unset. A set value is multiplied by 1000
            // to get milliseconds and then formatted, so 946684800 shows as 2000-01-01 in UTC. The
            // darker alpha_60 colour marks a real value and the lighter alpha_30 colour marks
            // none.
            if (mUserInfo.data.birth != 0l) {
                tv_brithday.setTextColor(getResources().getColor(R.color.alpha_60_black));
                tv_brithday.setText(AbDateUtils.convertMillis2DateStr(mUserInfo.data.birth * 1000l, "yyyy-MM-dd"));
            } else {
                tv_brithday.setTextColor(getResources().getColor(R.color.alpha_30_black));
            }
            // Any gender other than 0 or 1 leaves the radio group unchecked and tv_six unchanged.
            if (mUserInfo.data.gender == 0) {
                mRadioGroup.check(R.id.rb_nan);
                tv_six.setText("男");
            } else if (mUserInfo.data.gender == 1) {
                mRadioGroup.check(R.id.rb_nv);
                tv_six.setText("女");
            }
            if (!TextUtils.isEmpty(mUserInfo.data.email)) {
                et_email.setText(mUserInfo.data.email);
            }
            if (!TextUtils.isEmpty(mUserInfo.data.profile)) {
                et_profile.setText(mUserInfo.data.profile);
            }
        }
    }

    private void showTimePicker() {
        // The dialog and its listeners are configured only on the first call; later calls reuse
        // the same instance.
        if (dialog == null) {
            dialog = new DatePickDialog(this);
            //设置上下年分限制
            dialog.setYearLimt(50);
            //设置标题
            dialog.setTitle("选择日期");
            //设置类型
            dialog.setType(DateType.TYPE_YMD);
            //设置消息体的显示格式，日期格式
            dialog.setMessageFormat("yyyy-MM-dd");
            //设置选择回调
            dialog.setOnChangeLisener(new OnChangeLisener() {
                @Override
                public void onChanged(Date date) {

                }
            });
            //设置点击确定按钮回调
            dialog.setOnSureLisener(new OnSureLisener() {
                @Override
                public void onSure(Date date) {
                    // A chosen date switches tv_brithday to the darker colour that initData uses
                    // for a set birthday. It is written in the same yyyy-MM-dd form that the save
                    // handler sends.
                    tv_brithday.setTextColor(getResources().getColor(R.color.alpha_60_black));
                    tv_brithday.setText(AbDateUtils.convertDate2Str(date, "yyyy-MM-dd"));
                }
            });
        }
        // The isShowing check stops a repeated tap from showing the already open dialog again.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }
}
