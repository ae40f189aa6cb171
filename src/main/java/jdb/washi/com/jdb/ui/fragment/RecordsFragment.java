/*
 * Lists income or expense records for either the cash balance or the egg balance in a
 * pull-to-refresh list. getInstence stores the record type and direction in fields and in the
 * arguments, and initView reads both back. loadData picks the cash or egg request by type, and the
 * direction picks the response's income or outcome list. The same direction decides whether each
 * row's amount gets a plus or a minus sign.
 */
package jdb.washi.com.jdb.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.dream.library.utils.AbDateUtils;
import com.dream.library.utils.AbGsonUtil;
import com.dream.library.utils.AbLog;
import com.loopj.android.http.TextHttpResponseHandler;
import com.pacific.adapter.Adapter;
import com.pacific.adapter.AdapterHelper;

import cz.msebera.android.httpclient.Header;

import jdb.washi.com.jdb.APP;
import jdb.washi.com.jdb.R;
import jdb.washi.com.jdb.base.BaseListViewPullRefreshFragment;
import jdb.washi.com.jdb.entity.RecordEntity;
import jdb.washi.com.jdb.http.Api;
import jdb.washi.com.jdb.ui.activity.RecordsActivity;

public class RecordsFragment extends BaseListViewPullRefreshFragment {

    /**
     * Direction codes passed as state. IN selects the income list and a "+" sign; OUT selects the
     * outcome list and a "-" sign.
     */
    public static final int IN = 0x0001;
    public static final int OUT = 0x0002;

    /**
     * Holds the most recent instance made by getInstence; each call replaces it.
     */
    private static RecordsFragment mRecordsFragment;
    private int mState = IN;// 1->收入 ；2->支出
    /**
     * CASH or EGG picks the endpoint in loadData. Any other value, including null, sends no
     * request.
     */
    public RecordsActivity.Type mType = null;

    /**
     * Both values are also written to the arguments, so initView can restore them when the system
     * recreates the fragment with its empty constructor.
     */
    public static RecordsFragment getInstence(RecordsActivity.Type type,int state) {

        mRecordsFragment = new RecordsFragment();
        mRecordsFragment.mType = type;
        mRecordsFragment.mState = state;
        Bundle bundle = new Bundle();
        bundle.putSerializable("type", type);
        bundle.putInt("state", state);
        mRecordsFragment.setArguments(bundle);
        return mRecordsFragment;
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.fragment_records;
    }

    @Override
    protected void initView(View view, @Nullable Bundle savedInstanceState) {
        mType = (RecordsActivity.Type) getArguments().getSerializable("type");
        mState = getArguments().getInt("state");
        initPullRefreshAndLoadMore(view);
    }

    @Override
    protected void initData(View view, @Nullable Bundle savedInstanceState) {

    }

    @Override
    protected void initAdapter() {

        mAdapter = new Adapter<RecordEntity.Record.come>(mContext, R.layout.item_income_detail) {
            @Override
            protected void convert(AdapterHelper helper, RecordEntity.Record.come item) {

                // crdate is treated as seconds. Multiplying by 1000L keeps the product in long
                // arithmetic: for example, 1500000000 becomes 1500000000000 milliseconds, which is
                // beyond the int range.
                helper.setText(R.id.tv_name, item.remark)
                        .setText(R.id.tv_time, AbDateUtils.convertMillis2DateStr(item.crdate * 1000L, "yyyy.MM.dd HH:mm:ss"));

                // The sign comes from the fragment's direction, not from the record. For example,
                // a total of 20 shows "+20" in an IN fragment and "-20" in an OUT one.
                if(mState == IN){
                    helper.setText(R.id.tv_price,"+" +  item.total);
                }else if(mState == OUT){
                    helper.setText(R.id.tv_price,"-" +  item.total);
                }

            }
        };

    }


    @Override
    protected void loadData() {

        // The two branches differ only in the endpoint called; both parse a RecordEntity and split
        // it the same way.
        if(mType == RecordsActivity.Type.CASH){
            Api.getCashRecords(APP.getToken(), mPage, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    onLoadDataFail();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    AbLog.il(responseString);
                    // One response carries both lists, and only the list for this fragment's
                    // direction is shown, so the income and expense fragments each make their own
                    // request.
                    RecordEntity recordEntity = AbGsonUtil.json2Bean(responseString, RecordEntity.class);
                    if (recordEntity.isOk()) {
                        if (recordEntity.data != null) {
                            if(mState == IN){
                                onLoadDataSuccess(recordEntity.data.income);
                            }else if(mState == OUT){
                                onLoadDataSuccess(recordEntity.data.outcome);
                            }
                        }
                    } else {
                        onLoadDataFail();
                    }
                }
            });
        }else if(mType == RecordsActivity.Type.EGG){
            Api.getJDRecords(APP.getToken(), mPage, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    onLoadDataFail();

                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    AbLog.il(responseString);
                    RecordEntity recordEntity = AbGsonUtil.json2Bean(responseString, RecordEntity.class);
                    if (recordEntity.isOk()) {
                        if (recordEntity.data != null) {
                            if(mState == IN){
                                onLoadDataSuccess(recordEntity.data.income);
                            }else if(mState == OUT){
                                onLoadDataSuccess(recordEntity.data.outcome);
                            }
                        }
                    } else {
                        onLoadDataFail();
                    }
                }
            });
        }

    }
}
