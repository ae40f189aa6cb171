/*
 * Shows who claimed the packets of one red packet, identified by id, with a summary line above the
 * list. getInstance stores the id in a field and in the arguments, and initView reads it back.
 * loadData asks Api.redHistory for that id, writes the totals into tv_desc and hands the packets
 * list to the base class. An event-bus event with code REFERSH_DATA reloads it.
 */
package jdb.washi.com.jdb.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.dream.library.eventbus.EventCenter;
import com.dream.library.utils.AbDateUtils;
import com.dream.library.utils.AbGsonUtil;
import com.dream.library.utils.AbLog;
import com.dream.library.utils.annotation.annotation.ViewInject;
import com.loopj.android.http.TextHttpResponseHandler;
import com.makeramen.roundedimageview.RoundedImageView;
import com.pacific.adapter.Adapter;
import com.pacific.adapter.AdapterHelper;

import cz.msebera.android.httpclient.Header;

import jdb.washi.com.jdb.APP;
import jdb.washi.com.jdb.R;
import jdb.washi.com.jdb.base.BaseListViewPullRefreshFragment;
import jdb.washi.com.jdb.entity.PeakDeatilEntity;
import jdb.washi.com.jdb.http.Api;

public class RedPeakRecordListFragment extends BaseListViewPullRefreshFragment {

    private String id;

    /**
     * Public static reference to the most recent instance created by getInstance; each call
     * replaces it.
     */
    public static RedPeakRecordListFragment mRedPeakRecordListFragment = null;

    public static RedPeakRecordListFragment getInstance(String id) {

        mRedPeakRecordListFragment = new RedPeakRecordListFragment();
        mRedPeakRecordListFragment.id = id;
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        mRedPeakRecordListFragment.setArguments(bundle);
        return mRedPeakRecordListFragment;
    }

    /**
     * Filled from the layout through the ViewInject annotation; loadData writes the summary text
     * into it.
     */
    @ViewInject(R.id.tv_desc)
    TextView tv_desc;

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_redpeakrecordlist;
    }

    @Override
    protected void initView(View view, @Nullable Bundle savedInstanceState) {
        id = getArguments().getString("id");
        initPullRefreshAndLoadMore(view);
    }

    @Override
    protected void initData(View view, @Nullable Bundle savedInstanceState) {

        // loadData sends no page number to redHistory, and the page size is set to the largest int
        // alongside that.
        mPageSize = Integer.MAX_VALUE;

    }

    @Override
    protected void initAdapter() {

        // Rows are bound with the application context instead of mContext.
        mAdapter = new Adapter<PeakDeatilEntity.PeakDeatil.Packets>(APP.getInstance(), R.layout.item_record) {
            @Override
            protected void convert(AdapterHelper helper, final PeakDeatilEntity.PeakDeatil.Packets item) {

                // time is treated as seconds; multiplying by 1000L gives the millisecond value
                // that friendlyTime expects, computed in long arithmetic.
                helper.setText(R.id.tv_name, item.username)
                        .setText(R.id.tv_time, AbDateUtils.friendlyTime(item.time * 1000L));

                helper.setText(R.id.tv_count, item.eggs + " 个");

                RoundedImageView im = (RoundedImageView) helper.getView(R.id.im);
                showImageByGlideVertical(item.image, im);
            }
        };

    }

    @Override
    protected void loadData() {

        Api.redHistory(APP.getToken(), id, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                onLoadDataFail();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                AbLog.il(responseString);
                PeakDeatilEntity peakDeatilEntity = AbGsonUtil.json2Bean(responseString, PeakDeatilEntity.class);
                if (peakDeatilEntity.isOk()) {
                    // The summary is built from the response totals. For example, total_num 10,
                    // total 50 and used_num 3 produce "10个红包共50个鸡蛋，已抢3/10".
                    tv_desc.setText(peakDeatilEntity.data.total_num + "个红包" + "共" + peakDeatilEntity.data.total + "个鸡蛋，已抢" + peakDeatilEntity.data.used_num + "/" + peakDeatilEntity.data.total_num);
                    RedPeakRecordListFragment.this.onLoadDataSuccess(peakDeatilEntity.data.packets);
                } else {
                    onLoadDataFail();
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
        // Only REFERSH_DATA is acted on; any other event code is ignored.
        if(eventCenter.getEventCode() == Api.REFERSH_DATA){
            mPtrClassicFrameLayout.autoRefresh();
            refreshData();
        }
    }
}
