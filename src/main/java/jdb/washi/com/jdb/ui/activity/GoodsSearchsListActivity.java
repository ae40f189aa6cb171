/*
 * Shows goods matching a typed keyword in the same two-column card grid as the category list. The
 * keyword may arrive in the launch intent under KEYWORDS and prefill the search box; tapping
 * tv_message reloads, and loadData reads the box's trimmed text each time, sending it with
 * APP.getToken() and mPage to Api.searchGoodslists. Successful replies hand data.goods_list to the
 * refresh base class, and card sizes come from initView as in GoodsListActivity.
 */
package jdb.washi.com.jdb.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.dream.library.utils.AbDensityUtils;
import com.dream.library.utils.AbGsonUtil;
import com.dream.library.utils.OnClickEvent;
import com.dream.library.utils.annotation.annotation.ViewInject;
import com.dream.library.utils.annotation.annotation.event.OnClick;
import com.loopj.android.http.TextHttpResponseHandler;
import com.pacific.adapter.RecyclerAdapter;
import com.pacific.adapter.RecyclerAdapterHelper;

import cz.msebera.android.httpclient.Header;

import jdb.washi.com.jdb.APP;
import jdb.washi.com.jdb.R;
import jdb.washi.com.jdb.base.BaseRecyclerViewRefreshActivity;
import jdb.washi.com.jdb.entity.GoodsSearchListEntity;
import jdb.washi.com.jdb.http.Api;
import jdb.washi.com.jdb.ui.view.GradientDrawableFactory;

//搜索展示列表
public class GoodsSearchsListActivity extends BaseRecyclerViewRefreshActivity<GoodsSearchListEntity.GoodsSearch.GoodsListBean> {

    private int MORE_HIGHT;
    private int MORE_IM_WIDH;//商品宽度

    /**
     * Intent extra name read in initView for the starting keyword.
     */
    public static String KEYWORDS = "keywords";

    @ViewInject(R.id.et_keywords)
    EditText mKeywords;

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_good_searchs_list;
    }

    /**
     * Back closes the screen; tv_message reloads, so the query uses whatever text is in the box at
     * that moment.
     */
    @OnClick({R.id.im_back, R.id.tv_message})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.im_back:
                finish();
                break;
            case R.id.tv_message://搜索
                refreshData();
                break;
        }
    }


    @Override
    protected void initView(Bundle savedInstanceState) {
        // Same sizing as the category grid: half the screen width minus the dip2px value for 15,
        // with the dip2px value for 60 added for the card height.
        MORE_IM_WIDH = mScreenWidth / 2 - AbDensityUtils.dip2px(mContext, 15);
        MORE_HIGHT = MORE_IM_WIDH + AbDensityUtils.dip2px(mContext, 60);

        String keywords = getIntent().getStringExtra(KEYWORDS);
        // A null or empty extra leaves the box as laid out.
        if(!TextUtils.isEmpty(keywords)){
            mKeywords.setText(keywords);
        }

        initPullRefreshAndLoadMore();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    /**
     * Binds each GoodsListBean with the same card sizing, detail-screen click and badge rules as
     * GoodsListActivity: a badge is hidden for null, empty or "0" and shown otherwise.
     */
    @Override
    protected void initAdapter() {
        // 商品
        mAdapter = new RecyclerAdapter<GoodsSearchListEntity.GoodsSearch.GoodsListBean>(mContext, new int[]{R.layout.item_goodslist}) {
            @Override
            protected void convert(RecyclerAdapterHelper helper, final GoodsSearchListEntity.GoodsSearch.GoodsListBean item) {
                helper.setText(R.id.tv_title, item.title).setText(R.id.tv_price, "¥ " + item.price);
                showImageByGlideVertical(item.image, helper.getView(R.id.im));

                helper.getItemView().setBackgroundDrawable(GradientDrawableFactory.getGradientDrawable("#FFFFFF"));

                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) helper.getItemView().getLayoutParams();
                lp.height = MORE_HIGHT;
                lp.width = MORE_IM_WIDH;
                helper.getItemView().setLayoutParams(lp);

                RelativeLayout.LayoutParams lp_im = (RelativeLayout.LayoutParams) helper.getView(R.id.im).getLayoutParams();
                lp_im.height = MORE_IM_WIDH;
                lp_im.width = MORE_IM_WIDH;
                helper.getView(R.id.im).setLayoutParams(lp_im);

                // Sends the item's id under "id" to GoodsDescActivity.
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

    @Override
    protected void loadData() {
        // Read and trimmed at every load, so paging and refresh both use the current box contents,
        // and a box holding only spaces sends an empty keyword.
        String keywords = mKeywords.getText().toString().trim();
        Api.searchGoodslists(APP.getToken(), keywords, mPage, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                onLoadDataFail();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // A reply whose isOk() is false goes to onLoadDataFail; otherwise only
                // data.goods_list reaches the base class.
                GoodsSearchListEntity goodsSearchListEntity = AbGsonUtil.json2Bean(responseString, GoodsSearchListEntity.class);
                if (goodsSearchListEntity.isOk()) {
                    onLoadDataSuccess(goodsSearchListEntity.data.goods_list);
                } else {
                    onLoadDataFail();
                }
            }
        });
    }

    /**
     * Two columns; with 8 results, positions 0 to 7 take one column each and position 8 spans
     * both.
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
}
