/*
 * Shows the shopping-cart list and lets the user switch between a buy mode and an edit mode with
 * the header button. Each cart row keeps two independent selection flags, one per mode. The footer
 * total and the checkout count are recomputed from the buy flags whenever a flag or quantity
 * changes. Selected rows are sent to the server as a comma-joined id list, either to create an
 * order or to delete items. List loading runs through a small state machine, mState, which lets
 * one request run at a time and resets to STATE_NONE when each request ends.
 */
package jdb.washi.com.jdb.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dream.library.eventbus.EventCenter;
import com.dream.library.utils.AbGsonUtil;
import com.dream.library.utils.AbLog;
import com.dream.library.utils.AbToastUtils;
import com.dream.library.utils.OnClickEvent;
import com.dream.library.utils.annotation.annotation.ViewInject;
import com.dream.library.utils.annotation.annotation.event.OnClick;
import com.loopj.android.http.TextHttpResponseHandler;
import com.pacific.adapter.Adapter;
import com.pacific.adapter.AdapterHelper;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.util.TextUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import jdb.washi.com.jdb.APP;
import jdb.washi.com.jdb.R;
import jdb.washi.com.jdb.base.BaseListViewPullRefreshFragment;
import jdb.washi.com.jdb.entity.BaseEntity;
import jdb.washi.com.jdb.entity.OrderEntity;
import jdb.washi.com.jdb.entity.ShopCartEntity;
import jdb.washi.com.jdb.entity.ShopCartEntity.ShopCart;
import jdb.washi.com.jdb.http.Api;
import jdb.washi.com.jdb.ui.activity.GoodsDescActivity;
import jdb.washi.com.jdb.ui.activity.MainActivity;
import jdb.washi.com.jdb.ui.activity.OrderDeatilConfirmActivity;

import org.greenrobot.eventbus.EventBus;

public class ShopCartFragment extends BaseListViewPullRefreshFragment<ShopCart> {

    /**
     * BUY shows the total and checkout footer; EDIT shows the delete footer. Each mode reads and
     * writes its own flag on every row.
     */
    public enum EditType {
        BUY, EDIT
    }

    /**
     * Current mode. The item click handler, setAllSelect and convert read it to decide which row
     * flag to use.
     */
    private EditType mEditType = EditType.BUY;

    @ViewInject(R.id.tv_right)
    TextView tv_right;
    @ViewInject(R.id.cb_total_protocol)
    CheckBox cb_total_protocol;
    @ViewInject(R.id.cb_total_delete_protocol)
    CheckBox cb_total_delete_protocol;
    @ViewInject(R.id.fl_cart_edit)
    View fl_cart_edit;
    @ViewInject(R.id.ll_cart_total)
    View ll_cart_total;
    @ViewInject(R.id.ll_cart_delete)
    View ll_cart_delete;
    @ViewInject(R.id.tv_total_price)
    TextView tv_total_price;
    @ViewInject(R.id.bt_cart_buy)
    Button bt_cart_buy;

    /**
     * Single click handler for the header toggle, the two select-all rows and the two action
     * buttons, bound through the annotation.
     */
    @OnClick({R.id.tv_right, R.id.rl_total_delete_protocol, R.id.bt_cart_delete, R.id.rl_total_protocol, R.id.bt_cart_buy})
    void onclick(View v) {
        switch (v.getId()) {

            case R.id.tv_right:
                // Flips between the two modes. setEditState also stores the new mode and rebinds
                // rows, so each checkbox shows the flag of the new mode.
                if (mEditType == EditType.BUY) {
                    setEditState(EditType.EDIT);
                    mEditType = EditType.EDIT;
                } else if (mEditType == EditType.EDIT) {
                    setEditState(EditType.BUY);
                    mEditType = EditType.BUY;
                }
                break;
            case R.id.rl_total_delete_protocol:
                // setAllSelect runs before the checkbox flips, because it reads the old state. If
                // the box is unchecked, every row is selected, and then the box becomes checked.
                setAllSelect();
                cb_total_delete_protocol.setChecked(!cb_total_delete_protocol.isChecked());
                break;
            case R.id.bt_cart_delete:
                deletedCart();
                break;

            case R.id.rl_total_protocol:
                setAllSelect();
                cb_total_protocol.setChecked(!cb_total_protocol.isChecked());
                break;
            case R.id.bt_cart_buy:
                cartOrderNow();
                break;
            default:
                break;
        }
    }

    /**
     * Sets the active mode's flag on every row to the opposite of the select-all checkbox's
     * current state. The total is recalculated even when the list is empty, so the footer then
     * shows zero.
     */
    private void setAllSelect() {

        // Skips the loop and the rebind when the adapter holds no rows.
        if (mAdapter.getAll() != null && mAdapter.getSize() != 0) {
            for (int i = 0; i < mAdapter.getSize(); i++) {
                if (mEditType == EditType.BUY) {
                    if (!cb_total_protocol.isChecked()) {
                        mAdapter.get(i).isBuySelect = true;
                    } else {
                        mAdapter.get(i).isBuySelect = false;
                    }
                } else if (mEditType == EditType.EDIT) {
                    if (!cb_total_delete_protocol.isChecked()) {
                        mAdapter.get(i).isEidtSelect = true;
                    } else {
                        mAdapter.get(i).isEidtSelect = false;
                    }
                }

            }
            mAdapter.notifyDataSetChanged();
        }
        calculTotalPrice();
    }

    /**
     * Builds the ids of the rows selected for buying and asks the server to create an order from
     * them.
     */
    private void cartOrderNow() {
        ArrayList<ShopCart> data = mAdapter.getAll();
        if (data == null || data.size() == 0) {
            return;
        }
        StringBuffer buffer = new StringBuffer();
        for (ShopCart cart : data) {
            if (cart.isBuySelect) {
                buffer.append(cart.cart_id).append(",");
            }
        }
        // Drops the trailing comma, so ids 3 and 7 become "3,7" rather than "3,7,".
        if (buffer.length() > 0) {
            buffer.deleteCharAt(buffer.length() - 1);
        }
        // The buffer is empty only when no row was selected, so the request is not sent and the
        // user is prompted to choose items.
        if (TextUtils.isEmpty(buffer.toString())) {
            showToast("请选需要购买的商品");
            return;
        }
        showProgressDialog();
        Api.cartOrderNow(APP.getToken(), buffer.toString(), new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                hideProgressDialog();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                hideProgressDialog();
                AbLog.il(responseString);
                OrderEntity orderEntity = AbGsonUtil.json2Bean(responseString, OrderEntity.class);
                if (orderEntity.isOk()) {
                    // After a successful order, the list returns to buy mode and reloads so the
                    // cart matches the server.
                    setEditState(EditType.BUY);
                    refreshData();

                    // The parsed order reaches the confirmation screen through a static field,
                    // which is set before the screen is opened.
                    OrderDeatilConfirmActivity.mOrderEntity = orderEntity;
                    readyGo(OrderDeatilConfirmActivity.class);
                } else {
                    showToast(orderEntity.msg);
                }
            }
        });
    }

    /**
     * Same id-joining as checkout, but it uses the edit flags and calls the delete endpoint.
     */
    private void deletedCart() {
        ArrayList<ShopCart> data = mAdapter.getAll();
        if (data == null || data.size() == 0) {
            return;
        }
        StringBuffer buffer = new StringBuffer();
        for (ShopCart cart : data) {
            if (cart.isEidtSelect) {
                buffer.append(cart.cart_id).append(",");
            }
        }
        if (buffer.length() > 0) {
            buffer.deleteCharAt(buffer.length() - 1);
        }

        if (TextUtils.isEmpty(buffer.toString())) {
            showToast("请选需要删除的商品");
            return;
        }

        showProgressDialog();
        Api.deleteCart(APP.getToken(), buffer.toString(), new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                hideProgressDialog();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                hideProgressDialog();
                BaseEntity b = AbGsonUtil.json2Bean(responseString, BaseEntity.class);
                if (b.isOk()) {
                    setEditState(EditType.BUY);
                    // Starts the pull-to-refresh control so the deleted rows disappear after
                    // reload. When the server does not report success, nothing changes on screen.
                    mPtrClassicFrameLayout.autoRefresh();
                }
            }
        });
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.fragment_shopcart;
    }

    @Override
    protected void initView(View view, @Nullable Bundle savedInstanceState) {
        // Starts in buy mode. mAdapter may still be null here, which setEditState allows for.
        setEditState(EditType.BUY);
        // With the page size at the maximum int, every response is smaller than a page. Each
        // refresh therefore turns load-more off, and the whole cart arrives in one request.
        mPageSize = Integer.MAX_VALUE;

    }

    @Override
    protected void initData(View view, @Nullable Bundle savedInstanceState) {
        initPullRefreshAndLoadMore(view);
    }

    @Override
    protected void initAdapter() {
        // Binds each cart row: image, title, attributes, price, quantity, the selection checkbox,
        // the quantity buttons and a click that opens the goods page.
        mAdapter = new Adapter<ShopCartEntity.ShopCart>(mContext,
                R.layout.item_shopcart) {
            @Override
            protected void convert(final AdapterHelper helper,
                                   final ShopCartEntity.ShopCart item) {
                showImageByGlideVertical(item.img_url, (ImageView) helper.getView(R.id.im));
                helper.setText(R.id.tv_title, item.title)
                        .setText(R.id.tv_type, item.goods_attr)
                        .setText(R.id.tv_goodsprice, "¥" + item.price)
                        .setText(R.id.tv_count, "" + item.goods_num);
                // Row checkbox click. It toggles the active mode's flag for this row and clears
                // that mode's select-all box, since the rows may no longer all be selected.
                helper.setOnClickListener(R.id.ll_cb, new OnClickEvent() {
                    @Override
                    public void singleClick(View v) {
                        if (mEditType == EditType.EDIT) {
                            cb_total_delete_protocol.setChecked(false);
                            mAdapter.getAll()
                                    .get(helper.getPosition()).isEidtSelect = !item.isEidtSelect;

                        } else if (mEditType == EditType.BUY) {
                            cb_total_protocol.setChecked(false);
                            mAdapter.getAll()
                                    .get(helper.getPosition()).isBuySelect = !item.isBuySelect;
                        }

                        // Flips the visible checkbox immediately. The rebind that follows sets it
                        // again from the row flag.
                        helper.setChecked(R.id.im_protocol, !((CheckBox) helper.getView(R.id.im_protocol)).isChecked());
                        mAdapter.notifyDataSetChanged();
                        calculTotalPrice();
                    }
                });
                helper.setOnClickListener(R.id.im_add, new OnClickEvent() {
                    @Override
                    public void singleClick(View v) {
                        showProgressDialog();
                        // The next quantity is read from the count shown on screen, not from the
                        // row object, then increased by one for the request.
                        int count = Integer.parseInt(((TextView) helper.getView(R.id.tv_count)).getText().toString()
                                .trim());
                        count += 1;
                        Api.changeCartNum(APP.getToken(), item.cart_id, count, new TextHttpResponseHandler() {
                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                hideProgressDialog();
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                                hideProgressDialog();
                                BaseEntity b = AbGsonUtil.json2Bean(responseString, BaseEntity.class);
                                if (b.isOk()) {
                                    // On success the shown count is read again and increased by
                                    // one, and goods_num on the row is also increased, so the
                                    // total uses the new quantity.
                                    int count = Integer.parseInt(((TextView) helper.getView(R.id.tv_count)).getText().toString()
                                            .trim());
                                    count += 1;
                                    helper.setText(R.id.tv_count, "" + count);
                                    mAdapter.get(helper.getPosition()).goods_num += 1;
                                    calculTotalPrice();
                                }
                            }
                        });

                    }
                });
                helper.setOnClickListener(R.id.im_reduce, new OnClickEvent() {
                    @Override
                    public void singleClick(View v) {
                        showProgressDialog();
                        int count = Integer.parseInt(((TextView) helper.getView(R.id.tv_count)).getText().toString()
                                .trim());
                        count -= 1;
                        // A quantity of 1 is the floor. Going to 0 hides the dialog and sends
                        // nothing, so removing an item is left to edit mode.
                        if (count == 0) {
                            hideProgressDialog();
                            return;
                        }
                        Api.changeCartNum(APP.getToken(), item.cart_id, count, new TextHttpResponseHandler() {
                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                hideProgressDialog();
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                                hideProgressDialog();
                                BaseEntity b = AbGsonUtil.json2Bean(responseString, BaseEntity.class);
                                if (b.isOk()) {
                                    int count = Integer.parseInt(((TextView) helper.getView(R.id.tv_count)).getText().toString()
                                            .trim());
                                    // Mirrors the add path: the shown count and goods_num both
                                    // drop by one once the server accepts the change.
                                    count -= 1;
                                    helper.setText(R.id.tv_count, "" + count);
                                    mAdapter.get(helper.getPosition()).goods_num -= 1;
                                    calculTotalPrice();
                                }
                            }
                        });

                    }
                });

                // Tapping anywhere else on the row opens the goods detail screen, passing the
                // goods id under the key "id".
                helper.getItemView().setOnClickListener(new OnClickEvent() {
                    @Override
                    public void singleClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("id", item.goods_id);
                        readyGo(GoodsDescActivity.class,bundle);
                    }
                });

                // Shows the flag that belongs to the current mode, so switching modes changes
                // every checkbox without touching the stored flags.
                if (mEditType == EditType.BUY) {
                    helper.setChecked(R.id.im_protocol, item.isBuySelect);
                } else if (mEditType == EditType.EDIT) {
                    helper.setChecked(R.id.im_protocol, item.isEidtSelect);
                }


            }
        };
    }

    @Override
    protected void loadData() {
        hideProgressDialog();
        // Fetches the whole cart. The result is routed by mState to the refresh or load-more
        // handlers.
        Api.getCartList(APP.getToken(), new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                onLoadDataFail();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                ShopCartEntity shopCartEntity = AbGsonUtil.json2Bean(responseString, ShopCartEntity.class);
                if (shopCartEntity.isOk()) {

                    // A null data list means an empty cart. The empty view offers a button that
                    // switches the main activity to another tab, and the edit footer is hidden.
                    if (shopCartEntity.data == null) {
                        if (mEmptyViewHelperController != null) {
                            mEmptyViewHelperController
                                    .showCartEmpty("购物车空空如也~", new OnClickEvent() {
                                        @Override
                                        public void singleClick(View v) {
                                            ((MainActivity) getActivity())
                                                    .mRbGroup.check(R.id.rb_type);
                                        }
                                    });
                        }
                        fl_cart_edit.setVisibility(View.GONE);
                    } else {
                        fl_cart_edit.setVisibility(View.VISIBLE);
                    }

                    // Only refreshes publish the cart size on the event bus, with 0 for an empty
                    // cart, so other screens can show the count.
                    if (mState == STATE_REFRESH) {
                        if (shopCartEntity.data == null) {
                            EventBus.getDefault().post(new EventCenter<Integer>(Api.SHOP_CART_COUNT, 0));
                        } else {
                            EventBus.getDefault().post(new EventCenter<Integer>(Api.SHOP_CART_COUNT, shopCartEntity.data.size()));
                        }

                        //刷新， 保持状态
                        ArrayList<ShopCartEntity.ShopCart> all = mAdapter.getAll();
                        // Copies both selection flags from old rows to new rows that share a
                        // cart_id. A reload therefore keeps what the user had ticked, and rows
                        // that are new start unselected.
                        if (all != null && all.size() != 0 && shopCartEntity.data != null && shopCartEntity.data.size() != 0) {
                            for (ShopCartEntity.ShopCart cart : all) {
                                for (int i = 0; i < shopCartEntity.data.size(); i++) {
                                    if (cart.cart_id.equals(shopCartEntity.data.get(i).cart_id)) {
                                        shopCartEntity.data.get(i).isEidtSelect = cart.isEidtSelect;
                                        shopCartEntity.data.get(i).isBuySelect = cart.isBuySelect;
                                    }
                                }
                            }
                        }

                    }


                    // The list is replaced before the total is recomputed, because
                    // calculTotalPrice reads the adapter's rows.
                    onLoadDataSuccess(shopCartEntity.data);
                    calculTotalPrice();
                } else {
                    onLoadDataFail();
                }
            }
        });
    }

    /**
     * Starts a reload from the first page only when nothing is loading. A call made while a
     * request is running is ignored, since mState is not STATE_NONE.
     */
    @Override
    public void refreshData() {
        if (mState == STATE_NONE) {
            mState = STATE_REFRESH;
            mPage = 0;
            loadData();
        }
    }

    /**
     * Advances the page and loads more under the same one-request-at-a-time guard.
     */
    private void loadMoreData() {
        if (mState == STATE_NONE) {
            mState = STATE_LOADMORE;
            mPage++;
            loadData();
        }
    }

    /**
     * Routes a failed request by the state that started it, then frees the state so the next load
     * can begin.
     */
    @Override
    protected void onLoadDataFail() {
        switch (mState) {
            case STATE_REFRESH:
                refreshDataFail();
                break;
            case STATE_LOADMORE:
                loadMordDataFail();
                break;
        }
        mState = STATE_NONE;
    }

    /**
     * Success counterpart of onLoadDataFail. mState must still hold the request kind here, so it
     * is reset only after the switch.
     */
    @Override
    protected void onLoadDataSuccess(List data) {
        switch (mState) {
            case STATE_REFRESH:
                refreshDataSuccess(data);
                break;
            case STATE_LOADMORE:
                loadMordDataSuccess(data);
                break;
        }
        mState = STATE_NONE;
    }

    /**
     * A non-empty result replaces the rows and shows the edit button and footer. An empty or null
     * result clears the adapter, hides them and shows the empty-cart view.
     */
    private void refreshDataSuccess(List data) {
        mPtrClassicFrameLayout.refreshComplete();
        if (data != null && data.size() > 0) {
            // Because mPageSize is the maximum int, this branch turns load-more off for any list
            // size.
            if (data.size() < mPageSize) {
                mLoadMoreListView.setCanLoadMore(false);
            } else {
                mLoadMoreListView.setCanLoadMore(true);
            }
            mAdapter.replaceAll(data);
            showData();
            tv_right.setVisibility(View.VISIBLE);
            fl_cart_edit.setVisibility(View.VISIBLE);
        } else {
            tv_right.setVisibility(View.INVISIBLE);
            fl_cart_edit.setVisibility(View.GONE);
            mAdapter.clear();
            if (mEmptyViewHelperController != null) {
                mEmptyViewHelperController.showCartEmpty("购物车空空如也~", new OnClickEvent() {
                    @Override
                    public void singleClick(View v) {
                        ((MainActivity) getActivity()).mRbGroup.check(R.id.rb_type);
                    }
                });
            }

        }


    }

    /**
     * Appends rows from a further page. An empty page turns load-more off.
     */
    private void loadMordDataSuccess(List data) {
        mLoadMoreListView.onLoadMoreComplete();
        if (data != null && data.size() > 0) {
            if (data.size() < mPageSize) {
                mLoadMoreListView.setCanLoadMore(false);
            } else {
                mLoadMoreListView.setCanLoadMore(true);
            }
            mAdapter.addAll(data);
        } else {
            mLoadMoreListView.setCanLoadMore(false);
        }
    }

    /**
     * Stops the refresh indicator and shows a network-error view whose retry reloads from the
     * first page.
     */
    private void refreshDataFail() {
        mPtrClassicFrameLayout.refreshComplete();
        showNetworkError(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                refreshData();
            }
        });
    }

    private void loadMordDataFail() {
        mLoadMoreListView.onLoadMoreComplete();
        AbToastUtils.show("服务器异常，请稍候再试");
    }

    /**
     * Switches the header label and the two footers for the given mode, stores the mode and
     * rebinds the rows so checkboxes follow it.
     */
    private void setEditState(EditType type) {
        if (type == EditType.EDIT) {
            tv_right.setText("完成");
            ll_cart_delete.setVisibility(View.VISIBLE);
            ll_cart_total.setVisibility(View.GONE);
        } else if (type == EditType.BUY) {
            tv_right.setText("编辑");
            ll_cart_delete.setVisibility(View.GONE);
            ll_cart_total.setVisibility(View.VISIBLE);
        }
        mEditType = type;
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Adds price times goods_num over rows selected for buying, and counts their units for the
     * checkout button. Example: one row at 12.50 with 2 units and one at 3.00 with 1 unit give
     * 28.00, shown as "¥ 28.0", with a count of 3.
     */
    private void calculTotalPrice() {
        BigDecimal totalPrice = new BigDecimal("0.00");
        int count = 0;
        ArrayList<ShopCartEntity.ShopCart> all = mAdapter.getAll();
        if (all != null && all.size() != 0) {
            for (ShopCartEntity.ShopCart cart : all) {
                if (cart.isBuySelect) {
                    // The price goes through BigDecimal so that cent amounts add up exactly before
                    // they are converted for display.
                    BigDecimal bigDecimalCartPirce = new BigDecimal(cart.price);
                    BigDecimal singlePrice = bigDecimalCartPirce.multiply(new BigDecimal(cart.goods_num));
                    totalPrice = totalPrice.add(singlePrice);
                    count += cart.goods_num;
                }
            }
        }
        // doubleValue drops trailing zeros, so a total of 28.00 shows as 28.0.
        tv_total_price.setText("¥ " + totalPrice.doubleValue());
        bt_cart_buy.setText("结算（" + count + "）");
    }

    @Override
    protected boolean isBindEventBus() {
        return true;
    }

    @Override
    protected void onEventComing(EventCenter eventCenter) {
        if (eventCenter.getEventCode() == Api.REFERSH_DATA) {
            mPtrClassicFrameLayout.autoRefresh();
            refreshData();
        }
    }
}
