/*
 * Shows one view per adapter position and keeps its selection in the adapter's shared checked set.
 * setAdapter links the adapter back to this layout, so every selection change calls changeAdapter,
 * which removes all tags and builds them again from the adapter.
 */
package jdb.washi.com.jdb.ui.view.sku;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class TagFlowLayout extends FlowLayout {
    private TagAdapter mTagAdapter;
    private OnTagClickListener mOnTagClickListener;

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(TagAdapter adapter) {
        mTagAdapter = adapter;
        mTagAdapter.mLayout = this;
        changeAdapter();
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        mOnTagClickListener = listener;
    }

    void changeAdapter() {
        removeAllViews();
        for (int i = 0; i < mTagAdapter.getCount(); i++) {
            final int position = i;
            View tag = mTagAdapter.getView(this, i, mTagAdapter.getAttribute());
            tag.setSelected(mTagAdapter.getPreCheckedList().contains(i));
            tag.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An unselected tag becomes the only selection (checked {1}, click 3 gives
                    // {3}); a selected one is removed, leaving others that setSelectedList may
                    // have added.
                    if (!v.isSelected()) {
                        mTagAdapter.getPreCheckedList().clear();
                        mTagAdapter.getPreCheckedList().add(position);
                    } else {
                        mTagAdapter.getPreCheckedList().remove(position);
                    }
                    // The rebuild runs before the listener, so the listener's view is the old tag,
                    // already removed, and onTagClick's return value is ignored.
                    mTagAdapter.notifyDataChanged();
                    if (mOnTagClickListener != null) {
                        mOnTagClickListener.onTagClick(v, position, TagFlowLayout.this);
                    }
                }
            });
            addView(tag);
        }
    }

    public interface OnTagClickListener {
        boolean onTagClick(View view, int position, FlowLayout parent);
    }
}
