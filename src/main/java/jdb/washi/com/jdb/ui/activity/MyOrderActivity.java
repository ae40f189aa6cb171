/*
 * Shows the user's orders in six tabs, one MyOrderFragment per order state, paged by a
 * CustomViewPager and labelled by a SlidingTabLayout. initView sets the title bar, styles the
 * tabs, and wires the right-hand button to fetch the order rules page and open it in
 * WebViewActivity. initData builds the fragment list from mTitles, attaches the pager adapter and
 * selects the tab given by the static index. onDestroy resets that index to 0.
 */
package jdb.washi.com.jdb.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.Gravity;
import android.view.View;

import com.dream.library.utils.AbGsonUtil;
import com.dream.library.utils.OnClickEvent;
import com.dream.library.utils.annotation.annotation.ViewInject;
import com.flyco.tablayout.SlidingTabLayout;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import jdb.washi.com.jdb.R;
import jdb.washi.com.jdb.base.BaseActivity;
import jdb.washi.com.jdb.entity.WebViewDataEntity;
import jdb.washi.com.jdb.http.Api;
import jdb.washi.com.jdb.ui.fragment.MyOrderFragment;
import jdb.washi.com.jdb.ui.view.CustomViewPager;

public class MyOrderActivity extends BaseActivity {

    /**
     * Static, so it outlives any single activity instance. It picks the tab selected in initData
     * and must lie between 0 and 5, the six tabs.
     */
    public static int index = 0;


    @ViewInject(R.id.tab_layout)
    SlidingTabLayout mSlidingTabLayout;

    @ViewInject(R.id.vp)
    CustomViewPager mCustomViewPager;

    private ArrayList<Fragment> mFragmentList;

    /**
     * Tab labels. Their order fixes the page order, and each label must match a case in initData.
     */
    private String[] mTitles = new String[]{"全部", "待付款", "待发货", "待收货", "待评价", "退货/退款"};


    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_myorder;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {

        setVisibleLeft(true);
        setTopTitle("我的订单");
        setRightTitle("规则说明", new OnClickEvent() {
            @Override
            public void singleClick(View v) {
                showProgressDialog();
                // The rules reply carries a title and a link. When isOk() holds and data is
                // present, they go to WebViewActivity under BUNDLE_KEY_TITLE and BUNDLE_KEY_URL;
                // otherwise the server's msg is shown as a toast. A network failure only hides the
                // dialog.
                Api.orderrule(new
                        TextHttpResponseHandler() {
                            @Override
                            public void onFailure(int statusCode, Header[] headers,
                                                  String
                                                          responseString, Throwable
                                                          throwable) {
                                hideProgressDialog();
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, String
                                    responseString) {
                                hideProgressDialog();
                                WebViewDataEntity webViewDataEntity = AbGsonUtil.json2Bean
                                        (responseString, WebViewDataEntity.class);
                                if (webViewDataEntity.isOk() && webViewDataEntity.data != null) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("BUNDLE_KEY_TITLE", webViewDataEntity.data
                                            .title);
                                    bundle.putString("BUNDLE_KEY_URL", webViewDataEntity.data
                                            .link);
                                    readyGo(WebViewActivity.class, bundle);
                                } else {
                                    showToast(webViewDataEntity.msg);
                                }
                            }
                        });
            }
        });
        mSlidingTabLayout.setIndicatorColor(getResources().getColor(R.color.red));
        mSlidingTabLayout.setIndicatorGravity(Gravity.BOTTOM);
        mSlidingTabLayout.setTextSelectColor(getResources().getColor(R.color.red));
        mSlidingTabLayout.setTextsize(16);
        mSlidingTabLayout.setTextUnselectColor(getResources().getColor(R.color.black));

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        mFragmentList = new ArrayList<>();
        // Maps each label to its order state, so mFragmentList ends up in the same order as
        // mTitles. Adapter pairs mTitles[position] with mFragmentList.get(position), so a label
        // with no matching case adds no fragment and leaves later labels on the wrong pages.
        for (int i = 0; i < mTitles.length; i++) {
            switch (mTitles[i]) {
                case "全部":
                    mFragmentList.add(MyOrderFragment.getInstance(Api.OrderState.ALL));
                    break;
                case "待付款":
                    mFragmentList.add(MyOrderFragment.getInstance(Api.OrderState.WAIT_PAY));
                    break;
                case "待发货":
                    mFragmentList.add(MyOrderFragment.getInstance(Api.OrderState.WAIT_DELIVER));
                    break;
                case "待收货":
                    mFragmentList.add(MyOrderFragment.getInstance(Api.OrderState.WAIT_RECEIV));
                    break;
                case "待评价":
                    mFragmentList.add(MyOrderFragment.getInstance(Api.OrderState.WAIT_COMMENT));
                    break;
                case "退货/退款":
                    mFragmentList.add(MyOrderFragment.getInstance(Api.OrderState.RETURN));
                    break;
            }
        }
        // The adapter is set before setViewPager because the tab layout builds its tabs from the
        // pager's adapter. setCurrentTab then jumps to index; for example, 2 opens the third tab.
        mCustomViewPager.setAdapter(new Adapter(getSupportFragmentManager()));
        mSlidingTabLayout.setViewPager(mCustomViewPager);
        mSlidingTabLayout.setCurrentTab(index);

    }


    /**
     * Serves the prebuilt fragments by position. FragmentPagerAdapter keeps the fragments it
     * creates in the FragmentManager, so getItem is asked for a page only when that page has not
     * been added yet.
     */
    private class Adapter extends FragmentPagerAdapter {

        public Adapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resetting here means the next MyOrderActivity opens on the first tab unless index is set
        // again before it starts.
        index = 0;
    }

}
