/*
 * Collects a red-packet count, an egg amount, an audience choice and an optional message, then
 * submits them through Api.sendRedPacket with the stored token. initView links the two audience
 * checkboxes so that ticking or unticking one flips the other. It also copies the amount field
 * into a display label as the user types. The submit handler checks its inputs in a fixed order
 * and stops with a toast at the first problem. A successful response closes the screen, and a
 * rejection shows the server's message instead.
 */
package jdb.washi.com.jdb.ui.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dream.library.utils.AbAppUtils;
import com.dream.library.utils.AbGsonUtil;
import com.dream.library.utils.ToastUtils;
import com.dream.library.utils.annotation.annotation.ViewInject;
import com.dream.library.utils.annotation.annotation.event.OnClick;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.util.TextUtils;

import jdb.washi.com.jdb.APP;
import jdb.washi.com.jdb.R;
import jdb.washi.com.jdb.base.BaseActivity;
import jdb.washi.com.jdb.entity.BaseEntity;
import jdb.washi.com.jdb.http.Api;

public class SendRedPeakActivity extends BaseActivity {


    @ViewInject(R.id.cb_protocol_all)
    CheckBox cb_protocol_all;
    @ViewInject(R.id.cb_protocol_fensi)
    CheckBox cb_protocol_fensi;
    @ViewInject(R.id.et_peak_message)
    EditText et_peak_message;
    @ViewInject(R.id.et_access)
    EditText et_access;
    @ViewInject(R.id.et_peak_amount)
    EditText et_peak_amount;
    @ViewInject(R.id.et_peak_num)
    EditText et_peak_num;
    @ViewInject(R.id.tv_amount_for_show)
    TextView tv_amount_for_show;
    @ViewInject(R.id.rl_access)
    LinearLayout rl_access;

    /**
     * These hold the last values parsed by the submit handler and are overwritten on every submit
     * attempt before the request is built.
     */
    private int mNum = 0;
    private float mAmount = 0;


    /**
     * Each field is checked for emptiness first and parsed second, so a blank field and an
     * unparsable one such as "1a" show the same toast. For example, count "3" and amount "2.5"
     * become mNum 3 and mAmount 2.5f. No range check follows, so zero or negative values go into
     * the request as typed.
     */
    @OnClick(R.id.btn_putin)
    void onclick(View v) {
        switch (v.getId()) {
            case R.id.btn_putin:
                AbAppUtils.hideSoftInput(mContext);

                if (TextUtils.isEmpty(et_peak_num.getText().toString().trim())) {
                    showToast("请输入红包个数");
                    return;
                }

                if (TextUtils.isEmpty(et_peak_amount.getText().toString().trim())) {
                    showToast("请输入鸡蛋数量");
                    return;
                }

                try {
                    mNum = Integer.parseInt(et_peak_num.getText().toString().trim());
                } catch (NumberFormatException e) {
                    showToast("请输入红包个数");
                    return;
                }
                try {
                    mAmount = Float.parseFloat(et_peak_amount.getText().toString().trim());
                } catch (NumberFormatException e) {
                    showToast("请输入鸡蛋数量");
                    return;
                }

                // 3 is a sentinel meaning no audience was chosen; "all" maps to 0 and fans to 1.
                // By the else-if order, "all" takes precedence if both boxes were checked.
                int access = 3;
                if (cb_protocol_all.isChecked()) {
                    access = 0;
                } else if (cb_protocol_fensi.isChecked()) {
                    access = 1;
                }

                if (access == 3) {
                    showToast("请选择发送对象");
                    return;
                }

                // An empty message falls back to the field's hint text, so the request carries the
                // placeholder wording instead of a blank remark.
                String remark;
                if (TextUtils.isEmpty(et_peak_message.getText().toString().trim())) {
                    remark = et_peak_message.getHint().toString().trim();
                } else {
                    remark = et_peak_message.getText().toString().trim();
                }

                // The dialog stays up until one of the two callbacks hides it. A failed request
                // only hides it and shows no toast.
                showProgressDialog();

                Api.sendRedPacket(APP.getToken(), mAmount, mNum, access, remark, new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        hideProgressDialog();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        hideProgressDialog();
                        BaseEntity b = AbGsonUtil.json2Bean(responseString, BaseEntity.class);
                        // isOk decides between closing the screen and toasting the server's msg,
                        // which leaves the form filled so the user can resend.
                        if (b.isOk()) {
                            ToastUtils.show(mContext, "红包发送成功");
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
    protected int getContentViewLayoutId() {
        return R.layout.activity_send_peak;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setVisibleLeft(true);
        setTopTitle("发红包");

        // Each listener sets the other box to the opposite state. CompoundButton only notifies on
        // a real change, so the echoed call stops after one hop. Starting with both unchecked,
        // ticking "all" leaves fensi unchecked, and unticking "all" then ticks fensi. After the
        // first tap, exactly one box stays checked.
        cb_protocol_all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                cb_protocol_fensi.setChecked(!isChecked);
            }
        });
        cb_protocol_fensi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                cb_protocol_all.setChecked(!isChecked);
            }
        });
        et_peak_amount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The label shows the raw typed text, so "12.5" appears as "12.5", and shows "0"
                // once the field is cleared. The text is not parsed or formatted.
                if (TextUtils.isEmpty(s.toString())) {
                    tv_amount_for_show.setText("0");
                } else {
                    tv_amount_for_show.setText(s.toString());
                }
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }
}
