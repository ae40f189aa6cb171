/*
 * Runs the order confirmation screen: it shows the goods and amounts of a pending order, lets the
 * user pick an address, invoice option, deductions and payment method, and submits the order and
 * then pays for it. The static order entity feeds setOrderData, which fills the list and caches
 * the server amounts that countMoney and submit later send back. Ticking a deduction box calls
 * countMoney, which stores the applied deductions in mTdintegral and mTdcash and replaces the
 * payable price. submit validates the form and creates the order, then Paying starts Alipay or
 * WeChat Pay. Payment results arrive as event bus events, which onEventComing turns into
 * navigation to the order list.
 */
package jdb.washi.com.jdb.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.dream.library.eventbus.EventCenter;
import com.dream.library.utils.AbAppManager;
import com.dream.library.utils.AbGsonUtil;
import com.dream.library.utils.AbLog;
import com.dream.library.utils.OnClickEvent;
import com.dream.library.utils.ToastUtils;
import com.dream.library.utils.annotation.annotation.ViewInject;
import com.dream.library.utils.annotation.annotation.event.OnClick;
import com.dream.library.widgets.XListView;
import com.loopj.android.http.TextHttpResponseHandler;
import com.makeramen.roundedimageview.RoundedImageView;
import com.pacific.adapter.Adapter;
import com.pacific.adapter.AdapterHelper;

import cz.msebera.android.httpclient.Header;

import jdb.washi.com.jdb.APP;
import jdb.washi.com.jdb.R;
import jdb.washi.com.jdb.base.BaseActivity;
import jdb.washi.com.jdb.entity.ALIPayingEntity;
import jdb.washi.com.jdb.entity.AddressListEntity;
import jdb.washi.com.jdb.entity.CountMoneyEntity;
import jdb.washi.com.jdb.entity.OrderConfirmSuccessEntity;
import jdb.washi.com.jdb.entity.OrderEntity;
import jdb.washi.com.jdb.entity.WXPayingEntity;
import jdb.washi.com.jdb.http.Api;
import jdb.washi.com.jdb.pay.alipay.ALiPay;
import jdb.washi.com.jdb.pay.alipay.AutoPay;
import jdb.washi.com.jdb.pay.alipay.Const;
import jdb.washi.com.jdb.pay.alipay.listener.ALiPayListener;
import jdb.washi.com.jdb.pay.wxpay.WeiXinPay;

import org.greenrobot.eventbus.EventBus;

public class OrderDeatilConfirmActivity extends BaseActivity {

    @ViewInject(R.id.lv)
    XListView lv;
    @ViewInject(R.id.tv_goods_count)
    TextView tv_goods_count;
    @ViewInject(R.id.tv_total_price)
    TextView tv_total_price;
    @ViewInject(R.id.tv_yunfei)
    TextView tv_yunfei;
    @ViewInject(R.id.tv_dk_jidan)
    TextView tv_dk_jidan;
    @ViewInject(R.id.tv_dk_yue)
    TextView tv_dk_yue;
    @ViewInject(R.id.tv_price)
    TextView tv_price;
    @ViewInject(R.id.im_protocol_yes)
    CheckBox im_protocol_yes;
    @ViewInject(R.id.im_protocol_no)
    CheckBox im_protocol_no;
    @ViewInject(R.id.im_protocol_jidan)
    CheckBox im_protocol_jidan;
    @ViewInject(R.id.im_protocol_yue)
    CheckBox im_protocol_yue;
    @ViewInject(R.id.im_protocol_alipay)
    CheckBox im_protocol_alipay;
    @ViewInject(R.id.im_protocol_weixin)
    CheckBox im_protocol_weixin;


    @ViewInject(R.id.et_remark)
    EditText et_remark;
    @ViewInject(R.id.et_password)
    EditText et_password;
    @ViewInject(R.id.et_fapiao)
    EditText et_fapiao;
    @ViewInject(R.id.tv_select_address)
    TextView tv_select_address;
    @ViewInject(R.id.tv_name)
    TextView tv_name;
    @ViewInject(R.id.tv_phone)
    TextView tv_phone;
    @ViewInject(R.id.tv_address)
    TextView tv_address;

    @ViewInject(R.id.rl_fapiao)
    View rl_fapiao;




    /**
     * Shared order the screen renders; setOrderData reads it and onDestroy clears it, so nothing
     * is shown unless it holds data when initData runs.
     */
    public static OrderEntity mOrderEntity = null;

    /**
     * Set only by setDefAddress; submit refuses to proceed while it is empty. getDefAddress never
     * clears it, so an earlier value survives a refetch that finds no default.
     */
    private String addressId = null;
    /**
     * Stays null until the user taps an Alipay or WeChat row; submit rejects a null value, and
     * Paying reads it to choose how to parse the pay response.
     */
    private Api.PayType mPayType = null;
    public Api.OrderFram mOrderFram = null;

    /**
     * Payable amount sent with the order; it starts as the order's money and is replaced by each
     * successful countMoney result.
     */
    private String price;
    private String total_money;
    /**
     * Deductions available on the order, sent to countMoney when the matching box is ticked; the
     * mTd fields below hold what the server actually applied.
     */
    private String tdcash;
    private String tdintegral;

    /**
     * Copied from the order in setOrderData and passed to countMoney unchanged on every
     * recalculation.
     */
    private String csintegral;
    private String cscash;

    private boolean isSelectCash = false;
    private boolean isSelectInetger = false;

    /**
     * Deductions actually applied, sent with submit; they default to "0" so an order with no
     * ticked box sends no deduction.
     */
    private String mTdintegral = "0";
    private String mTdcash = "0";


    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_order_deatil;
    }


    /**
     * Handles six tap targets: submit, address picking, payment method choice and the two
     * deduction toggles.
     */
    @OnClick(value={R.id.bt_publish, R.id.rl_address, R.id.ll_alipay, R.id.ll_weixin_pay, R.id.ll_dt_integer, R.id.rl_cash})
    void onclick(View view){

        switch (view.getId()){
            case R.id.bt_publish://提交
                    submit();
                break;
            case R.id.rl_address:// 选择收货地址
                // Puts the address list into select mode before opening it, so the list is used to
                // pick an address.
                AddressListActivity.mMode = AddressListActivity.Mode.SELECT;
                readyGo(AddressListActivity.class);
                break;
            case R.id.ll_alipay:// 支付宝支付
                mPayType = Api.PayType.ALI;
                // The two payment boxes are kept mutually exclusive by setting both on every tap.
                im_protocol_alipay.setChecked(true);
                im_protocol_weixin.setChecked(false);
                break;
            case R.id.ll_weixin_pay:// 微信支付
                mPayType = Api.PayType.WEIXIN;
                im_protocol_alipay.setChecked(false);
                im_protocol_weixin.setChecked(true);
                break;
            case R.id.ll_dt_integer:// 地推金蛋

                // Flips the box first so the amounts below reflect its new state; the other
                // deduction keeps its current state, so both are always sent together.
                im_protocol_jidan.setChecked(im_protocol_jidan.isChecked() ? false : true);

                // A ticked box sends the full available amount, an unticked one sends "0"; for
                // example, egg ticked and balance unticked calls countMoney("0", tdintegral).
                String _tdintegral = im_protocol_jidan.isChecked() ? tdintegral : "0";
                String _tdcash = im_protocol_yue.isChecked() ? tdcash : "0";

                countMoney(_tdcash, _tdintegral);

                break;
            case R.id.rl_cash:// 地推余额

                im_protocol_yue.setChecked(im_protocol_yue.isChecked() ? false : true);

                String tdinteger_ = im_protocol_jidan.isChecked() ? tdintegral : "0";
                // Same pairing as the egg toggle, with the balance box now flipped instead.
                String tdcash_ = im_protocol_yue.isChecked() ? tdcash : "0";


                countMoney(tdcash_, tdinteger_);


                break;



        }


    }




    // 设置地推金蛋、地推余额和价格
    public void setMoney(String tdintegral, String tdcash, String price){
        tv_price.setText("¥ " + price);
        this.price = price;
        this.tdintegral = tdintegral;
        this.tdcash = tdcash;

    }


    // 计算订单金额
    private void countMoney(String cash, String tdintegral){
        showProgressDialog();
        // The argument order matters: total, egg deduction, csintegral, cash deduction, cscash.
        Api.countMoney(APP.getToken(), total_money, tdintegral, csintegral, cash, cscash, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                hideProgressDialog();
                showToast("网络错误,计算失败");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                hideProgressDialog();
                AbLog.il(responseString);
                CountMoneyEntity countMoneyEntity = AbGsonUtil.json2Bean(responseString, CountMoneyEntity.class);
                // On a server-side refusal only the balance box is unticked, and the stored
                // deductions and price are left unchanged.
                if(!countMoneyEntity.isOk()){
                    showToast(countMoneyEntity.msg);
                    im_protocol_yue.setChecked(false);
                    return;
                }

                // Each applied deduction is taken from the server reply only while its box is
                // ticked; an unticked box resets it to "0", so submit sends exactly what the user
                // sees selected.
                if(im_protocol_jidan.isChecked()){
                    mTdintegral = countMoneyEntity.data.tdintegral;
                }else {
                    mTdintegral = "0";
                }
                if(im_protocol_yue.isChecked()){
                    mTdcash = countMoneyEntity.data.tdcash;
                }else {
                    mTdcash = "0";
                }


                // The labels show the server's deduction figures even for unticked boxes, while
                // price takes the server's money so submit uses the recalculated amount.
                tv_dk_jidan.setText(countMoneyEntity.data.tdintegral);
                tv_dk_yue.setText(countMoneyEntity.data.tdcash);
                tv_price.setText("¥ " + countMoneyEntity.data.money);
                OrderDeatilConfirmActivity.this.price = countMoneyEntity.data.money;
            }
        });

    }




    @Override
    protected void initView(Bundle savedInstanceState) {
        setTopTitle("确定订单");
        setVisibleLeft(true);

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setOrderData();
    }


    /**
     * Turns on event bus delivery so onEventComing receives the pay success and failure events
     * posted by Paying and the payment callbacks.
     */
    @Override
    protected boolean isBindEventBus() {
        return true;
    }


    @Override
    public void onResume() {
        super.onResume();
        getDefAddress();

    }

    @Override
    protected void onEventComing(EventCenter eventCenter) {
        // The address or bank selection event is received but does nothing here.
        if(eventCenter.getEventCode() == Api.SELECT_BANK_OR_ADDRESS){

        }else if(eventCenter.getEventCode() == Api.PAY_SUCCESS){// 支付成功


            // On success, asks listeners to switch to the "mine" section, opens the order list,
            // and closes both this screen and any open goods detail screen.
            EventBus.getDefault().post(new EventCenter(Api.SELECT_MINE));

            readyGo(MyOrderActivity.class);
            finish();

            AbAppManager.getAbAppManager().finishActivity(GoodsDescActivity.class);


        }else if(eventCenter.getEventCode() == Api.PAY_ERROR){// 支付失败
            // On failure the order still exists, so the user is sent to the order list rather than
            // kept on this screen.
            showToast("支付失败");
            readyGo(MyOrderActivity.class);
            finish();
        }
    }


    // 设置默认地址
    private void setDefAddress(AddressListEntity.Address address){
        tv_select_address.setVisibility(View.GONE);
        tv_name.setText(address.name);
        tv_phone.setText(address.mobile);
        tv_address.setText(address.province + address.city + address.area + address.address);

        addressId = address.id;

    }


    // 获取默认地址
    private void getDefAddress(){
        tv_select_address.setVisibility(View.VISIBLE);
        Api.getMyAddressList(APP.getToken(), new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                AddressListEntity addressListEntity = AbGsonUtil.json2Bean(responseString, AddressListEntity.class);
                if(addressListEntity.isOk()){
                    if(addressListEntity.data != null && !addressListEntity.data.isEmpty()){
                        // Every default entry is applied in turn, so if several are flagged the
                        // last one in the list is shown.
                        for (AddressListEntity.Address address : addressListEntity.data){
                            if(address.is_default.equals("1")){
                                setDefAddress(address);
                            }
                        }
                    }
                }
            }
        });


    }





    /**
     * Fills the goods list and amount labels from the order and caches the totals, deductions and
     * cs values that countMoney and submit need; it does nothing when the order or its goods list
     * is null.
     */
    private void setOrderData(){
        if(mOrderEntity != null){
            if(mOrderEntity.data != null && mOrderEntity.data.goods_list != null){

                lv.setAdapter(new Adapter<OrderEntity.Order.GoodsOrder>(mContext, mOrderEntity.data.goods_list, new int[]{R.layout.item_order}) {
                    @Override
                    protected void convert(AdapterHelper helper, final OrderEntity.Order.GoodsOrder item) {
                        helper.setText(R.id.tv_title, item.title)
                                .setText(R.id.tv_type, item.goods_attr)
                                .setText(R.id.tv_goodsprice, "¥ " + item.price)
                                .setText(R.id.tv_count, "x" + item.goods_num);

                        showImageByGlideVertical(item.img_url, (RoundedImageView) helper.getView(R.id.im));

                        // Tapping a goods row opens its detail screen with the goods id under the
                        // key "id".
                        helper.getItemView().setOnClickListener(new OnClickEvent() {
                            @Override
                            public void singleClick(View v) {

                                Bundle b = new Bundle();
                                b.putString("id", item.goods_id);
                                readyGo(GoodsDescActivity.class, b);

                            }
                        });


                    }
                });


                tv_goods_count.setText(mOrderEntity.data.goods_count);
                tv_total_price.setText("¥ " + mOrderEntity.data.total_money);
                tv_yunfei.setText("¥ " + mOrderEntity.data.ship_money);
                tv_dk_jidan.setText(mOrderEntity.data.tdintegral);
                tv_dk_yue.setText(mOrderEntity.data.tdcash);

                total_money = mOrderEntity.data.total_money;
                tdcash = mOrderEntity.data.tdcash;

                tv_price.setText("¥ " + mOrderEntity.data.money);

                tdintegral = mOrderEntity.data.tdintegral;
                price = mOrderEntity.data.money;

                // The yes and no invoice boxes mirror each other. For example, ticking yes sets no
                // to false, whose listener sets yes to true; yes is already true, so the chain
                // stops, and the invoice field is shown.
                im_protocol_yes.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        im_protocol_no.setChecked(!isChecked);
                        rl_fapiao.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                    }
                });

                im_protocol_no.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        im_protocol_yes.setChecked(!isChecked);
                        rl_fapiao.setVisibility(isChecked ? View.GONE : View.VISIBLE);
                    }
                });

                // Starts with "no invoice" selected, so the invoice field is hidden until the user
                // asks for one.
                im_protocol_yes.setChecked(false);
                im_protocol_no.setChecked(true);

                csintegral = mOrderEntity.data.csintegral;

                cscash = mOrderEntity.data.cscash;


            }
        }
    }


    /**
     * Starts payment for a created order; a reply with no data is treated as already paid and goes
     * straight to the success event.
     */
    private void Paying(OrderConfirmSuccessEntity orderConfirmSuccessEntity){

        if(orderConfirmSuccessEntity.data == null){
            ToastUtils.show(mContext,"支付成功");
            EventBus.getDefault().post(new EventCenter(Api.PAY_SUCCESS));
            return;
        }

        showProgressDialog();
        // Requests payment parameters for the created order id and type using the chosen method;
        // the reply's shape depends on that method.
        Api.paying(APP.getToken(), orderConfirmSuccessEntity.data.orders_id, orderConfirmSuccessEntity.data.otype, mPayType, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                hideProgressDialog();
                showToast("网络错误,请重试");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                hideProgressDialog();


                // Branches on the current pay type, which submit has already checked is non-null.
                if(OrderDeatilConfirmActivity.this.mPayType == Api.PayType.ALI){
                    ALIPayingEntity mALIPayingEntity = AbGsonUtil.json2Bean(responseString, ALIPayingEntity.class);
                    if(mALIPayingEntity.isOk()) {
                        if(mALIPayingEntity.data != null){
                            // Configures the Alipay helper's static settings from the reply before
                            // the payment object is created, since the helper reads them from
                            // those statics.
                            ALiPay.APPID = mALIPayingEntity.data.appID;

                            AutoPay.setAliNotifyUrl("https://api.shop.example/" + mALIPayingEntity.data.backurl);
                            AutoPay.setAliPID(mALIPayingEntity.data.partnerID);
                            AutoPay.setAliRsaPrivate(mALIPayingEntity.data.pvkey);
                            AutoPay.setAliSeller(mALIPayingEntity.data.seller);
                            ALiPay.SELLER = AutoPay.getAliSeller();
                            ALiPay.RSA_PRIVATE = AutoPay.getAliRsaPrivate();
                            ALiPay aLiPay = new ALiPay();
                            aLiPay.initALiPay(OrderDeatilConfirmActivity.this, mALIPayingEntity.data.title, mALIPayingEntity.data.remark, mALIPayingEntity.data.number, mALIPayingEntity.data.total, new ALiPayListener() {
                                @Override
                                public void payCallBack(int resultCode, String msg) {
                                    // Only explicit success or failure codes post an event; any
                                    // other result code posts nothing and leaves the user on this
                                    // screen.
                                    if (resultCode == Const.Payment.PAY_SUCCESS) {
                                        EventBus.getDefault().post(new EventCenter(Api.PAY_SUCCESS));
                                    } else if (resultCode == Const.Payment.PAY_FAIL){
                                        EventBus.getDefault().post(new EventCenter(Api.PAY_ERROR));
                                    }
                                }
                            });

                        }
                    }

                }else if(OrderDeatilConfirmActivity.this.mPayType == Api.PayType.WEIXIN){
                    WXPayingEntity mWXPayingEntity = AbGsonUtil.json2Bean(responseString, WXPayingEntity.class);
                    if(mWXPayingEntity.isOk()) {
                        if(mWXPayingEntity.data != null){
                            // A "FAIL" result shows the server's description; any other result
                            // code hands the reply to WeChat Pay.
                            if(mWXPayingEntity.data.result_code.equals("FAIL")){
                                showToast(mWXPayingEntity.data.err_code_des);
                            }else {
                                new WeiXinPay(mContext, mWXPayingEntity);
                            }
                        }
                    }
                }

            }
        });

    }



    /**
     * Checks run in order: address, pay method, invoice title when an invoice is wanted, then
     * payment password; the first failing check shows a toast and stops.
     */
    private void submit(){

        if(TextUtils.isEmpty(addressId)){
            showToast("请选择收货地址");
            return;
        }

        if(mPayType == null){
            showToast("请选择支付方式");
            return;
        }

        // Sent as 1 with a trimmed title when the invoice box is ticked, otherwise 0 with a null
        // title.
        int is_receipt = 0;

        String receipt_name = null;

        if(im_protocol_yes.isChecked()){// 是否开发票
            is_receipt = 1;
            receipt_name = et_fapiao.getText().toString().trim();
            if(TextUtils.isEmpty(receipt_name)){
                // Uses the field's hint text as the error message.
                showToast(et_fapiao.getHint().toString().trim());
                return;
            }
        }


        String remark = et_remark.getText().toString().trim();

        String pay_pwd = et_password.getText().toString().trim();


        if(TextUtils.isEmpty(pay_pwd)){
            showToast(et_password.getHint().toString().trim());
            return;
        }


        // Each request branch hides this dialog in both of its callbacks.
        showProgressDialog();
        if(mOrderEntity.data.form == 0){// 购物车


            // Builds a comma-separated id list, then removes the trailing comma; for example, ids
            // 12 and 15 give "12,15," and then "12,15".
            StringBuffer cart_ids = new StringBuffer();
            for (int i = 0; i < mOrderEntity.data.goods_list.size(); i++){
                cart_ids.append(mOrderEntity.data.goods_list.get(i).cart_id).append(",");
            }

            cart_ids = cart_ids.deleteCharAt(cart_ids.length() - 1);




            // Attribute ids are joined the same way and in the same goods order as the cart ids,
            // so the two lists line up by position.
            StringBuffer shuxingstring_id = new StringBuffer();
            for (int i = 0; i < mOrderEntity.data.goods_list.size(); i++){
                shuxingstring_id.append(mOrderEntity.data.goods_list.get(i).shuxingattach_id).append(",");
            }

            shuxingstring_id = shuxingstring_id.deleteCharAt(shuxingstring_id.length() - 1);



            // Cart orders send cart ids and attribute ids and leave the single-goods fields null.
            Api.submitOrder2(Api.OrderFram.CART, APP.getToken(), mOrderEntity.data.total_money, price, mTdintegral,
                    mTdcash, addressId, is_receipt, receipt_name, remark, mOrderEntity.data.order_type,
                    cart_ids.toString(), null, null, null, null, pay_pwd, null, shuxingstring_id.toString(),
                    new TextHttpResponseHandler() {
                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            hideProgressDialog();

                            showToast("产生订单失败");
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseString) {

                            AbLog.il(responseString);
                            hideProgressDialog();

                            OrderConfirmSuccessEntity orderConfirmSuccessEntity = AbGsonUtil.json2Bean(responseString, OrderConfirmSuccessEntity.class);
                            if(orderConfirmSuccessEntity.isOk()){

                                // Payment starts before the refresh event is posted; both run only
                                // when the server accepts the order.
                                Paying(orderConfirmSuccessEntity);

                                EventBus.getDefault().post(new EventCenter(Api.REFERSH_DATA));

                            }else {
                                showToast(orderConfirmSuccessEntity.msg);
                            }
                        }
                    });


        }else if(mOrderEntity.data.form == 1){// 非购物车

            // Non-cart orders carry exactly one item, so only the first goods entry's id, count,
            // spec, attributes and attachments are sent, with no cart ids.
            Api.submitOrder2(Api.OrderFram.DESC, APP.getToken(), mOrderEntity.data.total_money, price, mTdintegral,
                    mTdcash, addressId, is_receipt, receipt_name, remark, mOrderEntity.data.order_type,
                    null, mOrderEntity.data.goods_list.get(0).goods_id, mOrderEntity.data.goods_list.get(0).goods_num,
                    mOrderEntity.data.goods_list.get(0).guige, mOrderEntity.data.goods_list.get(0).shuxing,
                    pay_pwd, mOrderEntity.data.goods_list.get(0).shuxingattach, mOrderEntity.data.goods_list.get(0).shuxingattach_id,
                    new TextHttpResponseHandler() {
                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            hideProgressDialog();
                            showToast("产生订单失败");
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseString) {

                            AbLog.il(responseString);
                            hideProgressDialog();

                            OrderConfirmSuccessEntity orderConfirmSuccessEntity = AbGsonUtil.json2Bean(responseString, OrderConfirmSuccessEntity.class);
                            if(orderConfirmSuccessEntity.isOk()){

                                Paying(orderConfirmSuccessEntity);

                                EventBus.getDefault().post(new EventCenter(Api.REFERSH_DATA));

                            }else {
                                showToast(orderConfirmSuccessEntity.msg);
                            }
                        }
                    });

        }



    }



    @Override
    protected void onDestroy() {
        // Clears the shared order so a later visit cannot show this order's data.
        super.onDestroy();

        mOrderEntity = null;
    }
}
