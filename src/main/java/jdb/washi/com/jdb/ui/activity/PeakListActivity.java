/*
 * Shows a paged, pull-to-refresh list of red packets and lets the user open one. initAdapter
 * builds an adapter that places rows alternately on the left and the right, and wires each row's
 * click to Api.checkRedAccess. The result of that check goes to showRedPacket, which opens either
 * a detail screen or a LuckeyDialog sized to the screen. loadData fetches the page in mPage from
 * Api.getRedList and hands the list to the base class. An EventBus event with code
 * Api.REFERSH_DATA triggers refreshData.
 */
package jdb.washi.com.jdb.ui.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.dream.library.eventbus.EventCenter;
import com.dream.library.utils.AbDateUtils;
import com.dream.library.utils.AbGsonUtil;
import com.dream.library.utils.AbLog;
import com.dream.library.utils.OnClickEvent;
import com.loopj.android.http.TextHttpResponseHandler;
import com.makeramen.roundedimageview.RoundedImageView;
import com.pacific.adapter.RecyclerAdapter;
import com.pacific.adapter.RecyclerAdapterHelper;

import cz.msebera.android.httpclient.Header;

import jdb.washi.com.jdb.APP;
import jdb.washi.com.jdb.R;
import jdb.washi.com.jdb.base.BaseRecyclerViewRefreshActivity;
import jdb.washi.com.jdb.entity.CheckPeakEntity;
import jdb.washi.com.jdb.entity.PeakListEntity;
import jdb.washi.com.jdb.http.Api;
import jdb.washi.com.jdb.ui.view.GradientDrawableFactory;
import jdb.washi.com.jdb.ui.view.LuckeyDialog;

public class PeakListActivity extends BaseRecyclerViewRefreshActivity {

    @Override
    protected void initAdapter() {
        // The single layout item_peaker holds both a left and a right bubble; convert uses one of
        // them per row and hides the other.
        mAdapter = new RecyclerAdapter<PeakListEntity.PeakList>(mContext, new int[]{R.layout.item_peaker}) {
            @Override
            protected void convert(RecyclerAdapterHelper helper, final PeakListEntity.PeakList item) {
                // Even adapter positions (0, 2, 4...) use the left-side views and odd positions
                // use the right-side views, which gives the alternating layout. Both branches set
                // the visibility of both bubbles, because rows are recycled and would otherwise
                // keep the previous row's state.
                if (helper.getAdapterPosition() % 2 == 0) {
                    RelativeLayout mRelativeLayout = (RelativeLayout) helper.getView(R.id.bri_bg_left);
                    // A row whose accepters is 0 gets an orange gradient (#f89b46); any other
                    // count gets red (#E53740).
                    if (item.accepters == 0) {
                        mRelativeLayout.setBackgroundDrawable(GradientDrawableFactory.getGradientDrawable("#f89b46"));
                    } else {
                        mRelativeLayout.setBackgroundDrawable(GradientDrawableFactory.getGradientDrawable("#E53740"));
                    }
                    showImageByGlideVertical(item.image, (RoundedImageView) helper.getView(R.id.im_left));
                    helper.setVisible(R.id.peak_right, View.GONE);
                    helper.setVisible(R.id.peak_left, View.VISIBLE);
                    // crdate is in seconds. Multiplying by the long literal 1000l turns it into
                    // milliseconds in long arithmetic, so 1500000000 becomes 1500000000000 without
                    // int overflow.
                    helper.setText(R.id.tv_bri_mess_left, item.remark)
                            .setText(R.id.tv_bri_name_left, "来自" + item.username)
                            .setText(R.id.tv_time_left, AbDateUtils.friendlyTime(item.crdate * 1000l));
                    // An icon is set only for have_got 0 or 1; any other value leaves whatever
                    // background the recycled view last had.
                    if (item.have_got == 0) {
                        helper.setBackgroundRes(R.id.im_qiang, R.drawable.ic_hongbao);
                    } else if (item.have_got == 1) {
                        helper.setBackgroundRes(R.id.im_qiang, R.drawable.ic_hongbao_no);
                    }
                } else {
                    RelativeLayout mRelativeLayout = (RelativeLayout) helper.getView(R.id.bri_bg);
                    if (item.accepters == 0) {
                        mRelativeLayout.setBackgroundDrawable(GradientDrawableFactory.getGradientDrawable("#f89b46"));
                    } else {
                        mRelativeLayout.setBackgroundDrawable(GradientDrawableFactory.getGradientDrawable("#E53740"));
                    }
                    showImageByGlideVertical(item.image, (RoundedImageView) helper.getView(R.id.im));
                    helper.setVisible(R.id.peak_right, View.VISIBLE);
                    helper.setVisible(R.id.peak_left, View.GONE);
                    helper.setText(R.id.tv_bri_mess, item.remark)
                            .setText(R.id.tv_bri_name, "来自" + item.username)
                            .setText(R.id.tv_time, AbDateUtils.friendlyTime(item.crdate * 1000l));
                    if (item.have_got == 0) {
                        helper.setBackgroundRes(R.id.im_qiang_left, R.drawable.ic_hongbao);
                    } else if (item.have_got == 1) {
                        helper.setBackgroundRes(R.id.im_qiang_left, R.drawable.ic_hongbao_no);
                    }
                }
                // The whole row is the click target. Because item is final, the asynchronous
                // callback below works on this row's data.
                helper.getItemView().setOnClickListener(new OnClickEvent() {
                    @Override
                    public void singleClick(View v) {
                        // The progress dialog is hidden in both the failure and the success
                        // callback, so each outcome of the request closes it.
                        showProgressDialog();
                        Api.checkRedAccess(APP.getToken(), item.id, new TextHttpResponseHandler() {
                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                hideProgressDialog();
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                                hideProgressDialog();
                                AbLog.il(responseString);
                                // The response is parsed into CheckPeakEntity. isOk decides
                                // between opening the packet with data.havegot and showing the
                                // server's msg as a toast.
                                CheckPeakEntity checkPeakEntity = AbGsonUtil.json2Bean(responseString, CheckPeakEntity.class);
                                if (checkPeakEntity.isOk()) {
                                   showRedPacket(item, checkPeakEntity.data.havegot);
                                } else {
                                    showToast(checkPeakEntity.msg);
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
        // mPage is the base class's page counter. On success, peakListEntity.data goes to
        // onLoadDataSuccess. A network failure and a response whose isOk is false both go to
        // onLoadDataFail.
        Api.getRedList(APP.getToken(), mPage, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                AbLog.il(responseString);
                onLoadDataFail();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                AbLog.il(responseString);
                PeakListEntity peakListEntity = AbGsonUtil.json2Bean(responseString, PeakListEntity.class);
                if (peakListEntity.isOk()) {
                    onLoadDataSuccess(peakListEntity.data);
                } else {
                    onLoadDataFail();
                }
            }
        });
    }

    @Override
    protected RecyclerView.LayoutManager getLayoutManager() {
        // Rows are stacked vertically; the left/right alternation comes from convert, not from the
        // layout manager.
        return new LinearLayoutManager(mContext);
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_peaklist;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setVisibleLeft(true);
        setTopTitle("红包大厅");
        initPullRefreshAndLoadMore();
        // The right title button opens SendRedPeakActivity.
        setRightTitle("发红包", new OnClickEvent() {
            @Override
            public void singleClick(View v) {
                readyGo(SendRedPeakActivity.class);
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    /**
     * A havegot of 2 navigates to RedPeakDeatilActivity, passing the packet id under the key "id".
     * Any other value opens a LuckeyDialog built from the packet and that havegot value.
     */
    private void showRedPacket(PeakListEntity.PeakList peakList, int havegot) {
        if (havegot == 2) {
            Bundle b = new Bundle();
            b.putString("id", peakList.id);
            readyGo(RedPeakDeatilActivity.class, b);
        } else {
            LuckeyDialog.Builder builder = new LuckeyDialog.Builder(mContext, peakList, havegot);
            Dialog dialog = builder.create();
            Window dialogWindow = dialog.getWindow();
            // The window size is changed before show(). On a 1080x1920 screen this gives a dialog
            // 810 px wide and 1152 px high, with the casts dropping any fraction.
            WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
            p.height = (int) (mScreenHeight * 0.6);
            p.width = (int) (mScreenWidth * 0.75);  // 宽度设置为屏幕的0.75
            dialogWindow.setAttributes(p);
            dialog.show();
        }
    }

    @Override
    protected boolean isBindEventBus() {
        // Returning true opts this activity into event delivery, so onEventComing is called.
        return true;
    }

    @Override
    protected void onEventComing(EventCenter eventCenter) {
        // PersonActivity posts Api.REFERSH_DATA after a profile is saved. The null check skips the
        // refresh if the event arrives before initAdapter has created mAdapter.
        if (eventCenter.getEventCode() == Api.REFERSH_DATA) {
            if (mAdapter != null) {
                refreshData();
            }
        }
    }
}
