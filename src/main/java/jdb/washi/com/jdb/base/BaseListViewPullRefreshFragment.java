/*
 * Runs a paged list inside a fragment, refreshed by pulling down and extended by scrolling to the
 * end. initPullRefreshAndLoadMore connects both gestures to refreshData and loadMoreData, asks the
 * subclass for its adapter, and starts the first refresh. Those two methods set mState and mPage
 * and then call the subclass's loadData. The subclass must answer with onLoadDataSuccess or
 * onLoadDataFail, which choose a handler from mState and then set it back to STATE_NONE. While a
 * load is pending, the other gesture is refused.
 */
package jdb.washi.com.jdb.base;

import android.view.View;

import com.dream.library.utils.AbToastUtils;
import com.dream.library.widgets.LoadMoreListView;
import com.pacific.adapter.Adapter;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.List;

import jdb.washi.com.jdb.R;
import jdb.washi.com.jdb.ui.view.refershhead.GifPtrFrameLayout;

public abstract class BaseListViewPullRefreshFragment<T> extends BaseFragment {

    protected final static int STATE_NONE = 0;
    protected final static int STATE_REFRESH = STATE_NONE + 1;
    protected final static int STATE_LOADMORE = STATE_REFRESH + 1;
    /**
     * Holds STATE_NONE when idle. Any other value means a load is pending, and refreshData and
     * loadMoreData both check it before starting another.
     */
    protected int mState = STATE_NONE;

    protected Adapter<T> mAdapter;
    public LoadMoreListView mLoadMoreListView;
    public GifPtrFrameLayout mPtrClassicFrameLayout;
    /**
     * Zero-based page passed to loadData. It is set to 0 on refresh, goes up by one on load-more,
     * and goes back down when a load-more fails.
     */
    protected int mPage = 0;
    /**
     * A page with fewer rows than this is taken as the last one, and loading more is turned off.
     */
    protected int mPageSize = 10;

    @Override
    protected View getLoadingTargetView() {
        // Depends on the fragment's view already existing, so it only works once the view has been
        // created.
        return getView().findViewById(R.id.mPtrClassicFrameLayout);
    }

    protected void initPullRefreshAndLoadMore(View view) {
        mPtrClassicFrameLayout = (GifPtrFrameLayout) view.findViewById(R.id.mPtrClassicFrameLayout);
        mLoadMoreListView = (LoadMoreListView) view.findViewById(R.id.mLoadMoreListView);
        // The loading view covers the list until the first refresh reports success, empty or
        // failure.
        showLoading();
        if (mPtrClassicFrameLayout != null) {
            mPtrClassicFrameLayout.setPtrHandler(new PtrHandler() {
                @Override
                public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                    // Tests the list itself rather than the content view passed in, so a pull only
                    // starts when the list is scrolled to its top.
                    return PtrDefaultHandler.checkContentCanBePulledDown(frame, mLoadMoreListView, header);
                }

                @Override
                public void onRefreshBegin(PtrFrameLayout frame) {
                    refreshData();
                }
            });
        }
        if (mLoadMoreListView != null) {
            mLoadMoreListView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    loadMoreData();
                }
            });
        }
        // initAdapter must assign mAdapter here. Unlike the guarded blocks above, the next line
        // needs mLoadMoreListView to exist in the layout.
        initAdapter();
        mLoadMoreListView.setAdapter(mAdapter);
        refreshData();
    }

    protected abstract void initAdapter();

    protected abstract void loadData();


    /**
     * If a load-more is pending, a pull is ended at once so the header does not stay open. If a
     * refresh is already pending, the call does nothing.
     */
    protected void refreshData() {
        if (mState == STATE_NONE) {
            mState = STATE_REFRESH;
            mPage = 0;
            loadData();
        } else if (mState == STATE_LOADMORE) {
            mPtrClassicFrameLayout.refreshComplete();
        }
    }

    /**
     * Only starts from idle. For example, after page 0 has loaded, this asks for page 1.
     */
    private void loadMoreData() {
        if (mState == STATE_NONE) {
            mState = STATE_LOADMORE;
            mPage++;
            loadData();
        }
    }

    protected void onLoadDataFail() {
        switch (mState) {
            case STATE_REFRESH:
                refreshDataFail();
                break;
            case STATE_LOADMORE:
                loadMordDataFail();
                break;
        }
        // The reset comes after the switch so that each handler can still tell a refresh from a
        // load-more. If mState was already idle, only the reset happens.
        mState = STATE_NONE;
    }

    protected void onLoadDataSuccess(List<T> data) {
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
     * For example, 7 rows is fewer than 10, so load-more is turned off; exactly 10 rows turns it
     * on. A null or empty list clears the adapter and shows an empty view whose click loads again.
     */
    private void refreshDataSuccess(List<T> list) {
        mPtrClassicFrameLayout.refreshComplete();
        if (list != null && list.size() > 0) {
            if (list.size() < mPageSize) {
                mLoadMoreListView.setCanLoadMore(false);
            } else {
                mLoadMoreListView.setCanLoadMore(true);
            }
            mAdapter.replaceAll(list);
            showData();
        } else {
            mAdapter.clear();
            showEmpty(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showLoading();
                    refreshData();
                }
            });
        }
    }

    /**
     * New rows are appended to the rows already shown. An empty or null page turns load-more off.
     */
    private void loadMordDataSuccess(List<T> list) {
        mLoadMoreListView.onLoadMoreComplete();
        if (list != null && list.size() > 0) {
            if (list.size() < mPageSize) {
                mLoadMoreListView.setCanLoadMore(false);
            } else {
                mLoadMoreListView.setCanLoadMore(true);
            }
            mAdapter.addAll(list);
        } else {
            mLoadMoreListView.setCanLoadMore(false);
        }
    }

    private void refreshDataFail() {
        mPtrClassicFrameLayout.refreshComplete();
        showNetworkError(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLoading();
                refreshData();
            }
        });
    }

    private void loadMordDataFail() {
        // Undoes the increment from loadMoreData. If page 2 fails, mPage goes back to 1, so the
        // next scroll asks for page 2 again.
        mPage--;
        mLoadMoreListView.onLoadMoreComplete();
        // The toast tells the user the server had an error and to try again later.
        AbToastUtils.show("服务器异常，请稍候再试");
    }
}
