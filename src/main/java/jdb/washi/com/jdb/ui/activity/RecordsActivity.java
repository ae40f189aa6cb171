/*
 * Shows income and expense records as two swipeable tabs. initData reads the static mType and
 * passes it, together with RecordsFragment.IN or OUT, to build two fragments. Adapter serves those
 * fragments to the view pager, and mTitles supplies the tab labels by the same index.
 */
package jdb.washi.com.jdb.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.Gravity;

import com.dream.library.utils.AbDensityUtils;
import com.dream.library.utils.annotation.annotation.ViewInject;
import com.flyco.tablayout.SlidingTabLayout;

import java.util.ArrayList;

import jdb.washi.com.jdb.R;
import jdb.washi.com.jdb.base.BaseActivity;
import jdb.washi.com.jdb.ui.fragment.RecordsFragment;
import jdb.washi.com.jdb.ui.view.CustomViewPager;

public class RecordsActivity extends BaseActivity {

    @ViewInject(R.id.vp)
    CustomViewPager mCustomViewPager;
    @ViewInject(R.id.tab_layout)
    SlidingTabLayout mSlidingTabLayout;
    /**
     * Because it is static, it keeps its last value across launches of this activity; it is null
     * until something assigns it.
     */
    public static Type mType = null;

    public enum Type {
        EGG,
        CASH

    }

    private ArrayList<Fragment> mFragmentList;
    private String[] mTitles = {"收入记录", "支出记录"};

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_income_detail;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setTopTitle("收支明细");
        setVisibleLeft(true);
        mSlidingTabLayout.setIndicatorColor(getResources().getColor(R.color.red));
        mSlidingTabLayout.setIndicatorGravity(Gravity.BOTTOM);
        mSlidingTabLayout.setTextSelectColor(getResources().getColor(R.color.red));
        mSlidingTabLayout.setTextsize(14);
        mSlidingTabLayout.setIndicatorWidthEqualTitle(true);
        // Each tab is half the screen wide. For example, a 1080 px screen gives 540 px, which
        // converts to 180 dp at density 3.
        mSlidingTabLayout.setTabWidth(AbDensityUtils.px2dip(mContext, mScreenWidth / 2));
        mSlidingTabLayout.setTextUnselectColor(getResources().getColor(R.color.alpha_70_black));
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        mFragmentList = new ArrayList<>();
        mFragmentList.add(RecordsFragment.getInstence(mType, RecordsFragment.IN));
        mFragmentList.add(RecordsFragment.getInstence(mType, RecordsFragment.OUT));
        // The fragment list has to be filled before the adapter is set, since getItem and getCount
        // read it directly. The tab layout is attached last so it can take its titles from the
        // adapter.
        mCustomViewPager.setAdapter(new Adapter(getSupportFragmentManager()));
        mSlidingTabLayout.setViewPager(mCustomViewPager);

    }

    private class Adapter extends FragmentPagerAdapter {

        public Adapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 is the income fragment and position 1 is the expense fragment, matching
            // the order of mTitles.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles[position];
        }
    }
}
