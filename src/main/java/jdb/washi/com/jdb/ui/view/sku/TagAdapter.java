/*
 * Supplies tag views to a TagFlowLayout, one per aliasName entry, and holds the set of selected
 * positions that the layout reads and edits on clicks. Every change is pushed through
 * notifyDataChanged, which does nothing until setAdapter has linked a layout.
 */
package jdb.washi.com.jdb.ui.view.sku;

import android.view.View;

import java.util.HashSet;
import java.util.Set;

public abstract class TagAdapter<T> {
    private Attribute mAttribute;
    private Set<Integer> mCheckedPosList = new HashSet<>();
    TagFlowLayout mLayout;

    public TagAdapter(Attribute attribute) {
        mAttribute = attribute;
    }

    public abstract View getView(FlowLayout parent, int position, Attribute t);

    int getCount() {
        return mAttribute.aliasName.size();
    }

    Attribute getAttribute() {
        return mAttribute;
    }

    /**
     * Replaces the whole selection; duplicate positions collapse and none are range-checked.
     */
    public void setSelectedList(int... poses) {
        mCheckedPosList.clear();
        for (int pos : poses) {
            mCheckedPosList.add(pos);
        }
        notifyDataChanged();
    }

    public Set<Integer> getPreCheckedList() {
        return mCheckedPosList;
    }

    public void notifyDataChanged() {
        if (mLayout != null) {
            mLayout.changeAdapter();
        }
    }
}
