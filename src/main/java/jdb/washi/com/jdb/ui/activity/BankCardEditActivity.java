/*
 * Adds or edits a bank card. The TYPE extra picks the title and the API mode, and for edits the
 * static mBankCart pre-fills the form and supplies the card id. The bank picker is built from the
 * user's cached bank list, and the id-card field always comes from the cached user info. On
 * publish, the fields are checked in a fixed order, then editBankCard is called. On success the
 * screen closes and posts REFERSH_DATA so listening screens reload.
 */
package jdb.washi.com.jdb.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ch.ielse.view.SwitchView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.dream.library.eventbus.EventCenter;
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
import jdb.washi.com.jdb.entity.BankCartListEntity;
import jdb.washi.com.jdb.entity.BaseEntity;
import jdb.washi.com.jdb.entity.UserInfoEntity;
import jdb.washi.com.jdb.http.Api;

import org.greenrobot.eventbus.EventBus;

public class BankCardEditActivity extends BaseActivity {

    /**
     * Bundle key for the mode. Note that EDIT_BANK is 0, so a Bundle with no TYPE makes getInt
     * return 0 and the screen opens in edit mode.
     */
    public static final String TYPE = "TYPE";
    public static final int ADD_BANK = 1;
    public static final int EDIT_BANK = 0;

    @ViewInject(R.id.et_name)
    EditText et_name;

    @ViewInject(R.id.tv_bank)
    TextView tv_bank;

    @ViewInject(R.id.et_bank_name)
    EditText et_bank_name;

    @ViewInject(R.id.et_card_num)
    EditText et_card_num;

    @ViewInject(R.id.sv_isdef)
    SwitchView sv_isdef;

    //身份证号TextView
    @ViewInject(R.id.et_idcard)
    TextView et_idcard;

    //手机号TextView
    @ViewInject(R.id.et_phone)
    TextView et_phone;

    @ViewInject(R.id.rl)
    RelativeLayout rl;




    private String title;
    private int type = 1;
    private String id = null;

    /**
     * Static handoff of the card to edit. The caller sets it before starting the screen, and
     * onDestroy clears it. An add opened while it is still set would pre-fill that card and send
     * its id.
     */
    public static BankCartListEntity.BankCart mBankCart = null;

    OptionsPickerView optionsPickerView;

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_bank_edit;
    }

    @OnClick({R.id.bt_publish, R.id.rl})
    void onclick(View v) {
        switch (v.getId()) {
            case R.id.bt_publish:


                AbAppUtils.hideSoftInput(mContext);
                String name = et_name.getText().toString().trim();
                String phone = et_phone.getText().toString().trim();
                String bank = tv_bank.getText().toString().trim();
                String subbranch = et_bank_name.getText().toString().trim();
                String num = et_card_num.getText().toString().trim();
                String idCard = et_idcard.getText().toString().trim();

                // ADD is the fallback, so any type other than 0 or 1 is sent as an add.
                Api.BANK_TYPE bank_type = Api.BANK_TYPE.ADD;
                if (type == EDIT_BANK) {
                    bank_type = Api.BANK_TYPE.EDIT;
                } else if (type == ADD_BANK) {
                    bank_type = Api.BANK_TYPE.ADD;
                }

                // The checks run in the order name, card number, id card, phone, bank, branch. The
                // first empty field shows its hint and stops the submit.
                if (TextUtils.isEmpty(name)) {
                    showToast(et_name.getHint().toString().trim());
                    return;
                }

                if (TextUtils.isEmpty(num)) {
                    showToast(et_card_num.getHint().toString().trim());
                    return;
                }
                if (TextUtils.isEmpty(idCard)) {
                    showToast(et_idcard.getHint().toString().trim());
                    return;
                }
                if (TextUtils.isEmpty(phone)) {
                    showToast(et_phone.getHint().toString().trim());
                    return;
                }

                if (TextUtils.isEmpty(bank)) {
                    showToast(tv_bank.getHint().toString().trim());
                    return;
                }
                if (TextUtils.isEmpty(subbranch)) {
                    showToast(et_bank_name.getHint().toString().trim());
                    return;
                }
                // The switch maps to the API flag: 1 when on, 0 when off.
                int isDef = 0;
                if (sv_isdef.isOpened()) {
                    isDef = 1;
                }
                showProgressDialog();
                // The id is null for an add unless mBankCart was set, because only initView
                // assigns it.
                Api.editBankCard(APP.getToken(), bank_type, id,idCard, name, num, phone, bank, subbranch, isDef, new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        hideProgressDialog();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        hideProgressDialog();
                        BaseEntity b = AbGsonUtil.json2Bean(responseString, BaseEntity.class);
                        if (b.isOk()) {
                            showToast("保存成功");
                            finish();
                            // Posting after finish still reaches listeners, because EventBus
                            // delivery does not depend on this Activity.
                            EventBus.getDefault().post(new EventCenter(Api.REFERSH_DATA));
                        } else {
                            showToast(b.msg);
                        }
                    }
                });
                break;
            case R.id.rl:
                // The null check covers a click before initData has built the picker, and the
                // isShowing check prevents opening it twice.
                if (optionsPickerView != null && ! optionsPickerView.isShowing()) {
                    optionsPickerView.show();
                    AbAppUtils.hideSoftInput(mContext);
                }
                break;
        }
    }

    @Override
    protected void getBundleExtras(Bundle extras) {
        super.getBundleExtras(extras);
        // An unknown type value leaves title null, so setTopTitle gets null.
        type = extras.getInt(TYPE);
        if (type == EDIT_BANK) {
            title = "编辑银行卡";
        } else if (type == ADD_BANK) {
            title = "添加银行卡";
        }
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setVisibleLeft(true);
        setTopTitle(title);
        if (mBankCart != null) {
            id = mBankCart.id;
            et_name.setText(mBankCart.cardholder);
            et_phone.setText(mBankCart.mobile);
            tv_bank.setText(mBankCart.bankname);
            et_card_num.setText(mBankCart.card_no);
            et_bank_name.setText(mBankCart.subbranch);
            // is_default has to be non-null here, or equals throws. Only "1" turns the switch on.
            if (mBankCart.is_default.equals("1")) {
                sv_isdef.setOpened(true);
            } else {
                sv_isdef.setOpened(false);
            }
        }
        // The id-card field is always filled from the logged-in user's info, even when editing a
        // card.
        et_idcard.setText(APP.getUserInfo().data.idcard);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        UserInfoEntity userInfoEntity = APP.getUserInfo();
        // The cast needs the user's bank list to really be an ArrayList, or a ClassCastException
        // is thrown. The list is final so the listener below can index into it.
        final ArrayList<String> BankNameList = (ArrayList<String>) userInfoEntity.data.bank;
        optionsPickerView = new OptionsPickerView(this);
        optionsPickerView.setPicker(BankNameList);
        optionsPickerView.setTitle("选择银行");
        optionsPickerView.setCyclic(false, true, true);
        optionsPickerView.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                // options1 is the index in the first picker column, which maps straight to a
                // position in BankNameList.
                tv_bank.setText(BankNameList.get(options1));
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The static card is cleared before super.onDestroy, so the next launch does not start
        // with stale data.
        mBankCart = null;
        super.onDestroy();
    }
}
