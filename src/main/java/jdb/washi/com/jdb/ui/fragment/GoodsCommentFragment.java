/*
 * Shows a pull-to-refresh, load-more list of reviews for one goods item. It supplies the row
 * binding, a linear layout manager and loadData, which fetches the page numbered mPage and reports
 * the result back through onLoadDataSuccess or onLoadDataFail. The goods id is read from the
 * static GoodsDescActivity.goodsId rather than from arguments.
 */
package jdb.washi.com.jdb.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dream.library.utils.AbDateUtils;
import com.dream.library.utils.AbGsonUtil;
import com.dream.library.utils.AbLog;
import com.loopj.android.http.TextHttpResponseHandler;
import com.makeramen.roundedimageview.RoundedImageView;
import com.pacific.adapter.RecyclerAdapter;
import com.pacific.adapter.RecyclerAdapterHelper;

import cz.msebera.android.httpclient.Header;

import jdb.washi.com.jdb.R;
import jdb.washi.com.jdb.base.BaseRecyclerViewPullRefreshFragment;
import jdb.washi.com.jdb.entity.GoodsCommentEntity;
import jdb.washi.com.jdb.http.Api;
import jdb.washi.com.jdb.ui.activity.GoodsDescActivity;

public class GoodsCommentFragment extends BaseRecyclerViewPullRefreshFragment {

    @Override
    protected void initAdapter() {
        mAdapter = new RecyclerAdapter<GoodsCommentEntity.GoodsComment>(mContext, new int[]{R.layout.item_goods_comment}) {
            @Override
            protected void convert(RecyclerAdapterHelper helper, GoodsCommentEntity.GoodsComment item) {
                // ratings and crdate arrive as strings and must be numeric. crdate is treated as
                // seconds and multiplied by 1000 for the millisecond formatter, so "60" becomes
                // 60000 ms before it is formatted as yyyy/MM/dd.
                helper.setText(R.id.tv_name, item.nickname)
                        .setText(R.id.tv_content, item.content)
                        .setRating(R.id.rb_comment, Float.parseFloat(item.ratings))
                        .setText(R.id.tv_time, AbDateUtils.convertMillis2DateStr(Long.parseLong(item.crdate) * 1000, "yyyy/MM/dd"));
                RoundedImageView roundedImageView = (RoundedImageView) helper.getView(R.id.mCircleImageView);
                showImageByGlideVertical(item.user_image, roundedImageView);
            }
        };
    }

    @Override
    protected void loadData() {
        // GoodsDescActivity.goodsId must already hold the current goods id when a page is
        // requested.
        Api.getCommentList(GoodsDescActivity.goodsId, mPage, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                onLoadDataFail();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // Logs the raw response before parsing.
                AbLog.il(responseString);
                GoodsCommentEntity goodsCommentEntity = AbGsonUtil.json2Bean(responseString, GoodsCommentEntity.class);
                // A response that is not ok is reported as a failed load, the same as a network
                // failure.
                if (goodsCommentEntity.isOk()) {
                    onLoadDataSuccess(goodsCommentEntity.data);
                } else {
                    onLoadDataFail();
                }
            }
        });
    }

    @Override
    protected RecyclerView.LayoutManager getLayoutManager() {
        return new LinearLayoutManager(mContext);
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.fragment_shop_comment;
    }

    @Override
    protected void initView(View view, @Nullable Bundle savedInstanceState) {
        // Sets up pull-to-refresh and load-more on the inflated view.
        initPullRefreshAndLoadMore(view);
    }

    /**
     * Empty: page loading goes through loadData instead.
     */
    @Override
    protected void initData(View view, @Nullable Bundle savedInstanceState) {

    }
}
