// Replacement for com.dream.library (not served by any registry): ListView that asks for the next page when its last row shows, written from the app's calls.
package com.dream.library.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

public class LoadMoreListView extends ListView {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private OnLoadMoreListener mOnLoadMoreListener;
    private boolean mCanLoadMore;
    private boolean mLoadingMore;
    private final TextView mFooterText;

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mFooterText = new TextView(context);
        mFooterText.setText("加载中...");
        mFooterText.setGravity(Gravity.CENTER);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        mFooterText.setPadding(0, padding, 0, padding);
        mFooterText.setVisibility(GONE);
        FrameLayout footer = new FrameLayout(context);
        footer.addView(mFooterText, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        addFooterView(footer, null, false);
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                int rows = totalItemCount - getHeaderViewsCount() - getFooterViewsCount();
                if (mOnLoadMoreListener != null && mCanLoadMore && !mLoadingMore && rows > 0
                        && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    mLoadingMore = true;
                    mOnLoadMoreListener.onLoadMore();
                }
            }
        });
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mOnLoadMoreListener = listener;
    }

    // the footer only comes into view when a next page exists, and that starts loading it
    public void setCanLoadMore(boolean canLoadMore) {
        mCanLoadMore = canLoadMore;
        mLoadingMore = false;
        mFooterText.setVisibility(canLoadMore ? VISIBLE : GONE);
    }

    public void onLoadMoreComplete() {
        mLoadingMore = false;
    }
}
