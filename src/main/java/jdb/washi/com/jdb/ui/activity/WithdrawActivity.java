/*
 * Lets the user withdraw balance to a bank card: pick a card, type an amount, password and SMS
 * code, and submit. On start, initData asks the server for a rate and the card list, and applies
 * the default card. The chosen card's id and the amount live in static fields. setDefBankCart
 * writes the card id, both when the list loads and when BankCardListActivity posts a selection
 * event. The submit path reads these fields, and onDestroy clears them. A text watcher multiplies
 * the typed amount by the fetched rate, so the shown figure stays zero until the rate response
 * arrives.
 */
package jdb.washi.com.jdb.ui.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dream.library.eventbus.EventCenter;
import com.dream.library.utils.AbAppManager;
import com.dream.library.utils.AbGsonUtil;
import com.dream.library.utils.AbLog;
import com.dream.library.utils.ToastUtils;
import com.dream.library.utils.annotation.annotation.ViewInject;
import com.dream.library.utils.annotation.annotation.event.OnClick;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import jdb.washi.com.jdb.APP;
import jdb.washi.com.jdb.R;
import jdb.washi.com.jdb.base.BaseActivity;
import jdb.washi.com.jdb.entity.BankCartListEntity;
import jdb.washi.com.jdb.entity.BaseEntity;
import jdb.washi.com.jdb.entity.RateEntity;
import jdb.washi.com.jdb.http.Api;
import jdb.washi.com.jdb.utils.CountDownTimerUtils;

import org.greenrobot.eventbus.EventBus;

public class WithdrawActivity extends BaseActivity {

    /**
     * Extras key under which the caller passes the withdrawable balance as a string;
     * getBundleExtras reads it into num.
     */
    public static final String NUM = "NUM";
    @ViewInject(R.id.im)
    ImageView im;
    @ViewInject(R.id.tv_name)
    TextView tv_name;
    /**
     * Static, so it is shared by every instance. Only setDefBankCart sets it, onDestroy resets it
     * to null, and the submit button refuses to proceed while it is empty.
     */
    public static String bankId = null;
    @ViewInject(R.id.tv_bank)
    TextView tv_bank;
    @ViewInject(R.id.et_input)
    EditText et_input;
    @ViewInject(R.id.et_password)
    EditText et_password;
    @ViewInject(R.id.et_code)
    EditText et_code;
    @ViewInject(R.id.tv_rate)
    TextView tv_rate;
    @ViewInject(R.id.tv_price)
    TextView tv_price;
    @ViewInject(R.id.tv_price_name)
    TextView tv_price_name;
    @ViewInject(R.id.tv_vcode)
    TextView tv_vcode;
    /**
     * Stays 0 until the ratio request succeeds with data, so any amount typed before then shows
     * 0.0 in tv_rate.
     */
    private float rate;
    /**
     * Static copy of the last submitted amount. It is written on each submit attempt and cleared
     * in onDestroy.
     */
    public static String amount = null;
    private String num = null;

    /**
     * Handles three views: submit, send SMS code and choose bank card.
     */
    @OnClick({R.id.bt_publish, R.id.tv_vcode, R.id.rl_bank})
    void onclick(View v) {
        switch (v.getId()) {
            case R.id.bt_publish:
                amount = et_input.getText().toString().trim();
                String smscode = et_code.getText().toString().trim();
                String password = et_password.getText().toString().trim();
                // Checks run in a fixed order (card, then password, then SMS code), and only the
                // first missing item is reported. The password and code prompts reuse each field's
                // hint text.
                if (TextUtils.isEmpty(bankId)) {
                    showToast("请选择银行卡");
                } else if (TextUtils.isEmpty(password)) {
                    showToast(et_password.getHint().toString().trim());
                } else if (TextUtils.isEmpty(smscode)) {
                    showToast(et_code.getHint().toString().trim());
                } else {
                    showProgressDialog();
                    //提交提现申请
                    Api.withdraw(APP.getToken(), bankId, amount, password, smscode, new TextHttpResponseHandler() {
                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            hideProgressDialog();
                            showToast("网络错误");
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseString) {
                            hideProgressDialog();
                            BaseEntity b = AbGsonUtil.json2Bean(responseString, BaseEntity.class);
                            // On success the screen closes and a REFERSH_DATA event is posted, so
                            // subscribers elsewhere can reload their balances.
                            if (b.isOk()) {
                                ToastUtils.show(mContext,"提现成功");
                                finish();
                                EventBus.getDefault().post(new EventCenter(Api.REFERSH_DATA));
                            } else {
                                showToast(b.msg);
                            }
                        }
                    });
                }
                break;
            case R.id.tv_vcode:
                String mobile = APP.getUserInfo().data.phone;
                // The 60000 ms countdown with 1000 ms ticks starts before the request is sent, so
                // it runs even when sending fails.
                CountDownTimerUtils countDownTimerUtils = new CountDownTimerUtils(tv_vcode, 60000, 1000);
                countDownTimerUtils.start();
                // The code goes to the phone number stored in the cached user info, tagged with
                // the withdraw message type.
                Api.sendMsg(Api.MsgType.WITH_DRAW, mobile, new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        ToastUtils.show(mContext, "验证码发送失败");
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
            case R.id.rl_bank:
                // Switches the card list into select mode before opening it. The picked card comes
                // back as a SELECT_BANK_OR_ADDRESS event handled in onEventComing.
                BankCardListActivity.mMode = BankCardListActivity.Mode.SELECT;
                readyGo(BankCardListActivity.class);
                break;
        }
    }

    @Override
    protected void getBundleExtras(Bundle extras) {
        super.getBundleExtras(extras);
        // A missing key leaves num null, which initView shows as "0".
        num = extras.getString(NUM);
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_withdraw;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setTopTitle("提现");
        tv_price_name.setText("可提现余额");
        setVisibleLeft(true);
        if (TextUtils.isEmpty(num)) {
            tv_price.setText("0");
        } else {
            tv_price.setText(num);
        }
        et_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String input = s.toString();
                if (TextUtils.isEmpty(input)) {
                    tv_rate.setText("0");
                } else {
                    // The leading "0" lets a bare decimal point parse. For example ".5" becomes
                    // "0.5" (0.5) and "12" becomes "012" (12). With rate 0.01, typing 100 shows
                    // 1.0.
                    float cash = Float.parseFloat("0" + s.toString());
                    tv_rate.setText("" + rate * cash);
                }

            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Two requests run in parallel and each hides the dialog when it finishes, so the dialog
        // closes as soon as the first one returns.
        showProgressDialog();
        Api.ratio(APP.getToken(), new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                hideProgressDialog();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                hideProgressDialog();
                AbLog.il(responseString);
                RateEntity rateEntity = AbGsonUtil.json2Bean(responseString, RateEntity.class);
                if (rateEntity.isOk()) {
                    if (rateEntity.data != null) {
                        rate = rateEntity.data.rate;
                    }
                }
            }
        });

        Api.getBankList(APP.getToken(), new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                hideProgressDialog();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                hideProgressDialog();
                BankCartListEntity bankCartListEntity = AbGsonUtil.json2Bean(responseString, BankCartListEntity.class);
                if (bankCartListEntity.isOk()) {
                    if (bankCartListEntity.data != null) {
                        // Every card flagged is_default "1" is applied in list order, so if
                        // several are flagged, the last one stays selected.
                        for (BankCartListEntity.BankCart bankCart : bankCartListEntity.data) {
                            if (bankCart.is_default.equals("1")) {
                                setDefBankCart(bankCart);
                            }
                        }
                    }
                } else {
                    showToast(bankCartListEntity.msg);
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
        if (eventCenter.getEventCode() == Api.SELECT_BANK_OR_ADDRESS) {
            // Closes the card list screen, then applies the card carried in the event data.
            AbAppManager.getAbAppManager().finishActivity(BankCardListActivity.class);
            BankCartListEntity.BankCart bankCart = (BankCartListEntity.BankCart) eventCenter.getData();
            setDefBankCart(bankCart);
        }
    }

    /**
     * Shows the card's image, bank name and number, and stores its id for submission. A null card
     * changes nothing.
     */
    private void setDefBankCart(BankCartListEntity.BankCart bankCart) {
        if (bankCart != null) {
            showImageByGlideVertical(bankCart.bankimg, im);
            tv_name.setText(bankCart.bankname);
            tv_bank.setText(bankCart.card_num);
            bankId = bankCart.id;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the statics so a later withdraw screen does not start with this screen's card or
        // amount.
        bankId = null;
        amount = null;
    }
}
