/*
 * Lets the user pick Alipay or WeChat Pay for either an existing order or an egg recharge amount,
 * then start the payment. Tapping a row records the pay type, moves the check mark, and
 * immediately requests payment parameters. MyTextHttpResponseHandler stores the parsed reply in
 * the field for that method, and for Alipay also writes the server-supplied credentials into
 * static fields of ALiPay and AutoPay. The publish button then launches the chosen SDK from the
 * stored reply, so it does nothing until a row has been tapped and its reply has arrived. The
 * Alipay callback posts the outcome on EventBus, which this activity also receives.
 */
package jdb.washi.com.jdb.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dream.library.eventbus.EventCenter;
import com.dream.library.utils.AbGsonUtil;
import com.dream.library.utils.annotation.annotation.ViewInject;
import com.dream.library.utils.annotation.annotation.event.OnClick;
import com.loopj.android.http.TextHttpResponseHandler;
import com.pacific.adapter.RecyclerAdapter;
import com.pacific.adapter.RecyclerAdapterHelper;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.util.TextUtils;

import jdb.washi.com.jdb.APP;
import jdb.washi.com.jdb.R;
import jdb.washi.com.jdb.base.BaseActivity;
import jdb.washi.com.jdb.entity.ALIPayingEntity;
import jdb.washi.com.jdb.entity.WXPayingEntity;
import jdb.washi.com.jdb.http.Api;
import jdb.washi.com.jdb.pay.alipay.ALiPay;
import jdb.washi.com.jdb.pay.alipay.AutoPay;
import jdb.washi.com.jdb.pay.alipay.Const;
import jdb.washi.com.jdb.pay.alipay.listener.ALiPayListener;
import jdb.washi.com.jdb.pay.wxpay.WeiXinPay;

import org.greenrobot.eventbus.EventBus;

public class SelectPayActivity extends BaseActivity {

    @ViewInject(R.id.mRecyclerView)
    RecyclerView mRecyclerView;

    /**
     * Validates the stored reply for the chosen method before launching its SDK. With no reply yet
     * it returns silently; with a rejected reply it shows the server message.
     */
    @OnClick(R.id.bt_publish)
    void onclick(View view) {
        switch (view.getId()) {
            case R.id.bt_publish:
                if (mPayType == Api.PayType.ALI) {
                    if (mALIPayingEntity == null || mALIPayingEntity.data == null) {
                        if (mALIPayingEntity != null) {
                            showToast(mALIPayingEntity.msg);
                        }
                        return;
                    }
                    new ALiPay().initALiPay(this, mALIPayingEntity.data.title, mALIPayingEntity.data.remark, mALIPayingEntity.data.number, mALIPayingEntity.data.total, new ALiPayListener() {
                        @Override
                        public void payCallBack(int code, String msg) {
                            // Any other code posts no event, so the screen stays open without a
                            // message.
                            if (code == Const.Payment.PAY_SUCCESS) {
                                EventBus.getDefault().post(new EventCenter(Api.PAY_SUCCESS));
                            } else if (code == Const.Payment.PAY_FAIL) {
                                EventBus.getDefault().post(new EventCenter(Api.PAY_ERROR));
                            }
                        }
                    });
                } else if (mPayType == Api.PayType.WEIXIN) {
                    if (mWXPayingEntity == null || !mWXPayingEntity.isOk() || mWXPayingEntity.data == null) {
                        if (mWXPayingEntity != null) {
                            showToast(mWXPayingEntity.msg);
                        }
                        return;
                    }
                    // The WeiXinPay instance is built from the context and the validated reply and
                    // is not kept. No event is posted from this branch.
                    new WeiXinPay(mContext, mWXPayingEntity);
                } else {
                    // Reached while no row has been tapped, because mPayType starts as null.
                    showToast("请重新选择支付方式");
                }
                break;
        }
    }

    private int total = 0; //充值金额与orders_id、otype冲突，以后者为准
    private String orders_id;
    private String otype;
    private String trade_type;
    /**
     * Null until a row is tapped. The row click listener sets it, and both the publish button and
     * the response handler branch on it.
     */
    private Api.PayType mPayType;
    /**
     * Last parsed reply for each method, replaced on every successful request for that method and
     * read by the publish button.
     */
    private WXPayingEntity mWXPayingEntity;
    private ALIPayingEntity mALIPayingEntity;
    @Override
    protected void getBundleExtras(Bundle extras) {
        super.getBundleExtras(extras);
        orders_id = extras.getString("orders_id");
        otype = extras.getString("otype");
        // Bundle.getInt returns 0 when the key is absent, and initPay treats 0 as no recharge
        // amount.
        total = extras.getInt("total");
        trade_type = extras.getString("trade_type");
    }

    @Override
    protected boolean isBindEventBus() {
        return true;
    }

    @Override
    protected void onEventComing(EventCenter eventCenter) {
        if (eventCenter.getEventCode() == Api.PAY_ERROR) {
            showToast("支付失败");
        } else if (eventCenter.getEventCode() == Api.PAY_SUCCESS) {
            // Closes the screen, then posts REFERSH_DATA so other subscribers can reload.
            finish();
            EventBus.getDefault().post(new EventCenter(Api.REFERSH_DATA));
        }
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_selectpay;
    }

    /**
     * Adapter position of the checked row. Integer.MAX_VALUE matches no row, so nothing is checked
     * at first.
     */
    private int layoutPosition = Integer.MAX_VALUE;
    /**
     * Built as a field initializer with the application context, before initView attaches it to
     * the list and initData fills it.
     */
    private RecyclerAdapter<Bean> mAdapter = new RecyclerAdapter<Bean>(APP.getInstance(), new int[]{R.layout.item_paying}) {
        @Override
        protected void convert(final RecyclerAdapterHelper helper, final Bean item) {
            helper.setImageResource(R.id.im, item.icon).setText(R.id.tv_name, item.name);
            helper.getItemView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Records the tapped position and rebinds every row, so convert moves the
                    // check mark to it.
                    layoutPosition = helper.getLayoutPosition();
                    notifyDataSetChanged();
                    // The pay type is chosen by comparing drawable ids, so the icons given in
                    // initData must match these two.
                    if (item.icon == R.drawable.ic_wechat_pay) {
                        mPayType = Api.PayType.WEIXIN;
                    } else if (item.icon == R.drawable.ic_alipay_pay) {
                        mPayType = Api.PayType.ALI;
                    }
                    // Every tap sends a new request, including a repeat tap on the already checked
                    // row.
                    initPay();
                }
            });

            // Both branches are needed because row views are recycled, and a reused view would
            // otherwise keep its old check state.
            if (helper.getLayoutPosition() == layoutPosition) {
                helper.setChecked(R.id.im_protocol, true);
            } else {
                helper.setChecked(R.id.im_protocol, false);
            }
        }
    };

    /**
     * Requests parameters for the selected method. If orders_id is non-empty it pays that order;
     * otherwise it pays an egg recharge of total when total is non-zero. With neither set, no
     * request is sent.
     */
    private void initPay() {
        showProgressDialog();
        if (!TextUtils.isEmpty(orders_id)) {
            Api.paying(APP.getToken(), orders_id, otype, mPayType, new MyTextHttpResponseHandler());
        } else if (total != 0) {
            Api.payEgg(APP.getToken(), total, trade_type, mPayType, new MyTextHttpResponseHandler());
        }
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setTopTitle("在线支付");
        setVisibleLeft(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Alipay is row 0 and WeChat is row 1, and layoutPosition refers to these positions.
        mAdapter.add(new Bean("支付宝支付", R.drawable.ic_alipay_pay));
        mAdapter.add(new Bean("微信支付", R.drawable.ic_wechat_pay));
    }

    /**
     * Row model holding a display name and an icon drawable id, which also identifies the method.
     */
    private class Bean {
        public String name;
        public int icon;

        public Bean(String name, int icon) {
            this.name = name;
            this.icon = icon;
        }
    }

    /**
     * Shared by both methods. It reads mPayType when the reply arrives, not when the request was
     * sent.
     */
    private class MyTextHttpResponseHandler extends TextHttpResponseHandler {
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            hideProgressDialog();
            // The previously stored reply for the method is left unchanged on failure.
            showToast("网络错误,请重试");
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            hideProgressDialog();
            if (mPayType == Api.PayType.ALI) {
                mALIPayingEntity = AbGsonUtil.json2Bean(responseString, ALIPayingEntity.class);
                if (mALIPayingEntity.isOk() && mALIPayingEntity.data != null) {
                    // Server-supplied app id, partner, seller, private key and notify path go into
                    // static fields, so they persist for the process. The notify URL is formed by
                    // appending backurl to a fixed base.
                    ALiPay.APPID = mALIPayingEntity.data.appID;
                    AutoPay.setAliNotifyUrl("https://api.eggshop.example/" + mALIPayingEntity.data.backurl);
                    AutoPay.setAliPID(mALIPayingEntity.data.partnerID);
                    AutoPay.setAliRsaPrivate(mALIPayingEntity.data.pvkey);
                    AutoPay.setAliSeller(mALIPayingEntity.data.seller);
                    // Read back through AutoPay's getters after being set above.
                    ALiPay.SELLER = AutoPay.getAliSeller();
                    ALiPay.RSA_PRIVATE = AutoPay.getAliRsaPrivate();
                }
            } else if (mPayType == Api.PayType.WEIXIN) {
                mWXPayingEntity = AbGsonUtil.json2Bean(responseString, WXPayingEntity.class);
                if (mWXPayingEntity.isOk() && mWXPayingEntity.data != null) {
                    // A FAIL result only shows the error description. The reply stays in
                    // mWXPayingEntity.
                    if (mWXPayingEntity.data.result_code.equals("FAIL")) {
                        showToast(mWXPayingEntity.data.err_code_des);
                    }
                }
            }
        }
    }
}
