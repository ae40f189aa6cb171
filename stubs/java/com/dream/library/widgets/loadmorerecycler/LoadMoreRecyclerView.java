// Replacement for com.dream.library (not served by any registry): RecyclerView with one footer row after the data that asks for the next page when it shows, written from the app's calls.
package com.dream.library.widgets.loadmorerecycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class LoadMoreRecyclerView extends RecyclerView {

    public interface LoadMoreListener {
        void onLoadMore();
    }

    private static final int TYPE_FOOTER = Integer.MIN_VALUE;

    private LoadMoreListener mLoadMoreListener;
    private boolean mAutoLoadMore;
    private boolean mLoadingMore;
    private FooterAdapter mFooterAdapter;

    public LoadMoreRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (mLoadMoreListener != null && mAutoLoadMore && !mLoadingMore && mFooterAdapter != null
                        && mFooterAdapter.data.getItemCount() > 0
                        && findViewHolderForAdapterPosition(mFooterAdapter.getItemCount() - 1) != null) {
                    mLoadingMore = true;
                    mLoadMoreListener.onLoadMore();
                }
            }
        });
    }

    public void setLoadMoreListener(LoadMoreListener listener) {
        mLoadMoreListener = listener;
    }

    public void switchLayoutManager(LayoutManager layoutManager) {
        setLayoutManager(layoutManager);
    }

    // the footer says "加载中..." while a next page exists: it only comes into view when that page starts loading
    public void setAutoLoadMoreEnable(boolean enable) {
        mLoadingMore = false;
        if (mAutoLoadMore != enable) {
            mAutoLoadMore = enable;
            if (mFooterAdapter != null && !isComputingLayout()) {
                mFooterAdapter.notifyItemChanged(mFooterAdapter.getItemCount() - 1);
            }
        }
    }

    public void notifyMoreFinish(boolean hasMore) {
        setAutoLoadMoreEnable(hasMore);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (mFooterAdapter != null) {
            mFooterAdapter.data.unregisterAdapterDataObserver(mFooterAdapter.forward);
        }
        mFooterAdapter = new FooterAdapter(adapter);
        super.setAdapter(mFooterAdapter);
    }

    private class FooterAdapter extends Adapter<ViewHolder> {

        final Adapter data;
        // the app's adapters only ever call notifyDataSetChanged()
        final AdapterDataObserver forward = new AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        };

        FooterAdapter(Adapter data) {
            this.data = data;
            data.registerAdapterDataObserver(forward);
        }

        @Override
        public int getItemCount() {
            return data.getItemCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            return position < data.getItemCount() ? data.getItemViewType(position) : TYPE_FOOTER;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType != TYPE_FOOTER) {
                return data.onCreateViewHolder(parent, viewType);
            }
            Context context = parent.getContext();
            TextView text = new TextView(context);
            text.setText("加载中...");
            text.setGravity(Gravity.CENTER);
            int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
            text.setPadding(0, padding, 0, padding);
            FrameLayout footer = new FrameLayout(context);
            footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            footer.addView(text, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return new ViewHolder(footer) {
            };
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (position < data.getItemCount()) {
                data.onBindViewHolder(holder, position);
            } else {
                ((ViewGroup) holder.itemView).getChildAt(0).setVisibility(mAutoLoadMore ? VISIBLE : GONE);
            }
        }
    }
}
