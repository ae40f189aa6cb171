/*
 * Shows a category's goods in a two-column grid of cards that pages through a server list and can
 * be re-sorted from a row of four tabs. The category id comes from the launch extras, the tabs set
 * one of three sort-direction fields and can clear the shared static filter strings, and every
 * reload sends all of these to Api.getGoodsList through loadData. Replies are parsed into
 * GoodsListEntity and handed to the refresh base class, whose mPage picks the page. Card and image
 * sizes are computed once in initView and reused by every bind, and a filter popup is built lazily
 * after the first successful load.
 */
package jdb.washi.com.jdb.ui.activity;

import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.dream.library.utils.AbDensityUtils;
import com.dream.library.utils.AbGsonUtil;
import com.dream.library.utils.AbLog;
import com.dream.library.utils.OnClickEvent;
import com.dream.library.utils.annotation.ViewUtils;
import com.dream.library.utils.annotation.annotation.ViewInject;
import com.dream.library.utils.annotation.annotation.event.OnClick;
import com.dream.library.widgets.MyPopupWindow;
import com.loopj.android.http.TextHttpResponseHandler;
import com.pacific.adapter.RecyclerAdapter;
import com.pacific.adapter.RecyclerAdapterHelper;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.util.TextUtils;

import jdb.washi.com.jdb.R;
import jdb.washi.com.jdb.base.BaseRecyclerViewRefreshActivity;
import jdb.washi.com.jdb.entity.GoodsListEntity;
import jdb.washi.com.jdb.http.Api;
import jdb.washi.com.jdb.ui.view.GradientDrawableFactory;

//商品列表activity
public class GoodsListActivity extends BaseRecyclerViewRefreshActivity {

    @ViewInject(R.id.top)
    View top;

    @ViewInject(R.id.ll)
    LinearLayout ll;

    @ViewInject(R.id.rb_group)
    RadioGroup rb_group;

    /**
     * The four tab buttons are checked and unchecked by hand in setRadioState, so exactly one
     * shows as selected after each accepted tap.
     */
    @ViewInject(R.id.rb_zonghe)
    RadioButton rb_zonghe;
    @ViewInject(R.id.rb_sell)
    RadioButton rb_sell;
    @ViewInject(R.id.rb_price)
    RadioButton rb_price;
    @ViewInject(R.id.rb_integer)
    RadioButton rb_integer;

    /**
     * Arrow icons beside the sell, price and points tabs; ic_sort_bottom marks a DOWN sort and
     * ic_sort_top marks UP or no sort.
     */
    @ViewInject(R.id.im_sell)
    ImageView im_sell;
    @ViewInject(R.id.im_price)
    ImageView im_price;
    @ViewInject(R.id.im_integer)
    ImageView im_integer;

    /**
     * After any setRadioState call at most one of these three is not NONE, and loadData sends all
     * three, so each request carries at most one active sort direction.
     */
    private Api.IntgSort mIntgSort = Api.IntgSort.NONE;//积分排序  默认分类
    private Api.SellSort mSellSort = Api.SellSort.NONE;//销量   排序  默认分类
    private Api.PriceSort mPriceSort = Api.PriceSort.NONE;//价格 排序  默认分类
    /**
     * Tab that was last applied; starting at ZHONGHE means a first tap on that tab skips the
     * re-styling and only clears sorts and filters.
     */
    private ClickType mClickType = ClickType.ZHONGHE;

    /**
     * Card height and width in pixels, set in initView and applied to every grid item in convert;
     * both stay 0 until initView runs.
     */
    private int MORE_HIGHT;
    private int MORE_IM_WIDH;//商品宽度

    /**
     * Maps each tab's id to its ClickType; any other id is ignored.
     */
    @OnClick(value = {R.id.rb_zonghe, R.id.rb_sell, R.id.rb_price, R.id.rb_integer})
    void onclick(View v) {
        switch (v.getId()) {
            case R.id.rb_zonghe:
                setRadioState(ClickType.ZHONGHE);
                break;
            case R.id.rb_sell:
                setRadioState(ClickType.SELL);
                break;
            case R.id.rb_price:
                setRadioState(ClickType.PRICE);
                break;
            case R.id.rb_integer:
                setRadioState(ClickType.INTEGER);
                break;
            default:
                break;
        }
    }

    /**
     * Restyles the tabs when the choice changes, advances that tab's sort direction, clears the
     * other sorts, then reloads. The guard returns before any state changes while a refresh is
     * running, so taps during a load are dropped rather than queued.
     */
    private void setRadioState(ClickType clickType) {
        //如果正在刷新则不做任何操作
        if (mPtrClassicFrameLayout.isRefreshing()) {
            return;
        }

        // Choosing the combined tab clears every sort and the static filters even when it is
        // already selected, so a repeat tap resets to an unsorted, unfiltered list.
        if (clickType == ClickType.ZHONGHE) {
            if (mClickType != ClickType.ZHONGHE) {
                rb_zonghe.setChecked(true);
                rb_sell.setChecked(false);
                rb_price.setChecked(false);
                rb_integer.setChecked(false);

                mClickType = ClickType.ZHONGHE;

                im_sell.setImageResource(R.drawable.ic_sort_top);
                im_price.setImageResource(R.drawable.ic_sort_top);
                im_integer.setImageResource(R.drawable.ic_sort_top);
            }
            mIntgSort=Api.IntgSort.NONE;
            mSellSort=Api.SellSort.NONE;
            mPriceSort=Api.PriceSort.NONE;
            city = null;
            brand = null;
            integral = null;
        }
        else if (clickType == ClickType.SELL) {

            // Switching into this tab resets only the other two arrows; im_sell is set below by
            // the direction toggle.
            if (mClickType != ClickType.SELL) {
                mClickType = ClickType.SELL;
                rb_zonghe.setChecked(false);
                rb_sell.setChecked(true);
                rb_price.setChecked(false);
                rb_integer.setChecked(false);

                im_price.setImageResource(R.drawable.ic_sort_top);
                im_integer.setImageResource(R.drawable.ic_sort_top);
            }
            // Direction cycle: NONE goes to DOWN, then each further tap flips between UP and DOWN.
            // Example: sell, sell, sell gives DOWN, UP, DOWN; tapping price in between sets
            // mSellSort back to NONE, so the next sell tap starts at DOWN again.
            if (mSellSort == Api.SellSort.NONE) {
                mSellSort = Api.SellSort.DOWN;
                im_sell.setImageResource(R.drawable.ic_sort_bottom);

            } else if (mSellSort == Api.SellSort.UP) {
                im_sell.setImageResource(R.drawable.ic_sort_bottom);
                mSellSort = Api.SellSort.DOWN;

            } else if (mSellSort == Api.SellSort.DOWN) {
                mSellSort = Api.SellSort.UP;
                im_sell.setImageResource(R.drawable.ic_sort_top);
            }

            // Clearing the other two keeps a single active sort.
            mIntgSort=Api.IntgSort.NONE;
            mPriceSort=Api.PriceSort.NONE;
        }
        else if (clickType == ClickType.PRICE) {

            if (mClickType != ClickType.PRICE) {
                mClickType = ClickType.PRICE;
                rb_zonghe.setChecked(false);
                rb_sell.setChecked(false);
                rb_price.setChecked(true);
                rb_integer.setChecked(false);

                im_sell.setImageResource(R.drawable.ic_sort_top);
                im_integer.setImageResource(R.drawable.ic_sort_top);
            }
            // Same cycle as the sell tab: the first tap gives DOWN, later taps alternate UP and
            // DOWN.
            if (mPriceSort== Api.PriceSort.NONE) {
                mPriceSort= Api.PriceSort.DOWN;
                im_price.setImageResource(R.drawable.ic_sort_bottom);

            } else if (mPriceSort== Api.PriceSort.UP) {
                mPriceSort= Api.PriceSort.DOWN;
                im_price.setImageResource(R.drawable.ic_sort_bottom);

            } else if (mPriceSort== Api.PriceSort.DOWN) {
                mPriceSort = Api.PriceSort.UP;
                im_price.setImageResource(R.drawable.ic_sort_top);
            }


            mIntgSort=Api.IntgSort.NONE;
            mSellSort=Api.SellSort.NONE;
        }

        else if (clickType == ClickType.INTEGER) {
            if (mClickType != ClickType.INTEGER) {
                mClickType = ClickType.INTEGER;
                rb_zonghe.setChecked(false);
                rb_sell.setChecked(false);
                rb_price.setChecked(false);
                rb_integer.setChecked(true);

                im_sell.setImageResource(R.drawable.ic_sort_top);
                im_price.setImageResource(R.drawable.ic_sort_top);
            }
            // Same cycle for points sorting.
            if (mIntgSort== Api.IntgSort.NONE) {
                mIntgSort = Api.IntgSort.DOWN;
                im_integer.setImageResource(R.drawable.ic_sort_bottom);

            } else if (mIntgSort == Api.IntgSort.UP) {
                mIntgSort= Api.IntgSort.DOWN;
                im_integer.setImageResource(R.drawable.ic_sort_bottom);

            } else if (mIntgSort == Api.IntgSort.DOWN) {
                mIntgSort= Api.IntgSort.UP;
                im_integer.setImageResource(R.drawable.ic_sort_top);
            }

            mPriceSort=Api.PriceSort.NONE;
            mSellSort=Api.SellSort.NONE;
        }

        // Shows the pull-refresh header and then reloads, so loadData reads the sort fields just
        // set.
        mPtrClassicFrameLayout.autoRefresh();
        refreshData();

    }

    /**
     * Which tab was tapped; ZHONGHE is the combined default with no sort.
     */
    private enum ClickType {
        ZHONGHE, SELL, PRICE, INTEGER
    }

    /**
     * Static, so these values are shared by every instance and outlive one screen until
     * setRadioState(ZHONGHE) or onDestroy nulls them; loadData passes them as the city, brand and
     * points filters.
     */
    public static String city = null;
    public static String brand = null;
    public static String integral = null;

    /**
     * Category id read from the launch extras under "id"; it is null if that key is absent, and
     * loadData sends it as is.
     */
    private String cateId=null;

    @Override
    protected void getBundleExtras(Bundle extras) {
        super.getBundleExtras(extras);
        cateId = extras.getString("id");
    }

    /**
     * Builds the grid adapter whose convert binds one GoodsListEntity.Goods to item_goodslist; the
     * base class holds it in mAdapter, which getLayoutManager also reads.
     */
    @Override
    protected void initAdapter() {
        // 商品
        mAdapter = new RecyclerAdapter<GoodsListEntity.Goods>(mContext, new int[]{R.layout.item_goodslist}) {
            @Override
            protected void convert(RecyclerAdapterHelper helper, final GoodsListEntity.Goods item) {
                helper.setText(R.id.tv_title, item.title).setText(R.id.tv_price, "¥ " + item.price);
                showImageByGlideVertical(item.image, helper.getView(R.id.im));

                helper.getItemView().setBackgroundDrawable(GradientDrawableFactory.getGradientDrawable("#FFFFFF"));

                // Forces each card to the computed column size and the image to a square of the
                // card width. Example: on a 1080 px wide screen where dip2px returns 45 for 15 and
                // 180 for 60, cards are 495 by 675 px with a 495 px square image.
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) helper.getItemView().getLayoutParams();
                lp.height = MORE_HIGHT;
                lp.width = MORE_IM_WIDH;
                helper.getItemView().setLayoutParams(lp);

                RelativeLayout.LayoutParams lp_im = (RelativeLayout.LayoutParams) helper.getView(R.id.im).getLayoutParams();
                lp_im.height = MORE_IM_WIDH;
                lp_im.width = MORE_IM_WIDH;
                helper.getView(R.id.im).setLayoutParams(lp_im);

                // Opens the detail screen with the item's id under the same "id" key this activity
                // reads in getBundleExtras.
                helper.getItemView().setOnClickListener(new OnClickEvent() {//商品点击事件
                    @Override
                    public void singleClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("id", item.id);
                        readyGo(GoodsDescActivity.class, bundle);

                    }
                });


                //抵扣   送积分  七天   分别为0代表无
                if (TextUtils.isEmpty(item.dintegral)) {
                    // A badge is hidden when its field is null, empty or exactly "0" and shown for
                    // any other text, so "5" shows im_di while "0" or "" hides it; the same rule
                    // drives im_song and im_qi below.
                    helper.setVisible(R.id.im_di, View.GONE);
                } else {
                    if (item.dintegral.equals("0")) {
                        helper.setVisible(R.id.im_di, View.GONE);
                    } else {
                        helper.setVisible(R.id.im_di, View.VISIBLE);
                    }
                }

                if (TextUtils.isEmpty(item.buyer_integral)) {//送积分
                    helper.setVisible(R.id.im_song, View.GONE);
                } else {
                    if (item.buyer_integral.equals("0")) {
                        helper.setVisible(R.id.im_song, View.GONE);
                    } else {
                        helper.setVisible(R.id.im_song, View.VISIBLE);
                    }
                }

                if (TextUtils.isEmpty(item.is_return)) {//七天退货
                    helper.setVisible(R.id.im_qi, View.GONE);
                } else {
                    if (item.is_return.equals("0")) {
                        helper.setVisible(R.id.im_qi, View.GONE);
                    } else {
                        helper.setVisible(R.id.im_qi, View.VISIBLE);
                    }
                }


            }
        };


    }

    /**
     * Requests page mPage for cateId with the static filters and the three sort fields; a failed
     * request, a null parse result or a reply whose isOk() is false all end in onLoadDataFail.
     */
    @Override
    protected  void loadData() {
        Api.getGoodsList(cateId, mPage, city, brand, integral, mSellSort, mPriceSort, mIntgSort, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                onLoadDataFail();
                AbLog.il(responseString);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                AbLog.il(responseString);
                GoodsListEntity goodsListEntity = AbGsonUtil.json2Bean(responseString, GoodsListEntity.class);
                if (goodsListEntity != null && goodsListEntity.isOk()) {

                    onLoadDataSuccess(goodsListEntity.data);

                    // The null check inside initFilterPop means the popup is created on the first
                    // successful load and reused on later ones.
                    initFilterPop();

                } else {
                    onLoadDataFail();
                }
            }
        });
    }

    /**
     * Example: with 10 goods, positions 0 to 9 take one column each and position 10 spans both.
     */
    @Override
    protected RecyclerView.LayoutManager getLayoutManager() {
        GridLayoutManager gl = new GridLayoutManager(mContext, 2);
        gl.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                //列表项占一列，之后的底部项占满两列
                return position < mAdapter.getItemCount() ? 1 : 2;
            }
        });
        return gl;
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_goodslist;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setTopTitle("商品列表");
        setVisibleLeft(true);

        initPullRefreshAndLoadMore();

        // Column width is half the screen minus the dip2px value for 15, and the card height adds
        // the dip2px value for 60 to that width.
        MORE_IM_WIDH = mScreenWidth / 2 - AbDensityUtils.dip2px(mContext, 15);
        MORE_HIGHT = MORE_IM_WIDH + AbDensityUtils.dip2px(mContext, 60);

    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    private MyPopupWindow mFilterPopwindow;

    /**
     * Inflates layout_drawer_content and runs view injection against it, so annotated fields whose
     * ids are in that layout are bound from the popup view; the full-screen popup takes focus and
     * gets a background drawable.
     */
    private void initFilterPop() {

        // popupWindow初始化
        if (mFilterPopwindow == null) {
            View popView = LayoutInflater.from(mContext).inflate(R.layout.layout_drawer_content, null);
            ViewUtils.inject(this, popView);

            mFilterPopwindow = new MyPopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mFilterPopwindow.setFocusable(true);
            mFilterPopwindow.setBackgroundDrawable(new PaintDrawable());
            mFilterPopwindow.setAnimationStyle(R.style.pop_filter_anmin);

        }

        rb_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                }
            }
        });

    }



    /**
     * Clears the static filters so a later list screen does not inherit this one's city, brand or
     * points filter.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        city=null;
        cateId=null;
        brand=null;
        integral=null;
    }
}
