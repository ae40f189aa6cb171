/*
 * Shows the user's addresses in a pull-to-refresh list and lets them add, edit, delete or pick a
 * default address. loadData fills the list, and the adapter's row handlers call the delete and
 * set-default APIs. When a call succeeds, the list reloads. The static mMode decides what a
 * successful set-default does: in EDIT it refreshes the list, in SELECT it posts the chosen
 * address on EventBus and closes the screen. REFERSH_DATA events from other screens trigger a
 * reload as well.
 */
package jdb.washi.com.jdb.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.dream.library.eventbus.EventCenter;
import com.dream.library.utils.AbGsonUtil;
import com.dream.library.utils.OnClickEvent;
import com.dream.library.utils.annotation.annotation.event.OnClick;
import com.loopj.android.http.TextHttpResponseHandler;
import com.pacific.adapter.Adapter;
import com.pacific.adapter.AdapterHelper;

import cz.msebera.android.httpclient.Header;

import jdb.washi.com.jdb.APP;
import jdb.washi.com.jdb.R;
import jdb.washi.com.jdb.base.BaseListViewRefreshActivity;
import jdb.washi.com.jdb.entity.AddressListEntity;
import jdb.washi.com.jdb.entity.BaseEntity;
import jdb.washi.com.jdb.http.Api;

import org.greenrobot.eventbus.EventBus;

public class AddressListActivity extends BaseListViewRefreshActivity {

    /**
     * Static, so the mode is shared by every instance and survives between launches. It starts as
     * EDIT and is put back to EDIT in onDestroy.
     */
    public static Mode mMode;
    enum Mode {
        SELECT,
        EDIT
    }
    static {
        mMode = Mode.EDIT;
    }

    @OnClick({R.id.bt_add})
    void onclick(View v) {
        switch (v.getId()) {
            case R.id.bt_add:
                Bundle b = new Bundle();
                b.putInt(EditAddressActivity.TYPE, EditAddressActivity.ADD_ADDRESS);
                // The ADD_ADDRESS type is the only thing passed; no address is set on
                // EditAddressActivity.mAddress for this path.
                readyGo(EditAddressActivity.class, b);
                break;
        }
    }


    /**
     * Integer.MAX_VALUE means no row has been tapped since the last successful load, so rows show
     * the server's is_default flag.
     */
    private int layoutPosition = Integer.MAX_VALUE;

    @Override
    protected void initAdapter() {
        mAdapter = new Adapter<AddressListEntity.Address>(mContext,R.layout.item_address) {
            @Override
            protected void convert(final AdapterHelper helper, final AddressListEntity.Address item) {
                helper.setText(R.id.tv_name, item.name).setText(R.id.tv_address, item.province + item.city + item.area + item.address)
                        .setText(R.id.tv_phone, item.mobile);

                // is_default has to parse as an int, or parseInt throws; only the value 1 marks
                // the row as default.
                if (Integer.parseInt(item.is_default) == 1) {
                    helper.setChecked(R.id.im_protocol, true);
                } else {
                    helper.setChecked(R.id.im_protocol, false);
                }
                // After a tap, the tapped position overrides the server flags. For example, if row
                // 2 was tapped, only row 2 is checked and rows 0, 1 and 3 are cleared, even before
                // the server answers. This lasts until the next successful load resets the marker.
                if (layoutPosition != Integer.MAX_VALUE) {
                    if (helper.getPosition() == layoutPosition) {
                        helper.setChecked(R.id.im_protocol, true);
                    } else {
                        helper.setChecked(R.id.im_protocol, false);
                    }
                }

                helper.getItemView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is recorded before the request so the check mark moves at
                        // once. If the request fails, the marker stays as it is.
                        layoutPosition = helper.getPosition();
                        setDefauts(item);
                    }
                });

                helper.setOnClickListener(R.id.ll_edit, new OnClickEvent() {
                    @Override
                    public void singleClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putInt(EditAddressActivity.TYPE, EditAddressActivity.EDIT_ADDRESS);
                        // The address being edited is handed over through a static field on
                        // EditAddressActivity, not through the Bundle.
                        EditAddressActivity.mAddress = item;
                        readyGo(EditAddressActivity.class, bundle);
                    }
                });

                helper.setOnClickListener(R.id.ll_delete, new OnClickEvent() {
                    @Override
                    public void singleClick(View v) {
                        showProgressDialog();
                        Api.deleteAddress(APP.getToken(), item.id, new TextHttpResponseHandler() {
                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                hideProgressDialog();
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                                hideProgressDialog();
                                BaseEntity b = AbGsonUtil.json2Bean(responseString, BaseEntity.class);
                                if (b.isOk()) {
                                    showToast("删除成功");
                                    // A successful delete reloads the whole list instead of
                                    // removing the row locally. A failed request only hides the
                                    // dialog.
                                    refreshData();
                                } else {
                                    showToast("删除失败");
                                }
                            }
                        });
                    }
                });
            }
        };
    }

    @Override
    protected void loadData() {
        Api.getMyAddressList(APP.getToken(), new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                onLoadDataFail();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                AddressListEntity addressListEntity = AbGsonUtil.json2Bean(responseString, AddressListEntity.class);
                if (addressListEntity.isOk()) {
                    // The tap marker is cleared before the new data is bound, so fresh rows go
                    // back to the server's is_default values.
                    layoutPosition = Integer.MAX_VALUE;
                    onLoadDataSuccess(addressListEntity.data);
                } else {
                    onLoadDataFail();
                }
            }
        });
    }


    private void setDefauts(final AddressListEntity.Address address) {
        showProgressDialog();
        Api.setDefAddress(APP.getToken(), address.id, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                hideProgressDialog();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                hideProgressDialog();
                BaseEntity b = AbGsonUtil.json2Bean(responseString, BaseEntity.class);
                if (b.isOk()) {
                    // In EDIT mode the list refreshes to show the new default. In SELECT mode the
                    // address is posted under SELECT_BANK_OR_ADDRESS and the screen closes. A
                    // network failure only hides the dialog.
                    if (mMode == Mode.EDIT) {
                        mPtrClassicFrameLayout.autoRefresh();
                        showToast("设置成功");
                    } else if (mMode == Mode.SELECT) {
                        //选中
                        EventBus.getDefault().post(new EventCenter(Api.SELECT_BANK_OR_ADDRESS,address));
                        finish();
                    }
                } else {
                    showToast(b.msg);
                }
            }
        });
    }


    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_address_list;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setVisibleLeft(true);
        setTopTitle("管理收货地址");
        initPullRefreshAndLoadMore();
        mLoadMoreListView.setDivider(null);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected boolean isBindEventBus() {
        return true;
    }

    @Override
    protected void onEventComing(EventCenter eventCenter) {
        // REFERSH_DATA is the event that ApplyRefundActivity and BankCardEditActivity post after a
        // successful save. Both the refresh animation and refreshData are started here.
        if (eventCenter.getEventCode() == Api.REFERSH_DATA) {
            mPtrClassicFrameLayout.autoRefresh();
            refreshData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resetting to EDIT means a later launch that does not set SELECT behaves as a plain
        // management screen.
        mMode = Mode.EDIT;
    }
}
