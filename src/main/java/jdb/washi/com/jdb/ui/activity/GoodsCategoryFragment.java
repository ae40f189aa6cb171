/*
 * Shows a two-pane goods category browser: a left list of top-level categories and a right list of
 * the selected category's second-level groups, each holding a three-column grid of third-level
 * items. initData downloads the whole tree once and keeps it in goodsCateEntity. When a left row
 * is tapped, the left adapter reads that field and layoutPosition to refill the right adapter.
 * Tapping a third-level item opens GoodsListActivity with its id, and the message and search icons
 * open their screens only for a logged-in user.
 */
package jdb.washi.com.jdb.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dream.library.utils.AbGsonUtil;
import com.dream.library.utils.OnClickEvent;
import com.dream.library.utils.annotation.annotation.ViewInject;
import com.dream.library.utils.annotation.annotation.event.OnClick;
import com.loopj.android.http.TextHttpResponseHandler;
import com.pacific.adapter.RecyclerAdapter;
import com.pacific.adapter.RecyclerAdapterHelper;

import cz.msebera.android.httpclient.Header;

import java.util.List;

import jdb.washi.com.jdb.APP;
import jdb.washi.com.jdb.R;
import jdb.washi.com.jdb.base.BaseFragment;
import jdb.washi.com.jdb.entity.GoodsCateEntity;
import jdb.washi.com.jdb.http.Api;

public class GoodsCategoryFragment extends BaseFragment {


    @ViewInject(R.id.recycleView_left)
    RecyclerView mRecyclerViewLeft;
    @ViewInject(R.id.recycleView_right)
    RecyclerView mRecyclerViewRight;
    @ViewInject(R.id.ll)
    LinearLayout ll;
    /**
     * Index of the selected left row; it starts at 0 to match initData, which fills the right pane
     * from the first category.
     */
    private int layoutPosition = 0;
    /**
     * Set only by the fetch in initData; the left row click handler indexes into its data list.
     */
    private GoodsCateEntity goodsCateEntity;


    /**
     * Binds each top-level category and owns the selection, since both the click handler and the
     * highlight depend on layoutPosition.
     */
    private RecyclerAdapter mRecyclerAdapterLeft = new RecyclerAdapter<GoodsCateEntity.CateOne>(
            APP.getInstance(),
            R.layout.item_goodstype_rv1
    ) {
        @Override
        protected void convert(final RecyclerAdapterHelper helper, final GoodsCateEntity.CateOne item) {
            if (helper.getAdapterPosition() == 0) {
                helper.getItemView().setBackgroundColor(
                        getResources().getColor(R.color.windowBackground));
            }
            helper.setText(R.id.tv_name, item.name);
            helper.getItemView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tapped row is recorded first; notifyDataSetChanged then rebinds every
                    // row, so convert paints only this one with windowBackground and red text and
                    // resets each other row to white with translucent black text.
                    layoutPosition = helper.getLayoutPosition();
                    notifyDataSetChanged();
                    // Clearing before adding means a category with no sub groups leaves the right
                    // pane empty instead of still showing the previous groups.
                    mRecyclerAdapterRight.clear();
                    if (goodsCateEntity.data.get(layoutPosition).sub != null && goodsCateEntity.data.get(layoutPosition).sub.size() > 0) {
                        mRecyclerAdapterRight.addAll(goodsCateEntity.data.get(layoutPosition).sub);
                    }

                }
            });

            if (helper.getLayoutPosition() == layoutPosition) {
                helper.getItemView().setBackgroundColor(
                        getResources().getColor(R.color.windowBackground));
                ((TextView) (helper.getView(R.id.tv_name))).setTextColor(getResources().getColor(R.color.red));
            } else {
                helper.getItemView().setBackgroundColor(
                        getResources().getColor(R.color.white));
                ((TextView) (helper.getView(R.id.tv_name))).setTextColor(getResources().getColor(R.color.alpha_70_black));
            }
        }
    };
    /**
     * Each second-level row embeds its own RecyclerView for the third-level items.
     */
    private RecyclerAdapter mRecyclerAdapterRight = new RecyclerAdapter<GoodsCateEntity.CateOne.CateTwo>(
            APP.getInstance(),
            R.layout.item_goodstype_rv2
    ) {
        @Override
        protected void convert(RecyclerAdapterHelper helper, GoodsCateEntity.CateOne.CateTwo item) {

            RecyclerView mRecyclerView = (RecyclerView) helper.getView(R.id.recycleView_chird);
            // A layout manager and a new inner adapter are created on every bind, so a recycled
            // row starts from an empty grid before item.sub is added.
            mRecyclerView.setLayoutManager(new GridLayoutManager(mContext, 3, OrientationHelper.VERTICAL, false));

            helper.setText(R.id.tv_name, item.name);
            mRecyclerView.setAdapter(new RecyclerAdapter<GoodsCateEntity.CateOne.CateTwo.CateThree>(APP.getInstance(), R.layout.item_goodstype_rv3) {
                @Override
                protected void convert(RecyclerAdapterHelper helper, GoodsCateEntity.CateOne.CateTwo.CateThree item) {

                    showImageByGlideVertical(item.img_url, (ImageView) (helper.getView(R.id.iv_good_img)));
                    helper.setText(R.id.tv_good_name, item.name);
                    helper.getItemView().setOnClickListener(new OnClickEvent() {
                        @Override
                        public void singleClick(View v) {
                            Bundle bundle = new Bundle();
                            // GoodsListActivity receives the third-level category id under the key
                            // "id".
                            bundle.putString("id", item.id);
                            readyGo(GoodsListActivity.class, bundle);
                        }
                    });
                }
            });

            if (item.sub != null && item.sub.size() > 0) {
                ((RecyclerAdapter) mRecyclerView.getAdapter()).addAll(item.sub);
            }

        }
    };


    @Override
    protected int getContentViewLayoutId() {
        return R.layout.fragment_goos_category;
    }

    /**
     * Both icons require login; without it a "please log in" toast appears and no screen opens.
     */
    @OnClick({R.id.im_message, R.id.im_search})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.im_message:
                if (!APP.isLogin()) {
                    showToast("请登录");
                    return;
                }
                readyGo(MessageActivity.class);
                break;
            case R.id.im_search:
                if (!APP.isLogin()) {
                    showToast("请登录");
                    return;
                }
                readyGo(SearchActivity.class);
                break;
            default:
                break;
        }
    }

    @Override
    protected View getLoadingTargetView() {
        return ll;
    }

    @Override
    protected void initView(View view, @Nullable Bundle savedInstanceState) {

        mRecyclerViewLeft.setLayoutManager(new LinearLayoutManager(mContext, OrientationHelper.VERTICAL, false));
        mRecyclerViewRight.setLayoutManager(new LinearLayoutManager(mContext, OrientationHelper.VERTICAL, false));
        mRecyclerViewLeft.setAdapter(mRecyclerAdapterLeft);
        mRecyclerViewRight.setAdapter(mRecyclerAdapterRight);
    }

    @Override
    protected void initData(View view, @Nullable Bundle savedInstanceState) {
        // The dialog is hidden in both callbacks, so it closes whether the request succeeds or
        // fails.
        showProgressDialog();
        Api.getGoodsCate(new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                hideProgressDialog();

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                hideProgressDialog();
                goodsCateEntity = AbGsonUtil.json2Bean(responseString, GoodsCateEntity.class);
                if (goodsCateEntity != null && goodsCateEntity.isOk() && goodsCateEntity.data != null) {

                    // The full top-level list goes to the left pane; layoutPosition is still 0, so
                    // the first row is drawn as selected.
                    mRecyclerAdapterLeft.addAll(goodsCateEntity.data);


                    // The empty check guards get(0); a first category without sub leaves the right
                    // pane empty.
                    if (!goodsCateEntity.data.isEmpty() && goodsCateEntity.data.get(0).sub != null) {
                        mRecyclerAdapterRight.addAll(goodsCateEntity.data.get(0).sub);
                    }
                } else {
                    // A body that fails to parse yields null and the generic "data error" message;
                    // otherwise the server's msg is shown.
                    showToast(goodsCateEntity == null ? "数据异常" : goodsCateEntity.msg);
                }
            }
        });
    }
}
