/*
 * Two-pane category browser filled from one Api.getTradeCate response. The left list shows the
 * top-level categories. The right list shows the groups of the selected category, and each group
 * holds its own 3-column grid of items. The left adapter's click handler shares layoutPosition and
 * mTradingCateEntity with its bind code. Tapping an item in a grid opens TradingChridActivity with
 * that item's id and name.
 */
package jdb.washi.com.jdb.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dream.library.utils.AbGsonUtil;
import com.dream.library.utils.OnClickEvent;
import com.dream.library.utils.annotation.annotation.ViewInject;
import com.loopj.android.http.TextHttpResponseHandler;
import com.pacific.adapter.RecyclerAdapter;
import com.pacific.adapter.RecyclerAdapterHelper;

import cz.msebera.android.httpclient.Header;

import jdb.washi.com.jdb.APP;
import jdb.washi.com.jdb.R;
import jdb.washi.com.jdb.base.BaseActivity;
import jdb.washi.com.jdb.entity.TradingCateEntity;
import jdb.washi.com.jdb.http.Api;

public class TradingActivity extends BaseActivity {
    @ViewInject(R.id.ll)
    LinearLayout ll;
    @ViewInject(R.id.recycleView_left)
    RecyclerView mRecyclerViewLeft;
    @ViewInject(R.id.recycleView_right)
    RecyclerView mRecyclerViewRight;

    /**
     * Set in onSuccess before any left rows exist. Left-row clicks index into its data list by row
     * position, so the indices line up with the left adapter's contents.
     */
    private TradingCateEntity mTradingCateEntity;

    /**
     * Index of the highlighted left row. Its start value of 0 matches initData, which fills the
     * right pane with the first category's groups.
     */
    private int layoutPosition = 0;

    private RecyclerAdapter mRecyclerAdapterLeft = new RecyclerAdapter<TradingCateEntity.TradingCate>(APP.getInstance(), new int[]{R.layout.item_goodstype_rv1}) {
        @Override
        protected void convert(final RecyclerAdapterHelper helper, final TradingCateEntity.TradingCate item) {
            if (helper.getAdapterPosition() == 0) {
                helper.getItemView()
                        .setBackgroundColor(
                                getResources().getColor(R.color.windowBackground));
            }
            helper.setText(R.id.tv_name, item.name);
            helper.getItemView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click records the row, rebinds every left row so the highlight moves, then
                    // replaces the right pane. If the chosen category's sub is null or empty, the
                    // right pane stays cleared.
                    layoutPosition = helper.getLayoutPosition();
                    notifyDataSetChanged();
                    mRecyclerAdapterRight.clear();
                    if (mTradingCateEntity.data.get(layoutPosition).sub != null && mTradingCateEntity.data.get(layoutPosition).sub.size() > 0) {
                        mRecyclerAdapterRight.addAll(mTradingCateEntity.data.get(layoutPosition).sub);
                    }
                }
            });
            // Both branches set the background and the text color, so a recycled row never keeps
            // the colors of its old position. The selected row gets windowBackground with red
            // text; the others get white with alpha_70_black.
            if (helper.getLayoutPosition() == layoutPosition) {
                helper.getItemView()
                        .setBackgroundColor(
                                getResources().getColor(R.color.windowBackground));
                ((TextView) helper.getView(R.id.tv_name)).setTextColor(getResources().getColor(R.color.red));
            } else {
                helper.getItemView()
                        .setBackgroundColor(
                                getResources().getColor(R.color.white));
                ((TextView) helper.getView(R.id.tv_name)).setTextColor(getResources().getColor(R.color.alpha_70_black));
            }
        }
    };


    private RecyclerAdapter mRecyclerAdapterRight = new RecyclerAdapter<TradingCateEntity.TradingCate.Sub>(APP.getInstance(), new int[]{R.layout.item_goodstype_rv2}) {
        @Override
        protected void convert(final RecyclerAdapterHelper helper, final TradingCateEntity.TradingCate.Sub item) {
            // Each bind of a group row gives the nested list a new 3-column vertical grid and a
            // new adapter. For example, 7 items lay out as rows of 3, 3 and 1.
            RecyclerView recyclerView = (RecyclerView) helper.getView(R.id.recycleView_chird);
            recyclerView.setLayoutManager(new GridLayoutManager(mContext, 3, LinearLayoutManager.VERTICAL, false));
            helper.setText(R.id.tv_name, item.name);
            recyclerView.setAdapter(new RecyclerAdapter<TradingCateEntity.TradingCate.Sub.SubX>(APP.getInstance(), new int[]{R.layout.item_goodstype_rv3}) {
                @Override
                protected void convert(RecyclerAdapterHelper helper, final TradingCateEntity.TradingCate.Sub.SubX subX) {
                    showImageByGlideVertical(subX.image, (ImageView) helper.getView(R.id.iv_good_img));
                    helper.setText(R.id.tv_good_name, subX.name);
                    helper.getItemView().setOnClickListener(new OnClickEvent() {
                        @Override
                        public void singleClick(View v) {
                            Bundle bundle = new Bundle();
                            // Concatenating with "" turns the id into a string.
                            // TradingChridActivity reads the "id" and "title" extras from this
                            // bundle.
                            bundle.putString("id", subX.id + "");
                            bundle.putString("title", subX.name);
                            readyGo(TradingChridActivity.class, bundle);
                        }
                    });
                }
            });
            // The nested adapter is filled only after it is attached. A group with no items shows
            // an empty grid.
            if (item.sub != null && item.sub.size() > 0) {
                ((RecyclerAdapter) recyclerView.getAdapter()).addAll(item.sub);
            }
        }
    };


    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_trading;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        mRecyclerViewLeft.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        mRecyclerViewRight.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));

        mRecyclerViewLeft.setAdapter(mRecyclerAdapterLeft);
        mRecyclerViewRight.setAdapter(mRecyclerAdapterRight);

        setTopTitle("交易大厅");
        setVisibleLeft(true);

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        showProgressDialog();
        // The dialog is hidden in both callbacks. Failure only shows a toast and leaves both lists
        // empty.
        Api.getTradeCate(new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                hideProgressDialog();
                showToast("网络错误");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                hideProgressDialog();
                mTradingCateEntity = AbGsonUtil.json2Bean(responseString, TradingCateEntity.class);
                // A response that is not ok, or has null data, shows msg and adds nothing.
                if (mTradingCateEntity.isOk() && mTradingCateEntity.data != null) {
                    mRecyclerAdapterLeft.addAll(mTradingCateEntity.data);
                    // The isEmpty check keeps get(0) from throwing on an empty category list. The
                    // right pane starts with category 0's groups to match layoutPosition 0.
                    if (!mTradingCateEntity.data.isEmpty() && mTradingCateEntity.data.get(0).sub != null)
                        mRecyclerAdapterRight.addAll(mTradingCateEntity.data.get(0).sub);
                } else {
                    showToast(mTradingCateEntity.msg);
                }
            }
        });
    }
}
