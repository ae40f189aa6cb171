/*
 * Lists the user's own comments in pages, with pull-to-refresh and load-more from
 * BaseListViewRefreshActivity. initAdapter binds each row: title, text, date, rating and image,
 * and tapping a row opens that product. loadData requests page mPage with the stored token and
 * hands the result to onLoadDataSuccess or onLoadDataFail. initView calls
 * initPullRefreshAndLoadMore, which starts the first load.
 */
package jdb.washi.com.jdb.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RatingBar;

import com.dream.library.utils.AbDateUtils;
import com.dream.library.utils.AbGsonUtil;
import com.dream.library.utils.OnClickEvent;
import com.loopj.android.http.TextHttpResponseHandler;
import com.pacific.adapter.Adapter;
import com.pacific.adapter.AdapterHelper;

import cz.msebera.android.httpclient.Header;

import jdb.washi.com.jdb.APP;
import jdb.washi.com.jdb.R;
import jdb.washi.com.jdb.base.BaseListViewRefreshActivity;
import jdb.washi.com.jdb.entity.MyCommentEntity;
import jdb.washi.com.jdb.http.Api;

public class MyCommentActivity extends BaseListViewRefreshActivity<MyCommentEntity.MyComment> {

    @Override
    protected void initAdapter() {
        mAdapter = new Adapter<MyCommentEntity.MyComment>(mContext, R.layout.item_my_comment) {
            @Override
            protected void convert(AdapterHelper helper, final MyCommentEntity.MyComment item) {
                // The L suffix keeps the multiplication in long arithmetic, so seconds such as
                // 1500000000 become 1500000000000 ms without overflow. The ratings string is
                // parsed to a float for the star bar, for example "4.5".
                helper.setText(R.id.tv_title, item.title)
                        .setText(R.id.tv_content, item.content)
                        .setText(R.id.tv_time, AbDateUtils.convertMillis2DateStr(item.crdate * 1000L, "yyyy/MM/dd"));
                ((RatingBar) helper.getView(R.id.rb_comment)).setRating(Float.parseFloat(item.ratings));
                showImageByGlideVertical(item.image, helper.getView(R.id.im));
                helper.getItemView().setOnClickListener(new OnClickEvent() {
                    @Override
                    public void singleClick(View v) {
                        Bundle bundle = new Bundle();
                        // The product is passed under "id", the same key MainActivity uses when it
                        // opens GoodsDescActivity.
                        bundle.putString("id", item.goods_id);
                        readyGo(GoodsDescActivity.class, bundle);
                    }
                });
            }
        };
    }

    @Override
    protected void loadData() {
        Api.getMyComment(APP.getToken(), mPage, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                onLoadDataFail();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                MyCommentEntity myCommentEntity = AbGsonUtil.json2Bean(responseString, MyCommentEntity.class);
                // A server refusal goes through the same failure path as a network error.
                if (myCommentEntity.isOk()) {
                    // A null data list reaches the base class's empty-list branch.
                    onLoadDataSuccess(myCommentEntity.data);
                } else {
                    onLoadDataFail();
                }
            }
        });
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_my_comment;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setVisibleLeft(true);
        setTopTitle("我的评论");
        // Must come after the content view is set. It also sends the first request.
        initPullRefreshAndLoadMore();
    }

    /**
     * Left empty because loading already starts in initView.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
    }
}
