/*
 * Shows the signed-in user's bank cards in a RecyclerView and lets each row be deleted, edited or
 * made the default. initData fetches the list with the user token and fills mAdapter, whose
 * convert binds each row and wires its three click handlers. Tapping a row stores its position in
 * layoutPosition, ticks it at once and calls setDefauts. The server's reply either reloads the
 * list (EDIT mode) or posts the chosen card on EventBus and closes the screen (SELECT mode). A
 * REFERSH_DATA event reloads the list, and adding a card first requires an ID card number on the
 * user profile.
 */
package jdb.washi.com.jdb.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dream.library.eventbus.EventCenter;
import com.dream.library.utils.AbGsonUtil;
import com.dream.library.utils.ToastUtils;
import com.dream.library.utils.annotation.annotation.ViewInject;
import com.dream.library.utils.annotation.annotation.event.OnClick;
import com.loopj.android.http.TextHttpResponseHandler;
import com.pacific.adapter.RecyclerAdapter;
import com.pacific.adapter.RecyclerAdapterHelper;

import cz.msebera.android.httpclient.util.TextUtils;

import jdb.washi.com.jdb.APP;
import jdb.washi.com.jdb.R;
import jdb.washi.com.jdb.base.BaseActivity;
import jdb.washi.com.jdb.entity.BankCartListEntity;
import jdb.washi.com.jdb.entity.BaseEntity;
import jdb.washi.com.jdb.entity.UserInfoEntity;
import jdb.washi.com.jdb.http.Api;

import org.greenrobot.eventbus.EventBus;

/**
 * 功能描述：我的银行卡
 */
public class BankCardListActivity extends BaseActivity {

    @ViewInject(R.id.mRecyclerView)
    RecyclerView mRecyclerView;
    @ViewInject(R.id.tv_empty)
    TextView tv_empty;

    /**
     * Decides what a successful set-default does: EDIT reloads the list, SELECT hands the card
     * back and closes the screen.
     */
    enum Mode {
        SELECT, EDIT
    }

    /**
     * Static, so the mode outlives any one instance of this screen and stays as set until
     * reassigned; it starts as EDIT.
     */
    public static Mode mMode = Mode.EDIT;
    /**
     * Position of the row the user last tapped; Integer.MAX_VALUE means none, so only the server's
     * is_default flag drives the checkboxes. It is reset to this sentinel after a delete or a
     * failed set-default.
     */
    private int layoutPosition = Integer.MAX_VALUE;
    private RecyclerAdapter mAdapter = new RecyclerAdapter<BankCartListEntity.BankCart>(APP.getInstance(), R.layout.item_bank) {
        @Override
        protected void convert(RecyclerAdapterHelper helper, BankCartListEntity.BankCart item) {
            helper.setText(R.id.tv_bankname, item.bankname)
                    .setText(R.id.tv_num, item.card_num);
            // is_default is parsed as an integer, and 1 marks the default card, which gets the
            // label and a ticked box.
            if (Integer.parseInt(item.is_default) == 1) {
                helper.setVisible(R.id.tv_deft, View.VISIBLE);
                helper.setChecked(R.id.cb_check, true);
            } else {
                helper.setChecked(R.id.cb_check, false);
                helper.setVisible(R.id.tv_deft, View.GONE);
            }
            // A tapped row overrides the server flags: with layoutPosition 2, only the row at
            // position 2 is ticked, even while another card still has is_default 1.
            if (layoutPosition != Integer.MAX_VALUE) {
                if (helper.getLayoutPosition() == layoutPosition) {
                    helper.setChecked(R.id.cb_check, true);
                } else {
                    helper.setChecked(R.id.cb_check, false);
                }
            }
            helper.setOnClickListener(R.id.bt_delete, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showProgressDialog();
                    // A delete needs only the card id, so the other card fields are passed as null
                    // and the default flag as 0.
                    Api.editBankCard(APP.getToken(), Api.BANK_TYPE.DELETE, item.id, null, null, null, null, null, null, 0, new TextHttpResponseHandler() {
                        @Override
                        public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, String responseString, Throwable throwable) {
                            hideProgressDialog();
                        }

                        @Override
                        public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, String responseString) {
                            hideProgressDialog();
                            BaseEntity b = AbGsonUtil.json2Bean(responseString, BaseEntity.class);
                            if (b.isOk()) {
                                showToast("删除成功");
                                // The selection is cleared first, so a stored position cannot
                                // point at a row that shifts after the removal.
                                layoutPosition = Integer.MAX_VALUE;
                                // The position is read when the reply arrives, not when the button
                                // was pressed.
                                mAdapter.removeAt(helper.getLayoutPosition());
                                mRecyclerView.refreshDrawableState();
                            }
                        }
                    });
                }
            });
            helper.getItemView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This runs inside the adapter, so notifyDataSetChanged redraws every row, and
                    // the first call ticks the tapped row before the server answers.
                    layoutPosition = helper.getLayoutPosition();
                    notifyDataSetChanged();
                    setDefauts(item);
                    notifyDataSetChanged();
                }
            });

            helper.setOnClickListener(R.id.bt_edit, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putInt(BankCardEditActivity.TYPE, BankCardEditActivity.EDIT_BANK);
                    // The card reaches the edit screen through a static field rather than the
                    // Bundle, so it must be set before readyGo.
                    BankCardEditActivity.mBankCart = item;
                    readyGo(BankCardEditActivity.class,bundle);
                }
            });
        }
    };


    @OnClick({R.id.bt_publish})
    void onclick(View v) {
        switch (v.getId()) {
            case R.id.bt_publish:
                // A card can be added only once the profile holds an ID card number; otherwise the
                // user is sent to identity verification.
                if (TextUtils.isEmpty(APP.getUserInfo().data.idcard)) {
                    ToastUtils.show(mContext, "请进行实名认证");
                    readyGo(ShengfenActivity.class);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putInt(BankCardEditActivity.TYPE, BankCardEditActivity.ADD_BANK);
                    readyGo(BankCardEditActivity.class,bundle);
                }
                break;

        }
    }


    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_mybank;
    }

    @Override
    protected void initView(final Bundle savedInstanceState) {
        setTopTitle("银行卡");
        setVisibleLeft(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void initData(final Bundle savedInstanceState) {
        showProgressDialog();
        Api.getBankList(APP.getToken(), new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, String responseString, Throwable throwable) {
                hideProgressDialog();
            }

            @Override
            public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, String responseString) {
                hideProgressDialog();
                BankCartListEntity bankCartListEntity = AbGsonUtil.json2Bean(responseString, BankCartListEntity.class);
                // A null or empty list shows the empty-state text and hides the RecyclerView. The
                // adapter is cleared and refilled only when cards come back.
                if (bankCartListEntity.isOk()) {
                    if (bankCartListEntity.data != null && bankCartListEntity.data.size() > 0) {
                        tv_empty.setVisibility(View.GONE);
                        mRecyclerView.setVisibility(View.VISIBLE);
                        mAdapter.clear();
                        mAdapter.addAll(bankCartListEntity.data);
                    } else {
                        tv_empty.setVisibility(View.VISIBLE);
                        mRecyclerView.setVisibility(View.GONE);
                    }
                } else {
                    showToast(bankCartListEntity.msg);
                }
            }
        });
    }


    /**
     * Sends an EDIT request that resends every stored field of the card with the default flag set
     * to 1.
     */
    private void setDefauts(final BankCartListEntity.BankCart bankCart) {
        showProgressDialog();
        Api.editBankCard(APP.getToken(), Api.BANK_TYPE.EDIT, bankCart.id,
                bankCart.idcard, bankCart.cardholder,
                bankCart.card_no, bankCart.mobile,
                bankCart.bankname, bankCart.subbranch, 1,
                new TextHttpResponseHandler() {
                    @Override

                    public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, String responseString, Throwable throwable) {
                        hideProgressDialog();
                        // On failure, the tick shown by the row click is undone by clearing the
                        // selection and redrawing.
                        layoutPosition = Integer.MAX_VALUE;
                        mAdapter.notifyDataSetChanged();
                        showToast("网络错误");
                    }

                    @Override
                    public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, String responseString) {
                        hideProgressDialog();

                        BaseEntity b = AbGsonUtil.json2Bean(responseString, BaseEntity.class);
                        if (b.isOk()) {
                            // In EDIT mode the list is reloaded, so the server's is_default flags
                            // show the new default.
                            if (mMode == Mode.EDIT) {
                                initData(null);
                                showToast("设置成功");
                            } else if (mMode == Mode.SELECT) {
                                // In SELECT mode the chosen card is posted as a
                                // SELECT_BANK_OR_ADDRESS event and the screen closes.
                                EventBus.getDefault().post(new EventCenter(Api.SELECT_BANK_OR_ADDRESS, bankCart));
                                finish();
                            }
                        } else {
                            showToast(b.msg);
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
        // Only a REFERSH_DATA event reloads the list, so any screen that posts it makes this list
        // refresh.
        if (eventCenter.getEventCode() == Api.REFERSH_DATA) {
            initData(null);
        }
    }
}
