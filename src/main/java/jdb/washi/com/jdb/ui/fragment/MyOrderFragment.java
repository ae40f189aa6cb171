/*
 * Shows the user's orders for one order-state filter as a pull-to-refresh list. getInstance stores
 * the filter in the fragment arguments. initView reads it back before the inherited pull-refresh
 * setup, and loadData sends it with the token and mPage to Api.getMyOrder, passing the parsed list
 * to onLoadDataSuccess or calling onLoadDataFail. Each row's buttons depend on the order's numeric
 * state: some open another screen with the order id in a Bundle, others post a state change and
 * call autoRefresh on success so the list is fetched again. An event-bus event with code
 * Api.REFERSH_DATA triggers the same refresh.
 */
package jdb.washi.com.jdb.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.dream.library.eventbus.EventCenter;
import com.dream.library.utils.AbGsonUtil;
import com.dream.library.utils.AbLog;
import com.dream.library.utils.OnClickEvent;
import com.loopj.android.http.TextHttpResponseHandler;
import com.pacific.adapter.Adapter;
import com.pacific.adapter.AdapterHelper;

import cz.msebera.android.httpclient.Header;

import jdb.washi.com.jdb.APP;
import jdb.washi.com.jdb.R;
import jdb.washi.com.jdb.base.BaseListViewPullRefreshFragment;
import jdb.washi.com.jdb.entity.BaseEntity;
import jdb.washi.com.jdb.entity.MyOrderEntity;
import jdb.washi.com.jdb.http.Api;
import jdb.washi.com.jdb.ui.activity.ApplyRefundActivity;
import jdb.washi.com.jdb.ui.activity.CommentActivity;
import jdb.washi.com.jdb.ui.activity.MyOrderDeatilActivity;
import jdb.washi.com.jdb.ui.activity.SelectPayActivity;

/**
 * The base class holds the list machinery this class uses without declaring (mAdapter, mPage,
 * mPtrClassicFrameLayout); this subclass supplies the layout, the row binder and the request.
 */
public class MyOrderFragment extends BaseListViewPullRefreshFragment {

    /**
     * The filter sent to Api.getMyOrder. It stays null until getInstance or initView assigns it.
     */
    private Api.OrderState mOrderState = null;

    /**
     * Use this factory instead of the constructor. It sets the field for immediate use and also
     * saves the state under "state" in the arguments, because Android recreates a fragment through
     * its no-argument constructor and only the arguments survive.
     */
    public static MyOrderFragment getInstance(Api.OrderState orderState) {
        MyOrderFragment mMyOrderFragment = new MyOrderFragment();
        mMyOrderFragment.mOrderState = orderState;
        Bundle bundle = new Bundle();
        bundle.putSerializable("state", orderState);
        mMyOrderFragment.setArguments(bundle);
        return mMyOrderFragment;
    }


    /**
     * convert runs each time a row is bound, so every click listener below is created again for
     * the item shown and captures that item.
     */
    @Override
    protected void initAdapter() {
        mAdapter = new Adapter<MyOrderEntity.MyOrder>(mContext, R.layout.item_myorder) {
            @Override
            protected void convert(AdapterHelper helper, final MyOrderEntity.MyOrder item) {

                showImageByGlideVertical(item.image, (ImageView) helper.getView(R.id.im));
                // The goods count appears twice: with an "x" prefix in tv_count and bare in
                // tv_goods_count. The price gets a yuan sign and a space.
                helper.setText(R.id.tv_number, "订单号：" + item.number)
                        .setText(R.id.tv_title, item.title)
                        .setText(R.id.tv_count, "x" + item.goods_num)
                        .setText(R.id.tv_goods_count, item.goods_num)
                        .setText(R.id.tv_price, "¥ " + item.total_money)
                        .setText(R.id.tv_type, item.goods_attr);

                // A tap anywhere on the row opens the detail screen, keyed by the order id under
                // "id".
                helper.getItemView().setOnClickListener(new OnClickEvent() {
                    @Override
                    public void singleClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("id", item.id);
                        readyGo(MyOrderDeatilActivity.class, bundle);
                    }
                });

                // All states share these three buttons. Each state branch sets their visibility
                // itself, because a reused row view would otherwise keep the buttons of the order
                // it showed before.
                Button bt_one = helper.getView(R.id.bt_one);
                Button bt_two = helper.getView(R.id.bt_two);
                Button bt_three = helper.getView(R.id.bt_three);

                // State 0, awaiting payment: bt_one cancels the order and bt_two opens payment,
                // while bt_three is hidden.
                if (item.state == 0) {
                    helper.setText(R.id.tv_state, "待付款");
                    bt_one.setText("取消订单");
                    bt_two.setText("付款");
                    bt_one.setVisibility(View.VISIBLE);
                    bt_two.setVisibility(View.VISIBLE);
                    bt_three.setVisibility(View.GONE);
                    bt_one.setOnClickListener(new OnClickEvent() {
                        @Override
                        public void singleClick(View v) {
                            // The dialog is shown before the request and hidden in both callbacks,
                            // so a failed request also clears it.
                            showProgressDialog();
                            // Posts the order id together with its current state value (0 here);
                            // the server's reply decides whether the change took effect.
                            Api.orderState(APP.getToken(), item.id, item.state, null, new TextHttpResponseHandler() {
                                @Override
                                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                    hideProgressDialog();
                                    showToast("网络错误");
                                }

                                @Override
                                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                                    hideProgressDialog();
                                    // Parses the common response wrapper. When isOk is false, the
                                    // server's msg is shown instead of the success text.
                                    BaseEntity b = AbGsonUtil.json2Bean(responseString, BaseEntity.class);
                                    if (b.isOk()) {
                                        showToast("订单取消成功");
                                        // The list is reloaded from the server rather than editing
                                        // this row in place.
                                        mPtrClassicFrameLayout.autoRefresh();
                                    } else {
                                        showToast(b.msg);
                                    }
                                }
                            });
                        }
                    });

                    // Payment is handled on another screen, which gets the order type and id under
                    // "otype" and "orders_id", not under the "id" key used elsewhere in this
                    // adapter.
                    bt_two.setOnClickListener(new OnClickEvent() {
                        @Override
                        public void singleClick(View v) {
                            Bundle b = new Bundle();
                            b.putString("otype", item.otype);
                            b.putString("orders_id", item.id);
                            readyGo(SelectPayActivity.class, b);
                        }
                    });

                } else if (item.state == 1) {
                    // State 1, paid: only bt_three is shown, and it offers a refund request.
                    helper.setText(R.id.tv_state, "已付款");
                    bt_one.setVisibility(View.GONE);
                    bt_two.setVisibility(View.GONE);
                    bt_three.setVisibility(View.VISIBLE);
                    bt_three.setText("申请退款");
                    bt_three.setOnClickListener(new OnClickEvent() {
                        @Override
                        public void singleClick(View v) {
                            Bundle bundle = new Bundle();
                            bundle.putString("id", item.id);
                            // The same screen is also opened from state 4 with state 4, so the
                            // state value passed along with the id tells the two callers apart.
                            bundle.putInt("state", item.state);
                            readyGo(ApplyRefundActivity.class, bundle);
                        }
                    });

                } else if (item.state == 2) {
                    // State 2: all three buttons are hidden, so the row only shows its label.
                    helper.setText(R.id.tv_state, "已备货");
                    bt_one.setVisibility(View.GONE);
                    bt_two.setVisibility(View.GONE);
                    bt_three.setVisibility(View.GONE);
                    bt_three.setText("确认收货");
                    bt_three.setOnClickListener(new OnClickEvent() {
                        @Override
                        public void singleClick(View v) {
                            Api.orderState(APP.getToken(), item.id, item.state, null, new TextHttpResponseHandler() {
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
                                        mPtrClassicFrameLayout.autoRefresh();
                                    } else {
                                        showToast(b.msg);
                                    }
                                }
                            });
                        }
                    });

                } else if (item.state == 3) {
                    // State 3, shipped: bt_three confirms receipt by posting the order id with its
                    // current state 3.
                    helper.setText(R.id.tv_state, "已发货");
                    bt_one.setVisibility(View.GONE);
                    bt_two.setVisibility(View.GONE);
                    bt_three.setVisibility(View.VISIBLE);
                    bt_three.setText("确认收货");
                    bt_three.setOnClickListener(new OnClickEvent() {
                        @Override
                        public void singleClick(View v) {
                            Api.orderState(APP.getToken(), item.id, item.state, null, new TextHttpResponseHandler() {
                                @Override
                                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                    hideProgressDialog();
                                    showToast("网络错误");
                                }

                                @Override
                                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                                    hideProgressDialog();
                                    BaseEntity b = AbGsonUtil.json2Bean(responseString, BaseEntity.class);
                                    // A confirmed receipt reloads the list so the row picks up
                                    // whatever state the server now reports.
                                    if (b.isOk()) {
                                        showToast("确认收货成功");
                                        mPtrClassicFrameLayout.autoRefresh();
                                    } else {
                                        showToast(b.msg);
                                    }
                                }
                            });
                        }
                    });

                } else if (item.state == 4) {
                    // State 4, received: bt_one opens the comment screen and bt_two opens the
                    // return request.
                    helper.setText(R.id.tv_state, "已收货");
                    bt_one.setText("评价");
                    bt_two.setText("申请退货");
                    bt_one.setVisibility(View.VISIBLE);
                    bt_two.setVisibility(View.VISIBLE);
                    bt_three.setVisibility(View.GONE);
                    bt_one.setOnClickListener(new OnClickEvent() {
                        @Override
                        public void singleClick(View v) {
                            Bundle bundle = new Bundle();
                            bundle.putString("id", item.id);
                            readyGo(CommentActivity.class, bundle);
                        }
                    });
                    bt_two.setOnClickListener(new OnClickEvent() {
                        @Override
                        public void singleClick(View v) {
                            Bundle bundle = new Bundle();
                            bundle.putString("id", item.id);
                            bundle.putInt("state", item.state);
                            readyGo(ApplyRefundActivity.class, bundle);
                        }
                    });

                } else if (item.state == 5) {
                    // States 5 to 10 (completed, expired, cancelled, returned, refund requested,
                    // return requested) show only their label with all three buttons hidden.
                    helper.setText(R.id.tv_state, "已完成");
                    bt_one.setVisibility(View.GONE);
                    bt_two.setVisibility(View.GONE);
                    bt_three.setVisibility(View.GONE);

                } else if (item.state == 6) {
                    helper.setText(R.id.tv_state, "已失效");
                    bt_one.setVisibility(View.GONE);
                    bt_two.setVisibility(View.GONE);
                    bt_three.setVisibility(View.GONE);

                } else if (item.state == 7) {
                    helper.setText(R.id.tv_state, "已取消");
                    bt_one.setVisibility(View.GONE);
                    bt_two.setVisibility(View.GONE);
                    bt_three.setVisibility(View.GONE);

                } else if (item.state == 8) {
                    helper.setText(R.id.tv_state, "已退货");
                    bt_one.setVisibility(View.GONE);
                    bt_two.setVisibility(View.GONE);
                    bt_three.setVisibility(View.GONE);

                } else if (item.state == 9) {
                    helper.setText(R.id.tv_state, "申请退款");
                    bt_one.setVisibility(View.GONE);
                    bt_two.setVisibility(View.GONE);
                    bt_three.setVisibility(View.GONE);

                } else if (item.state == 10) {
                    helper.setText(R.id.tv_state, "申请退货");
                    bt_one.setVisibility(View.GONE);
                    bt_two.setVisibility(View.GONE);
                    bt_three.setVisibility(View.GONE);

                }
            }
        };
    }

    /**
     * Requests the page numbered by the inherited mPage for the current filter. The filter value
     * is whatever getInstance or initView stored.
     */
    @Override
    protected void loadData() {
        Api.getMyOrder(mOrderState, APP.getToken(), mPage, null, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                onLoadDataFail();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // A response that parses but is not ok is handled like a network failure, so the
                // base class gets onLoadDataFail in both cases.
                MyOrderEntity myOrderEntity = AbGsonUtil.json2Bean(responseString, MyOrderEntity.class);
                if(myOrderEntity.isOk()){
                    onLoadDataSuccess(myOrderEntity.data);
                } else {
                    onLoadDataFail();
                }
                // The raw response is logged after it has been handled, whatever the outcome.
                AbLog.il(responseString);
            }
        });
    }


    @Override
    protected int getContentViewLayoutId() {
        return R.layout.fragment_myorder;
    }

    @Override
    protected void initView(View view, @Nullable Bundle savedInstanceState) {
        // Reading the filter back from the arguments gives a fragment restored by the system,
        // whose field was never set, its filter before the pull-refresh setup runs.
        mOrderState = (Api.OrderState) getArguments().getSerializable("state");
        initPullRefreshAndLoadMore(view);
    }

    @Override
    protected void initData(View view, @Nullable Bundle savedInstanceState) {

    }


    /**
     * Returning true opts in to the event bus, which is what lets onEventComing receive events.
     */
    @Override
    protected boolean isBindEventBus() {
        return true;
    }

    @Override
    protected void onEventComing(EventCenter eventCenter) {
        // Only REFERSH_DATA is acted on; any other event code is ignored.
        if(eventCenter.getEventCode() == Api.REFERSH_DATA){
            mPtrClassicFrameLayout.autoRefresh();
        }
    }
}
