/*
 * A filter-condition fragment for integers whose view and data setup are empty, with a layout id
 * of 0.
 */
package jdb.washi.com.jdb.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import jdb.washi.com.jdb.base.BaseFragment;

/**
 * 过滤条件_整数
 */

public class FilterIntegerFragment extends BaseFragment {

    @Override
    protected int getContentViewLayoutId() {
        return 0;
    }

    @Override
    protected void initView(View view, @Nullable Bundle savedInstanceState) {

    }

    @Override
    protected void initData(View view, @Nullable Bundle savedInstanceState) {

    }
}
