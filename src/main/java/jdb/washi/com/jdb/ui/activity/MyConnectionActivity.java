/*
 * Shows the user's saved goods as a paged two-column grid on top of
 * BaseRecyclerViewRefreshActivity. initView computes cell sizes from the screen width and sets up
 * pull-to-refresh. loadData fetches page mPage for the user's token and hands the parsed list to
 * onLoadDataSuccess or onLoadDataFail. The adapter's convert sizes and fills each cell. Tapping a
 * cell opens GoodsDescActivity with the goods id, and tapping its im_connect icon sends a cancel
 * request that reloads the list when the server answers ok.
 */
package jdb.washi.com.jdb.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.dream.library.utils.AbDensityUtils;
import com.dream.library.utils.AbGsonUtil;
import com.dream.library.utils.OnClickEvent;
import com.loopj.android.http.TextHttpResponseHandler;
import com.makeramen.roundedimageview.RoundedImageView;
import com.pacific.adapter.RecyclerAdapter;
import com.pacific.adapter.RecyclerAdapterHelper;

import cz.msebera.android.httpclient.Header;

import jdb.washi.com.jdb.APP;
import jdb.washi.com.jdb.R;
import jdb.washi.com.jdb.base.BaseRecyclerViewRefreshActivity;
import jdb.washi.com.jdb.entity.BaseEntity;
import jdb.washi.com.jdb.entity.GoodsListEntity;
import jdb.washi.com.jdb.http.Api;
import jdb.washi.com.jdb.ui.view.GradientDrawableFactory;

public class MyConnectionActivity extends BaseRecyclerViewRefreshActivity {
    /**
     * Cell height in pixels, set in initView as the image side plus 60 dp.
     */
    private int MORE_HIGHT;
    /**
     * Cell width and image side in pixels, set to half the screen width less 15 dp. convert reads
     * both fields, so while they are still 0 a bound cell would have no size.
     */
    private int MORE_IM_WIDH;

    @Override
    protected void initAdapter() {
        mAdapter = new RecyclerAdapter<GoodsListEntity.Goods>(mContext, new
                int[]{R.layout.item_goodslist}) {

            @Override
            protected void convert(RecyclerAdapterHelper helper, final GoodsListEntity.Goods item) {
                helper.setText(R.id.tv_title, item.title)
                        .setText(R.id.tv_price, "¥ " + item.price);
                showImageByGlideVertical(item.image, (RoundedImageView) helper.getView(R.id.im));
                helper.getItemView().setBackgroundDrawable(GradientDrawableFactory
                        .getGradientDrawable("#FFFFFF"));

                // The item's own params are overwritten on every bind, so each cell takes the
                // computed grid size whatever the item layout declares.
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) helper.getItemView()
                        .getLayoutParams();
                lp.height = MORE_HIGHT;
                lp.width = MORE_IM_WIDH;
                helper.getItemView().setLayoutParams(lp);

                // The cast requires the im view to sit in a RelativeLayout inside item_goodslist,
                // or it throws ClassCastException. The image is forced square at the cell width.
                RelativeLayout.LayoutParams lp_im = (RelativeLayout.LayoutParams) helper.getView
                        (R.id.im).getLayoutParams();
                lp_im.height = MORE_IM_WIDH;
                lp_im.width = MORE_IM_WIDH;
                helper.getView(R.id.im).setLayoutParams(lp_im);

                helper.getItemView().setOnClickListener(new OnClickEvent() {
                    @Override
                    public void singleClick(View v) {
                        // GoodsDescActivity receives the goods id under the key "id".
                        Bundle bundle = new Bundle();
                        bundle.putString("id", item.goods_id);
                        readyGo(GoodsDescActivity.class, bundle);
                    }
                });


                // MyLookActivity binds the same item_goodslist layout without touching im_connect,
                // while here the icon is shown on every cell.
                helper.setVisible(R.id.im_connect, View.VISIBLE);
                helper.setOnClickListener(R.id.im_connect, new OnClickEvent() {
                    @Override
                    public void singleClick(View v) {
                        showProgressDialog();
                        // Sends a CANCEL connection request for this goods id with the saved
                        // token. The progress dialog is hidden on both outcomes, and a non-ok
                        // reply leaves the list as it is with no message.
                        Api.goodsConnection(Api.ConnectionType.CANCEL, item.goods_id, APP
                                        .getToken(),
                                new TextHttpResponseHandler() {
                                    @Override
                                    public void onFailure(int statusCode, Header[] headers, String
                                            responseString, Throwable throwable) {
                                        hideProgressDialog();
                                    }

                                    @Override
                                    public void onSuccess(int statusCode, Header[] headers,
                                                          String responseString) {
                                        hideProgressDialog();
                                        BaseEntity b = AbGsonUtil.json2Bean(responseString,
                                                BaseEntity.class);
                                        // Only an ok reply triggers the reload through the
                                        // pull-to-refresh frame, so the list reflects the
                                        // cancelled item.
                                        if (b.isOk()) {
                                            mPtrClassicFrameLayout.autoRefresh();
                                            refreshData();
                                        }
                                    }
                                });
                    }
                });
            }
        };
    }

    @Override
    protected void loadData() {
        // mPage is the page index kept by the base class. The reply JSON is parsed into
        // GoodsListEntity, and its data goes to onLoadDataSuccess only when isOk() holds; anything
        // else counts as a failure.
        Api.getMyConnetion(APP.getToken(), mPage,

                new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String
                            responseString, Throwable throwable) {
                        onLoadDataFail();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String
                            responseString) {
                        hideProgressDialog();
                        GoodsListEntity goodsListEntity = AbGsonUtil.json2Bean
                                (responseString, GoodsListEntity.class);
                        if (goodsListEntity.isOk()) {
                            onLoadDataSuccess(goodsListEntity.data);
                        } else {
                            onLoadDataFail();
                        }

                    }
                });
    }


    @Override
    protected RecyclerView.LayoutManager getLayoutManager() {

        GridLayoutManager gl = new GridLayoutManager(mContext, 2);
        // Each adapter item takes one of the two spans, so goods fill two per row, and a position
        // at or past mAdapter's item count takes both spans and fills the whole row. With 5 items,
        // positions 0 to 4 lay out as rows of 2, 2 and 1, and a position 5 would span the full
        // width.
        gl.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

            @Override
            public int getSpanSize(int position) {
                if (position < mAdapter.getItemCount()) {
                    return 1;


                } else {
                    return 2;
                }
            }
        });
        return gl;
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_myconection;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setVisibleLeft(true);
        setTopTitle("我的收藏");
        showProgressDialog();
        // At 1080 px wide and density 3, 540 minus 45 gives a 495 px cell width and image side,
        // and 495 plus 180 gives a 675 px cell height. Both are set ahead of
        // initPullRefreshAndLoadMore, so the sizes exist before the list setup runs.
        MORE_IM_WIDH = mScreenWidth / 2 - AbDensityUtils.dip2px(mContext, 15);
        MORE_HIGHT = MORE_IM_WIDH + AbDensityUtils.dip2px(mContext, 60);
        initPullRefreshAndLoadMore();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }
}
