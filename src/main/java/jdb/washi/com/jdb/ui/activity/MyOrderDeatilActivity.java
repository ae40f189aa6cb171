/*
 * Shows one order's details, fetched from the server for the order id passed in the launch extras,
 * and sets up to three action buttons from the order's numeric state. initData sends the request
 * with the app token, and its success callback parses the JSON into MyOrderDeatilEntity and fills
 * every view. Each action either opens another screen or posts an order-state request. A
 * successful state request posts a REFERSH_DATA event over EventBus, which this activity also
 * receives in onEventComing and answers by calling initData again. The shipment number saved while
 * filling the views is what the copy action puts on the clipboard.
 */
package jdb.washi.com.jdb.ui.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dream.library.eventbus.EventCenter;
import com.dream.library.utils.AbDateUtils;
import com.dream.library.utils.AbGsonUtil;
import com.dream.library.utils.AbLog;
import com.dream.library.utils.OnClickEvent;
import com.dream.library.utils.annotation.annotation.ViewInject;
import com.dream.library.utils.annotation.annotation.event.OnClick;
import com.loopj.android.http.TextHttpResponseHandler;
import com.makeramen.roundedimageview.RoundedImageView;

import cz.msebera.android.httpclient.Header;

import jdb.washi.com.jdb.APP;
import jdb.washi.com.jdb.R;
import jdb.washi.com.jdb.base.BaseActivity;
import jdb.washi.com.jdb.entity.BaseEntity;
import jdb.washi.com.jdb.entity.MyOrderDeatilEntity;
import jdb.washi.com.jdb.http.Api;

import org.greenrobot.eventbus.EventBus;

/**
 * @description 订单详情
 */
public class MyOrderDeatilActivity extends BaseActivity {

	/**
	 * Each ViewInject field is tied to the layout view with that id; the fields are only read
	 * inside callbacks that run after the layout exists.
	 */
	@ViewInject(R.id.tv_name)
	TextView     tv_name;
	@ViewInject(R.id.tv_phone)
	TextView     tv_phone;
	@ViewInject(R.id.tv_address)
	TextView     tv_address;
	@ViewInject(R.id.tv_remark)
	TextView     tv_remark;
	@ViewInject(R.id.im)
	RoundedImageView im;
	@ViewInject(R.id.tv_goods_title)
	TextView         tv_goods_title;
	@ViewInject(R.id.tv_type)
	TextView         tv_type;
	@ViewInject(R.id.tv_goodsprice)
	TextView         tv_goodsprice;
	@ViewInject(R.id.tv_count)
	TextView   tv_count;
	@ViewInject(R.id.tv_fapiao)
	TextView tv_fapiao;
	@ViewInject(R.id.tv_wuliu)
	TextView tv_wuliu;
	@ViewInject(R.id.tv_yunfei)
	TextView tv_yunfei;
	@ViewInject(R.id.tv_dt_integer)
	TextView tv_dt_integer;
	@ViewInject(R.id.tv_dt_cash)
	TextView tv_dt_cash;
	@ViewInject(R.id.tv_price)
	TextView tv_price;
	@ViewInject(R.id.tv_total_price)
	TextView tv_total_price;
	@ViewInject(R.id.tv_number)
	TextView tv_number;
	@ViewInject(R.id.tv_time)
	TextView tv_time;
	@ViewInject(R.id.tv_state)
	TextView tv_state;
	@ViewInject(R.id.bt_one)
	Button   bt_one;
	@ViewInject(R.id.bt_two)
	Button   bt_two;
	@ViewInject(R.id.bt_three)
	Button   bt_three;
    @ViewInject(R.id.tv_copy)
    TextView tv_copy;
    @ViewInject(R.id.tv_search)
    TextView tv_search;
	/**
	 * 订单id
	 */
	private String orderId    = null;
	/**
	 * Set only when the response has a non-empty shipment number; when it stays null the copy and
	 * search views are hidden.
	 */
	private String invoice_num=null;

    /**
     * Handles the copy and courier-search taps; both views are hidden when the response had no
     * shipment number.
     */
    @OnClick({R.id.tv_copy,R.id.tv_search})
    void onclick(View v){
        switch (v.getId()){
            case R.id.tv_copy:
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // The clip label is fixed; only the saved shipment number is copied.
                ClipData mClipData = ClipData.newPlainText("Label",invoice_num);
                cm.setPrimaryClip(mClipData);
                showToast("复制成功");
                break;
            case  R.id.tv_search:
                // Only a title and a start URL are passed; the shipment number itself is not sent
                // to the web page.
                Bundle b = new Bundle();
                b.putString("BUNDLE_KEY_TITLE","查快递");
                b.putString("BUNDLE_KEY_URL","http://www.kuaidi100.com");
                readyGo(WebViewActivity.class,b);
                break;
        }
    }
	@Override
	protected void getBundleExtras(Bundle extras) {
		super.getBundleExtras(extras);
		// Assumes extras is non-null; a missing "id" leaves orderId null, and that null is sent
		// as-is.
		orderId = extras.getString("id");
	}

	@Override
	protected int getContentViewLayoutId() {
		return R.layout.activity_myorder_deatil;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		setVisibleLeft(true);
		setTopTitle("订单详情");
	}

	@Override
	protected boolean isBindEventBus() {
		return true;
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		// The dialog is hidden on failure and again at the end of onSuccess, whatever the parsed
		// result.
		showProgressDialog();
		Api.getMyOrderInfo(APP.getToken(), orderId, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				hideProgressDialog();
				showToast("网络错误");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				AbLog.il(responseString);
				// If the result is not ok or data is null, every view keeps its previous contents
				// and only the dialog is hidden.
				final MyOrderDeatilEntity mMyOrderDeatilEntity = AbGsonUtil.json2Bean(responseString, MyOrderDeatilEntity.class);
				if (mMyOrderDeatilEntity.isOk() && mMyOrderDeatilEntity.data != null) {
					tv_name.setText(mMyOrderDeatilEntity.data.name);
					tv_phone.setText(mMyOrderDeatilEntity.data.mobile);
					// The four address parts are joined with no separator; province "A", city "B",
					// area "C", address "D" shows as "ABCD".
					tv_address.setText(mMyOrderDeatilEntity.data.province + mMyOrderDeatilEntity.data.city + mMyOrderDeatilEntity.data.area + mMyOrderDeatilEntity.data.address);
					// A null or empty remark shows "无" ("none") in place of a blank field.
					if(TextUtils.isEmpty(mMyOrderDeatilEntity.data.remark)){
						tv_remark.setText("无");
					}else{
						tv_remark.setText(mMyOrderDeatilEntity.data.remark);
					}

					showImageByGlideVertical(mMyOrderDeatilEntity.data.image, im);
					tv_goods_title.setText(mMyOrderDeatilEntity.data.title);
					tv_type.setText(mMyOrderDeatilEntity.data.goods_attr);
					tv_goodsprice.setText("¥ " + mMyOrderDeatilEntity.data.price);
					tv_count.setText("x" + mMyOrderDeatilEntity.data.quantity);
          if(TextUtils.isEmpty(mMyOrderDeatilEntity.data.receipt_name)){
            tv_fapiao.setText("无");
          }else{
						tv_fapiao.setText(mMyOrderDeatilEntity.data.receipt_name);
					}

          // With no shipment number, only the carrier name is shown, and the copy and search
          // actions are hidden because they would have nothing to act on.
          if (TextUtils.isEmpty(mMyOrderDeatilEntity.data.invoice_num)){
            tv_wuliu.setText(mMyOrderDeatilEntity.data.invoice_name);
            tv_copy.setVisibility(View.GONE);
            tv_search.setVisibility(View.GONE);
          }else{
            invoice_num = mMyOrderDeatilEntity.data.invoice_num;
            tv_wuliu.setText(mMyOrderDeatilEntity.data.invoice_name+" "+mMyOrderDeatilEntity.data.invoice_num);
          }
					tv_yunfei.setText("¥ " + mMyOrderDeatilEntity.data.ship_money);
					// Both deductions are shown with a leading minus to set them apart from the
					// charges above.
					tv_dt_integer.setText("- ¥ " + mMyOrderDeatilEntity.data.tdintegral);
					tv_dt_cash.setText("- ¥ " + mMyOrderDeatilEntity.data.tdcash);
					tv_price.setText("¥ " + mMyOrderDeatilEntity.data.money);
					tv_total_price.setText("¥ " + mMyOrderDeatilEntity.data.total_money);
					tv_number.setText(mMyOrderDeatilEntity.data.number);
					// crdate holds seconds; the multiplication by 1000L is done in long so large
					// values cannot overflow int, e.g. 1,500,000,000 s becomes 1,500,000,000,000
					// ms.
					tv_time.setText(AbDateUtils.convertMillis2DateStr(mMyOrderDeatilEntity.data.crdate * 1000L, "yyyy-MM-dd  HH:mm:ss"));

					// Each code from 0 to 10 sets the status label and which buttons show; any
					// other code falls to default and leaves the label and buttons as they were.
					switch (mMyOrderDeatilEntity.data.state) {
						case 0:
							tv_state.setText("待付款");
							bt_two.setText("付款");
							bt_one.setVisibility(View.VISIBLE);
							bt_two.setVisibility(View.VISIBLE);
							bt_three.setVisibility(View.GONE);

							// In state 0 the first button cancels the order. It uses orderId from
							// the extras, and a successful cancel triggers a reload through the
							// posted event.
							bt_one.setOnClickListener(new OnClickEvent() {
								@Override
								public void singleClick(View v) {
									showProgressDialog();
									// Sends the current state code (0 here) and null as the fourth
									// argument.
									Api.orderState(APP.getToken(), orderId, mMyOrderDeatilEntity.data.state, null, new TextHttpResponseHandler() {
										@Override
										public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
											hideProgressDialog();
											showToast("网络错误");
										}

										@Override
										public void onSuccess(int statusCode, Header[] headers, String responseString) {
											hideProgressDialog();
											BaseEntity b = AbGsonUtil.json2Bean(responseString, BaseEntity.class);
											if (b.isOk()) {
												showToast("订单取消成功");
												// This activity is bound to EventBus, so it receives
												// its own event and reloads the details.
												EventBus.getDefault().post(new EventCenter(Api.REFERSH_DATA));
											} else {
												showToast(b.msg);
											}
										}
									});
								}
							});

							// Payment is handed to SelectPayActivity with the order type and the
							// order id taken from the response.
							bt_two.setOnClickListener(new OnClickEvent() {
								@Override
								public void singleClick(View v) {
									Bundle b = new Bundle();
									b.putString("otype", mMyOrderDeatilEntity.data.otype);
									b.putString("orders_id", mMyOrderDeatilEntity.data.id);
									readyGo(SelectPayActivity.class, b);
								}
							});
							break;
						case 1:
							tv_state.setText("已付款");
							bt_one.setVisibility(View.GONE);
							bt_two.setVisibility(View.GONE);
							bt_three.setVisibility(View.VISIBLE);
							bt_three.setText("申请退款");

							// The refund screen receives the order id and state 1; the return
							// request in state 4 uses the same keys with a different state.
							bt_three.setOnClickListener(new OnClickEvent() {
								@Override
								public void singleClick(View v) {
									Bundle bundle = new Bundle();
									bundle.putString("id", mMyOrderDeatilEntity.data.id);
									bundle.putInt("state", mMyOrderDeatilEntity.data.state);
									readyGo(ApplyRefundActivity.class, bundle);
								}
							});
							break;
						case 2:
							tv_state.setText("已备货");
							bt_one.setVisibility(View.GONE);
							bt_two.setVisibility(View.GONE);
							bt_three.setVisibility(View.GONE);

							bt_two.setText("确认收货");
							bt_two.setOnClickListener(new OnClickEvent() {
								@Override
								public void singleClick(View v) {
									// Confirms receipt with the response's order id and the
									// current state code; success posts the reload event.
									Api.orderState(APP.getToken(), mMyOrderDeatilEntity.data.id, mMyOrderDeatilEntity.data.state, null, new TextHttpResponseHandler() {
										@Override
										public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
											hideProgressDialog();
											showToast("网络错误");
										}

										@Override
										public void onSuccess(int statusCode, Header[] headers, String responseString) {
											hideProgressDialog();
											BaseEntity b = AbGsonUtil.json2Bean(responseString, BaseEntity.class);
											if (b.isOk()) {
												showToast("确认收货成功");
												EventBus.getDefault().post(new EventCenter(Api.REFERSH_DATA));
											} else {
												showToast(b.msg);
											}
										}
									});
								}
							});
							break;
						case 3:
							tv_state.setText("已发货");
							bt_one.setVisibility(View.GONE);
							bt_two.setVisibility(View.VISIBLE);
							bt_three.setVisibility(View.GONE);

							bt_two.setText("确认收货");
							// In state 3 the second button is shown and confirms receipt, sending
							// the order id and state 3.
							bt_two.setOnClickListener(new OnClickEvent() {
								@Override
								public void singleClick(View v) {
									Api.orderState(APP.getToken(), mMyOrderDeatilEntity.data.id, mMyOrderDeatilEntity.data.state, null, new TextHttpResponseHandler() {
										@Override
										public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
											hideProgressDialog();
											showToast("网络错误");
										}

										@Override
										public void onSuccess(int statusCode, Header[] headers, String responseString) {
											hideProgressDialog();
											BaseEntity b = AbGsonUtil.json2Bean(responseString, BaseEntity.class);
											if (b.isOk()) {
												showToast("确认收货成功");
												EventBus.getDefault().post(new EventCenter(Api.REFERSH_DATA));
											} else {
												showToast(b.msg);
											}
										}
									});
								}
							});
							break;
						case 4:
							tv_state.setText("已收货");
							bt_one.setText("评价");
							bt_two.setText("申请退货");
							bt_one.setVisibility(View.VISIBLE);
							bt_two.setVisibility(View.VISIBLE);
							bt_three.setVisibility(View.GONE);

							// In state 4 the first button opens the review screen for this order
							// id.
							bt_one.setOnClickListener(new OnClickEvent() {
								@Override
								public void singleClick(View v) {
									Bundle bundle = new Bundle();
									bundle.putString("id", mMyOrderDeatilEntity.data.id);
									readyGo(CommentActivity.class, bundle);
								}
							});
							// Passing state 4 tells ApplyRefundActivity this is a return after
							// delivery, not a refund after payment.
							bt_two.setOnClickListener(new OnClickEvent() {
								@Override
								public void singleClick(View v) {
									Bundle bundle = new Bundle();
									bundle.putString("id", mMyOrderDeatilEntity.data.id);
									bundle.putInt("state", mMyOrderDeatilEntity.data.state);
									readyGo(ApplyRefundActivity.class, bundle);
								}
							});
							break;
						case 5:
							// States 5 to 10 only set a label and hide all three buttons, so no
							// action is possible from this screen.
							tv_state.setText("已完成");
							bt_one.setVisibility(View.GONE);
							bt_two.setVisibility(View.GONE);
							bt_three.setVisibility(View.GONE);
							break;
						case 6:
							tv_state.setText("已失效");
							bt_one.setVisibility(View.GONE);
							bt_two.setVisibility(View.GONE);
							bt_three.setVisibility(View.GONE);
							break;
						case 7:
							tv_state.setText("已取消");
							bt_one.setVisibility(View.GONE);
							bt_two.setVisibility(View.GONE);
							bt_three.setVisibility(View.GONE);
							break;
						case 8:
							tv_state.setText("已退货");
							bt_one.setVisibility(View.GONE);
							bt_two.setVisibility(View.GONE);
							bt_three.setVisibility(View.GONE);
							break;
						case 9:
							tv_state.setText("申请退款");
							bt_one.setVisibility(View.GONE);
							bt_two.setVisibility(View.GONE);
							bt_three.setVisibility(View.GONE);
							break;
						case 10:
							tv_state.setText("申请退货");
							bt_one.setVisibility(View.GONE);
							bt_two.setVisibility(View.GONE);
							bt_three.setVisibility(View.GONE);
							break;
						default:
							break;
					}
				}
				// Runs after every parse, including results that are not ok, so the dialog shown
				// in initData is always closed on success.
				hideProgressDialog();
			}
		});
	}

	@Override
	protected void onEventComing(EventCenter eventCenter) {
		// A reload runs the same request again with a null bundle, which initData does not read;
		// the listeners set on each reload replace the ones set before.
		if (eventCenter.getEventCode() == Api.REFERSH_DATA) {
			initData(null);
		}
	}
}
