/*
 * Builds a shopping home screen: a pull-to-refresh list whose header holds an image carousel and a
 * grid of menu icons, and whose rows are product modules fetched in one request. initView inflates
 * the header, sizes it from the screen width and attaches the icon adapter; initAdapter supplies
 * the row adapter; loadData calls Api.getHome, fills the icon grid, hands the banners to
 * initHeader and passes the modules, sorted by their numeric name, to onLoadDataSuccess. Each
 * module row holds a nested RecyclerView whose layout manager, fixed height and child view type
 * all follow that module's name, 1, 2 or 3. Taps open goods detail, goods list, web page or other
 * screens through readyGo, several only while APP.isLogin() is true. The progress dialog opened in
 * initView is closed by either loadData callback.
 */
package jdb.washi.com.jdb.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.bumptech.glide.Glide;
import com.dream.library.utils.AbDensityUtils;
import com.dream.library.utils.AbGsonUtil;
import com.dream.library.utils.AbLog;
import com.dream.library.utils.OnClickEvent;
import com.dream.library.utils.annotation.annotation.event.OnClick;
import com.loopj.android.http.TextHttpResponseHandler;
import com.makeramen.roundedimageview.RoundedImageView;
import com.pacific.adapter.Adapter;
import com.pacific.adapter.AdapterHelper;
import com.pacific.adapter.RecyclerAdapter;
import com.pacific.adapter.RecyclerAdapterHelper;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.util.TextUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jdb.washi.com.jdb.APP;
import jdb.washi.com.jdb.R;
import jdb.washi.com.jdb.base.BaseListViewPullRefreshFragment;
import jdb.washi.com.jdb.entity.HomeEntity;
import jdb.washi.com.jdb.entity.WebViewDataEntity;
import jdb.washi.com.jdb.http.Api;
import jdb.washi.com.jdb.ui.activity.GoodsDescActivity;
import jdb.washi.com.jdb.ui.activity.GoodsListActivity;
import jdb.washi.com.jdb.ui.activity.MessageActivity;
import jdb.washi.com.jdb.ui.activity.PeakListActivity;
import jdb.washi.com.jdb.ui.activity.ScanActivity;
import jdb.washi.com.jdb.ui.activity.SearchActivity;
import jdb.washi.com.jdb.ui.activity.TradingActivity;
import jdb.washi.com.jdb.ui.activity.WebViewActivity;
import jdb.washi.com.jdb.ui.view.CountTimeTextView;
import jdb.washi.com.jdb.ui.view.GradientDrawableFactory;

public class HomeFragment extends BaseListViewPullRefreshFragment {

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.fragment_home;
    }

    /**
     * Bound through the library's OnClick annotation to the three header controls. The message
     * screen needs a login and shows a toast otherwise; scanning opens for anyone; search opens
     * only when logged in, and without a login that tap does nothing.
     */
    @OnClick({R.id.im_message, R.id.im_saomiao, R.id.rl_search})
    void onclick(View view) {
        switch (view.getId()) {
            case R.id.im_message:
                if (!APP.isLogin()) {
                    showToast("请登录");
                } else {
                    readyGo(MessageActivity.class);

                }
                break;
            case R.id.im_saomiao:
                readyGo(ScanActivity.class);
                break;
            case R.id.rl_search:
                if (APP.isLogin()) {
                    readyGo(SearchActivity.class);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Left empty: the views are built in initView and initAdapter, and content arrives through
     * loadData.
     */
    @Override
    protected void initData(View rootView, @Nullable Bundle savedInstanceState) {

    }

    private BGABanner mBGABanner;
    private GridView mGridView;
    /**
     * Computed once when the fragment is constructed, from the application instance, so it is
     * ready before any row binds; it is the per-item height unit for module 2.
     */
    private int TIME_HIGHT = AbDensityUtils.dip2px(APP.getInstance(), 130);
    /**
     * Filled in initView from the screen width; module 3 uses them for its card width, its square
     * image side and its card and row heights.
     */
    private int MORE_HIGHT, MORE_IM_WIDH;

    @Override
    protected void initView(View rootView, @Nullable Bundle savedInstanceState) {
        // The dialog stays up until one of the loadData callbacks hides it.
        showProgressDialog();
        initPullRefreshAndLoadMore(rootView);
        // Load-more is switched off because the whole home page comes in one Api.getHome response.
        mLoadMoreListView.setCanLoadMore(false);
        // Half the screen less dip2px(15), for a two-column grid; e.g. mScreenWidth 1080 and
        // dip2px(15) of 45 give 540 - 45 = 495, and MORE_HIGHT is then 495 + 210 = 705 when
        // dip2px(70) gives 210.
        MORE_IM_WIDH = (mScreenWidth / 2) - AbDensityUtils.dip2px(mContext, 15);
        MORE_HIGHT = MORE_IM_WIDH + AbDensityUtils.dip2px(mContext, 70);
        // Inflated without a parent; the cast below works only because the header layout gives the
        // grid a LinearLayout parent.
        View head = LayoutInflater.from(mContext).inflate(R.layout.layout_home_header, null);
        mGridView = (GridView) head.findViewById(R.id.mGridView);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mGridView.getLayoutParams();
        // The grid sits inside a list header and gets a fixed height of twice dip2px(90), e.g. 2 ×
        // 270 = 540 px when 90 maps to 270.
        layoutParams.height = AbDensityUtils.dip2px(mContext, 90) * 2;
        mGridView.setLayoutParams(layoutParams);
        // mMuenAdapter is a field initialised at construction, so it already exists here; loadData
        // later swaps its items with replaceAll.
        mGridView.setAdapter(mMuenAdapter);
        mBGABanner = (BGABanner) head.findViewById(R.id.mBanner);
        // Banner height keeps a 750:365 ratio to the screen width with integer division; a 1080 px
        // wide screen gives 1080 × 365 / 750 = 525 px.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mScreenWidth, mScreenWidth * 365 / 750);
        mBGABanner.setLayoutParams(lp);
        mLoadMoreListView.addHeaderView(head);

    }


    /**
     * Adapter for the header's icon grid; each bind loads the icon image through Glide with
     * placeholder and error images, sets its name and installs a fresh click handler.
     */
    private Adapter<HomeEntity.HomeData.Icon> mMuenAdapter = new Adapter<HomeEntity.HomeData.Icon>(APP.getInstance(), R.layout.item_home_muen) {
        @Override
        protected void convert(AdapterHelper helper, final HomeEntity.HomeData.Icon icon) {
            ImageView im = helper.getView(R.id.itemImage);
            Glide.with(mContext).load(icon.image).animate(R.anim.glide_zoom_in).error(R.drawable.ic_moren_vertical).placeholder(R.drawable.ic_moren_vertical).into(im);
            helper.setText(R.id.itemName, icon.navi_name);
            helper.getItemView().setOnClickListener(new OnClickEvent() {
                @Override
                public void singleClick(View v) {
                    // An icon with a url opens a web page; one without falls back to a native
                    // screen chosen by app_name.
                    if (!TextUtils.isEmpty(icon.url)) {

                        String url = null;
                        // When is_oauth_token is "1" the page needs a login: "token=" and
                        // APP.getToken() are appended straight after icon.url, and without a login
                        // url stays null so the tap does nothing.
                        if (icon.is_oauth_token.equals("1")) {
                            if (APP.isLogin()) {
                                url = icon.url + "token=" + APP.getToken();
                            }
                        } else {
                            url = icon.url;
                        }
                        if (url != null) {
                            Bundle b = new Bundle();
                            b.putString("BUNDLE_KEY_URL", url);
                            b.putString("BUNDLE_KEY_TITLE", icon.navi_name);
                            readyGo(WebViewActivity.class, b);
                        }
                    } else {
                        // With no app_name a toast is shown. Known names open their screen only
                        // when logged in: "trade" goes to TradingActivity, "redpacket" to
                        // PeakListActivity, and any other name does nothing.
                        if (TextUtils.isEmpty(icon.app_name)) {
                            showToast("暂未开放");
                        } else {

                            if (APP.isLogin()) {
                                if (icon.app_name.equals("trade")) {
                                    readyGo(TradingActivity.class);
                                } else if (icon.app_name.equals("redpacket")) {
                                    readyGo(PeakListActivity.class);
                                }
                            }
                        }
                    }

                }
            });
        }
    };


    /**
     * Binds the banner list to the header carousel; fillBannerItem loads each image and installs a
     * click handler that acts on the banner's linkmodel and linkid.
     */
    private void initHeader(final List<HomeEntity.HomeData.Banners> bannerses) {
        mBGABanner.setAdapter(new BGABanner.Adapter() {
            @Override
            public void fillBannerItem(BGABanner banner, View view, final Object model, int position) {
                showImageByGlideHorizontal(((HomeEntity.HomeData.Banners) model).image, (ImageView) view);
                view.setOnClickListener(new OnClickEvent() {
                    @Override
                    public void singleClick(View v) {
                        final HomeEntity.HomeData.Banners banners = (HomeEntity.HomeData.Banners) model;
                        Bundle bundle = new Bundle();
                        // The bundle carries linkid under "id" and is passed on by the goods
                        // detail and goods list branches.
                        bundle.putString("id", ((HomeEntity.HomeData.Banners) model).linkid);
                        if (banners.linkmodel.equals("goodsdet")) {

                            readyGo(GoodsDescActivity.class, bundle);
                        } else if (banners.linkmodel.equals("goodscate")) {

                            readyGo(GoodsListActivity.class, bundle);
                        } else if (banners.linkmodel.equals("usermessage")) {

                            // For a message banner the details come from the server first,
                            // requested with the current token and linkid; unknown linkmodel
                            // values do nothing.
                            Api.messageDaitl(APP.getToken(), banners.linkid, new TextHttpResponseHandler() {
                                @Override
                                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                    showToast("网络错误");
                                }

                                @Override
                                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                                    WebViewDataEntity webViewDataEntity = AbGsonUtil.json2Bean(responseString, WebViewDataEntity.class);
                                    // Only an isOk() response with non-null data opens the web
                                    // page with the returned title and link; otherwise the
                                    // server's msg is shown, and a network failure shows its own
                                    // toast.
                                    if (webViewDataEntity.isOk() && webViewDataEntity.data != null) {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("BUNDLE_KEY_TITLE", webViewDataEntity.data.title);
                                        bundle.putString("BUNDLE_KEY_URL", webViewDataEntity.data.link);
                                        readyGo(WebViewActivity.class, bundle);
                                    } else {
                                        showToast(webViewDataEntity.msg);
                                    }
                                }
                            });

                        }
                    }
                });
            }
        });
        // Hands the list to BGABanner, which calls fillBannerItem for each entry.
        mBGABanner.setData(bannerses, null);
    }

    /**
     * Each list row is one module from HomeEntity; its numeric name picks the row's heading,
     * layout manager, fixed height and the view type of every nested item.
     */
    @Override
    protected void initAdapter() {
        mAdapter = new Adapter<HomeEntity.HomeData.ModelList>(mContext, R.layout.item_home) {
            @Override
            protected void convert(AdapterHelper helper, final HomeEntity.HomeData.ModelList item) {
                RecyclerView mRecyclerView = helper.getView(R.id.mRecyclerView);


                // Each row's nested list gets an explicit height or wrap-content below, set per
                // module.
                mRecyclerView.setHasFixedSize(true);


                switch (item.name) {
                    // Module 1: header lines and the ll_hot block are shown, the rounded banner
                    // image is 280/710 of the screen width tall, e.g. 1080 × 280 / 710 = 425 px,
                    // and items lie in a horizontal list.
                    case 1:
                        helper.setVisible(R.id.view_line, View.VISIBLE);
                        helper.setVisible(R.id.view_white, View.VISIBLE);
                        helper.setText(R.id.tv_title, "热门推荐");
                        helper.setVisible(R.id.ll_hot, View.VISIBLE);
                        helper.setBackgroundColor(R.id.rl_hot, getResources().getColor(R.color.white));

                        RoundedImageView roundedImageView = helper.getView(R.id.mRoundedImageView);
                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(mScreenWidth, mScreenWidth * 280 / 710);
                        roundedImageView.setLayoutParams(lp);

                        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false) {
                            @Override
                            public boolean canScrollVertically() {
                                return true;
                            }
                        });
                        LinearLayout.LayoutParams lm = (LinearLayout.LayoutParams) mRecyclerView.getLayoutParams();
                        // Height wraps the content so the single horizontal line of cards sets it.
                        lm.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                        mRecyclerView.setLayoutParams(lm);
                        mRecyclerView.setBackgroundColor(getResources().getColor(R.color.white));
                        break;
                    // Module 2: a vertical list that does not scroll itself, so its height is
                    // fixed to hold every item.
                    case 2:
                        helper.setVisible(R.id.view_white, View.GONE);
                        helper.setVisible(R.id.view_line, View.VISIBLE);
                        helper.setVisible(R.id.ll_hot, View.GONE);
                        helper.setText(R.id.tv_title, "限时购");
                        helper.setBackgroundColor(R.id.rl_hot, getResources().getColor(R.color.white));

                        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext) {
                            @Override
                            public boolean canScrollVertically() {
                                return false;
                            }
                        });
                        LinearLayout.LayoutParams lm1 = (LinearLayout.LayoutParams) mRecyclerView.getLayoutParams();
                        // Each item takes TIME_HIGHT plus dip2px(8); with 4 goods that is 4 ×
                        // TIME_HIGHT + 4 × dip2px(8).
                        lm1.height = TIME_HIGHT * item.goods.size() + AbDensityUtils.dip2px(mContext, 8) * item.goods.size();
                        mRecyclerView.setLayoutParams(lm1);
                        mRecyclerView.setBackgroundColor(getResources().getColor(R.color.white));
                        break;
                    // Module 3: a two-column grid that does not scroll itself, on the window
                    // background colour.
                    case 3:
                        helper.setVisible(R.id.view_white, View.GONE);
                        helper.setVisible(R.id.view_line, View.GONE);
                        helper.setVisible(R.id.ll_hot, View.GONE);
                        helper.setText(R.id.tv_title, "更多好货");
                        helper.setBackgroundColor(R.id.rl_hot, getResources().getColor(R.color.windowBackground));
                        mRecyclerView.setLayoutManager(new GridLayoutManager(mContext, 2, GridLayoutManager.VERTICAL, false) {
                            @Override
                            public boolean canScrollVertically() {
                                return false;
                            }
                        });
                        LinearLayout.LayoutParams lm2 = (LinearLayout.LayoutParams) mRecyclerView.getLayoutParams();
                        int rowCount;
                        // Rows round up: 6 goods give 3 rows and 5 goods give 5 / 2 + 1 = 3 rows;
                        // the height is then 3 × MORE_HIGHT plus 3 × dip2px(10).
                        if (item.goods.size() % 2 == 0) {
                            rowCount = item.goods.size() / 2;
                        } else {
                            rowCount = item.goods.size() / 2 + 1;
                        }
                        lm2.height = MORE_HIGHT * rowCount + AbDensityUtils.dip2px(mContext, 10) * rowCount;
                        mRecyclerView.setBackgroundColor(getResources().getColor(R.color.windowBackground));
                        mRecyclerView.setLayoutParams(lm2);
                        break;
                }

                // Each module shows its first banner, when there is one, in a different place:
                // module 2 in the wide image under the heading, modules 1 and 3 in the rounded
                // image.
                if (item.name == 2) {
                    if (!item.banners.isEmpty() && item.banners.get(0) != null) {

                        helper.setVisible(R.id.im, View.VISIBLE);
                        helper.setVisible(R.id.im_top, View.GONE);
                        ImageView imageView = helper.getView(R.id.im);
                        // The image is 140/750 of the screen width tall; 1080 wide gives 1080 ×
                        // 140 / 750 = 201 px.
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mScreenWidth, mScreenWidth * 140 / 750);
                        imageView.setLayoutParams(lp);
                        if (item.banners.get(0) != null) {
                            showImageByGlideHorizontal(item.banners.get(0).image, imageView);
                            imageView.setOnClickListener(new OnClickEvent() {
                                @Override
                                public void singleClick(View v) {
                                    // A linkid of "0" leaves the image without a destination.
                                    if (!item.banners.get(0).linkid.equals("0")) {

                                        Bundle bundle = new Bundle();
                                        bundle.putString("id", item.banners.get(0).linkid);
                                        readyGo(GoodsDescActivity.class, bundle);
                                    }
                                }
                            });
                        }
                    } else {
                        // Both images are set to GONE explicitly, since a reused row view may
                        // still show them from an earlier bind.
                        helper.setVisible(R.id.im_top, View.GONE);
                        helper.setVisible(R.id.im, View.GONE);

                    }
                } else if (item.name == 1) {
                    helper.setVisible(R.id.im_top, View.GONE);
                    helper.setVisible(R.id.im, View.GONE);
                    if (!item.banners.isEmpty() && item.banners.get(0) != null) {
                        helper.setImageUrl(R.id.mRoundedImageView, item.banners.get(0).image);
                        helper.setOnClickListener(R.id.mRoundedImageView, new OnClickEvent() {
                            @Override
                            public void singleClick(View v) {

                                Bundle bundle = new Bundle();
                                bundle.putString("id", item.banners.get(0).linkid);
                                readyGo(GoodsDescActivity.class, bundle);
                            }
                        });

                    }

                } else if (item.name == 3) {
                    helper.setVisible(R.id.im, View.GONE);
                    helper.setVisible(R.id.im_top, View.VISIBLE);
                    if (!item.banners.isEmpty() && item.banners.get(0) != null) {
                        showImageByGlideHorizontal(item.banners.get(0).image, (ImageView) helper.getView(R.id.mRoundedImageView));
                        helper.setOnClickListener(R.id.mRoundedImageView, new OnClickEvent() {
                            @Override
                            public void singleClick(View v) {
                                Bundle bundle = new Bundle();
                                bundle.putString("id", item.banners.get(0).linkid);
                                readyGo(GoodsDescActivity.class, bundle);
                            }
                        });
                    }
                }
                // A new RecyclerAdapter is built on every bind over this module's goods; tapping
                // any item opens its goods detail with item.id.
                mRecyclerView.setAdapter(new RecyclerAdapter<HomeEntity.HomeData.ModelList.Goods>(mContext, item.goods) {
                    @Override
                    protected void convert(RecyclerAdapterHelper helper, final HomeEntity.HomeData.ModelList.Goods item) {
                        helper.getItemView().setOnClickListener(new OnClickEvent() {
                            @Override
                            public void singleClick(View v) {
                                Bundle bundle = new Bundle();
                                bundle.putString("id", item.id);
                                readyGo(GoodsDescActivity.class, bundle);
                            }
                        });
                        // The view type is the module's name (see getItemViewType), so all items
                        // of one module share one layout and take one branch here.
                        if (helper.getItemViewType() == 1) {

                            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) helper.getItemView().getLayoutParams();
                            // Three cards per screen width: 1080 / 3 - dip2px(13) gives 360 - 39 =
                            // 321 px when dip2px(13) is 39. Only the first card gets a left
                            // margin; the top and bottom margins of 10 are raw pixels.
                            layoutParams.width = (mScreenWidth / 3) - AbDensityUtils.dip2px(mContext, 13);
                            if (helper.getLayoutPosition() == 0) {
                                layoutParams.setMargins(
                                        AbDensityUtils.dip2px(mContext, 10), 10, AbDensityUtils.dip2px(mContext, 10), 10);
                            } else {
                                layoutParams.setMargins(
                                        0, 10, AbDensityUtils.dip2px(mContext, 9), 10);
                            }
                            helper.getItemView().setLayoutParams(layoutParams);
                            helper.getItemView().setBackgroundDrawable(GradientDrawableFactory.getGradientDrawable("#FFFFFF"));
                        } else if (helper.getItemViewType() == 2) {

                            helper.getItemView().setBackgroundDrawable(GradientDrawableFactory.getGradientDrawable("#FFFBF3"));
                            CountTimeTextView mCountTimeTextView = helper.getView(R.id.mCountTimeTextView);
                            // Each badge image is hidden when its field is empty or exactly "0"
                            // and shown for any other value; both branches set visibility because
                            // item views are reused.
                            if (TextUtils.isEmpty(item.dintegral)) {
                                helper.setVisible(R.id.im_di, View.GONE);
                            } else {
                                if (item.dintegral.equals("0")) {
                                    helper.setVisible(R.id.im_di, View.GONE);
                                } else {
                                    helper.setVisible(R.id.im_di, View.VISIBLE);
                                }
                            }
                            if (TextUtils.isEmpty(item.buyer_integral)) {
                                helper.setVisible(R.id.im_song, View.GONE);
                            } else {
                                if (item.buyer_integral.equals("0")) {
                                    helper.setVisible(R.id.im_song, View.GONE);
                                } else {
                                    helper.setVisible(R.id.im_song, View.VISIBLE);
                                }
                            }
                            if (TextUtils.isEmpty(item.is_return)) {
                                helper.setVisible(R.id.im_qi, View.GONE);
                            } else {
                                if (item.is_return.equals("0")) {
                                    helper.setVisible(R.id.im_qi, View.GONE);
                                } else {
                                    helper.setVisible(R.id.im_qi, View.VISIBLE);
                                }
                            }


                            Button buy = helper.getView(R.id.bt_buy);
                            // A sale whose now_time is past end_time shows the stopped text and a
                            // grey button with the countdown hidden; equal times still take the
                            // countdown branch with zero left.
                            if (item.now_time > item.end_time) {
                                helper.setVisible(R.id.tv_stop, View.VISIBLE);
                                helper.setVisible(R.id.tv_time_name, View.GONE);
                                mCountTimeTextView.setVisibility(View.GONE);
                                buy.setBackgroundResource(R.drawable.shape_cir_gray);
                                buy.setTextColor(getResources().getColor(R.color.white));
                            } else {
                                buy.setTextColor(getResources().getColor(R.color.red));
                                buy.setBackgroundResource(R.drawable.shape_cir_red);
                                helper.setVisible(R.id.tv_stop, View.GONE);
                                helper.setVisible(R.id.tv_time_name, View.VISIBLE);
                                mCountTimeTextView.setVisibility(View.VISIBLE);
                                // The remaining difference is multiplied by 1000 in long
                                // arithmetic before the countdown starts, e.g. end_time 5000 and
                                // now_time 4940 give 60000.
                                mCountTimeTextView.setLeftTime((item.end_time - item.now_time) * 1000L);
                                mCountTimeTextView.start();

                            }


                        } else if (helper.getItemViewType() == 3) {
                            helper.getItemView().setBackgroundDrawable(GradientDrawableFactory.getGradientDrawable("#FFFFFF"));

                            // Cards take the sizes computed in initView: MORE_IM_WIDH wide and
                            // MORE_HIGHT tall, with the image a square of side MORE_IM_WIDH.
                            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) helper.getItemView().getLayoutParams();
                            lp.height = MORE_HIGHT;
                            lp.width = MORE_IM_WIDH;
                            helper.getItemView().setLayoutParams(lp);
                            RelativeLayout.LayoutParams lp_im = (RelativeLayout.LayoutParams) helper.getView(R.id.im).getLayoutParams();
                            lp_im.height = MORE_IM_WIDH;
                            lp_im.width = MORE_IM_WIDH;
                            helper.getView(R.id.im).setLayoutParams(lp_im);

                            // Same badge rules as for module 2 items.
                            if (TextUtils.isEmpty(item.dintegral)) {
                                helper.setVisible(R.id.im_di, View.GONE);
                            } else {
                                if (item.dintegral.equals("0")) {
                                    helper.setVisible(R.id.im_di, View.GONE);
                                } else {
                                    helper.setVisible(R.id.im_di, View.VISIBLE);
                                }
                            }
                            if (TextUtils.isEmpty(item.buyer_integral)) {
                                helper.setVisible(R.id.im_song, View.GONE);
                            } else {
                                if (item.buyer_integral.equals("0")) {
                                    helper.setVisible(R.id.im_song, View.GONE);
                                } else {
                                    helper.setVisible(R.id.im_song, View.VISIBLE);
                                }
                            }
                            if (TextUtils.isEmpty(item.is_return)) {
                                helper.setVisible(R.id.im_qi, View.GONE);
                            } else {
                                if (item.is_return.equals("0")) {
                                    helper.setVisible(R.id.im_qi, View.GONE);
                                } else {
                                    helper.setVisible(R.id.im_qi, View.VISIBLE);
                                }
                            }

                        }

                        // Title, price with a ¥ prefix and image are set for every view type.
                        helper.setText(R.id.tv_title, item.title);
                        helper.setText(R.id.tv_price, "¥" + item.price);
                        helper.setImageUrl(R.id.im, item.image);
                    }


                    // Inflates the layout matching the module's view type: 1 for the horizontal
                    // card, 2 for the timed row, 3 for the grid card.
                    @Override
                    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                        RecyclerView.ViewHolder holder = null;
                        if (viewType == 1) {
                            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_chird_hot, parent, false);
                            holder = new RecyclerView.ViewHolder(view) {
                            };
                        } else if (viewType == 2) {
                            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_chird_time, parent, false);
                            holder = new RecyclerView.ViewHolder(view) {
                            };
                        } else if (viewType == 3) {
                            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_chird_more, parent, false);
                            holder = new RecyclerView.ViewHolder(view) {
                            };
                        }
                        return holder;
                    }

                    @Override
                    public int getItemViewType(int position) {
                        // Returns the same type for every position: the enclosing module's name.
                        return item.name;
                    }
                });
            }
        };
    }

    /**
     * Fetches the whole home page in one request; a failure reports through onLoadDataFail and
     * closes the progress dialog.
     */
    @Override
    protected void loadData() {
        Api.getHome(new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                onLoadDataFail();
                hideProgressDialog();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                AbLog.il(responseString);
                // The dialog closes before parsing, so it goes away even when the response turns
                // out not to be OK.
                hideProgressDialog();
                HomeEntity homeEntity = AbGsonUtil.json2Bean(responseString, HomeEntity.class);
                // When isOk() is false or data is null nothing is updated and onLoadDataSuccess is
                // not called.
                if (homeEntity.isOk()) {
                    if (homeEntity.data != null) {
                        APP.qq = homeEntity.data.qq;
                        // A missing or empty icon list leaves the grid's current icons in place.
                        if (homeEntity.data.icon != null && homeEntity.data.icon.size() > 0) {
                            mMuenAdapter.replaceAll(homeEntity.data.icon);
                        }
                        if (homeEntity != null) {

                            if (homeEntity.data != null && homeEntity.data.banners != null) {
                                initHeader(homeEntity.data.banners);
                            }
                            if (homeEntity.data.model_list != null) {
                                // mPageSize becomes one more than the module count, e.g. 3 modules
                                // give 4.
                                mPageSize = homeEntity.data.model_list.size() + 1;
                            }
                            List<HomeEntity.HomeData.ModelList> model_list = homeEntity.data.model_list;
                            // Ordering by name, e.g. 3, 1, 2 becomes 1, 2, 3; Collections.sort is
                            // stable, so equal names keep their server order. With no modules
                            // onLoadDataSuccess is not called.
                            if (model_list != null && !model_list.isEmpty()) {
                                //由小到大排序
                                Collections.sort(model_list, new Comparator<HomeEntity.HomeData.ModelList>() {
                                    @Override
                                    public int compare(HomeEntity.HomeData.ModelList o1, HomeEntity.HomeData.ModelList o2) {
                                        return o1.name > o2.name ? 1 : o1.name < o2.name ? -1 : 0;
                                    }
                                });
                                onLoadDataSuccess(model_list);
                            }
                        } else {
                            showToast("数据异常");
                        }
                    }

                }

            }
        });
    }
}
