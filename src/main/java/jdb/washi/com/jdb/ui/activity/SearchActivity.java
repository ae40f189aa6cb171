/*
 * Shows a search screen with a keyword box and two five-column grids: hot keywords and the user's
 * own past searches, both filled by one server call. Entering a keyword and tapping search, or
 * tapping any grid cell, opens GoodsSearchsListActivity with that keyword in the bundle. The page
 * counter controls which batch the server returns. The change button increments it and reloads, a
 * successful history delete resets it to 0 and reloads, and onResume reloads with the current
 * value. loadData empties both adapters before each request, so batches never mix.
 */
package jdb.washi.com.jdb.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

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
import jdb.washi.com.jdb.base.BaseActivity;
import jdb.washi.com.jdb.entity.BaseEntity;
import jdb.washi.com.jdb.entity.SearchEntity;
import jdb.washi.com.jdb.http.Api;

public class SearchActivity extends BaseActivity {

    @ViewInject(R.id.et_keywords)
    EditText mKeywords;

    /**
     * Handles the back, search, change-batch and clear-history buttons, one case per view id.
     */
    @OnClick({R.id.im_back,R.id.tv_message,R.id.tv_change,R.id.tv_clear})
    void onclick(View view) {
        switch (view.getId()) {
            case R.id.im_back:
                finish();
                break;
            case R.id.tv_message:
                // Trimmed so input of only spaces counts as empty and shows the prompt instead of
                // opening a search.
                String keywords = mKeywords.getText().toString().trim();
                if (TextUtils.isEmpty(keywords)) {
                    showToast("请输入搜索商品");
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString(GoodsSearchsListActivity.KEYWORDS, keywords);
                readyGo(GoodsSearchsListActivity.class, bundle);
                break;
            case R.id.tv_change:
                // Moves to the next batch, and loadData sends the new value to Api.hotSearch. No
                // upper bound is applied here, so the server decides what a page past the end
                // returns.
                page++;
                loadData();
                break;
            case R.id.tv_clear:
                showProgressDialog();
                // Deletes the user's saved searches on the server, then reloads from page 0 so the
                // history grid reflects the deletion. On failure only the dialog is hidden and the
                // grids keep their contents.
                Api.delUserSearch(APP.getToken(), new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        hideProgressDialog();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        hideProgressDialog();
                        BaseEntity entity = AbGsonUtil.json2Bean(responseString, BaseEntity.class);
                        if (entity.isOk()) {
                            showToast(entity.msg);
                            page =0;
                            loadData();
                        }
                    }
                });
                break;
        }
    }

    @ViewInject(R.id.hot_search_recycle)
    RecyclerView hot_search_recycle;
    /**
     * Created in initView. loadData calls clear on it, so loadData must not run before initView
     * has assigned both adapters.
     */
    private RecyclerAdapter<SearchEntity.SearchData.HotSearchBean> hotAdapter;

    @ViewInject(R.id.user_search_recycle)
    RecyclerView user_search_recycle;
    private RecyclerAdapter<SearchEntity.SearchData.UserSearchBean> userAdapter;
    /**
     * Zero-based batch index sent with each hot-search request. Only the change and clear buttons
     * modify it.
     */
    private int page = 0;

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_search;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        hot_search_recycle.setLayoutManager(new GridLayoutManager(mContext, 5));
        hotAdapter = new RecyclerAdapter<SearchEntity.SearchData.HotSearchBean>(mContext, new int[]{R.layout.search_item}) {
            @Override
            protected void convert(RecyclerAdapterHelper helper, final SearchEntity.SearchData.HotSearchBean item) {
                helper.setText(R.id.tv_content,item.keyword);
                ViewGroup.LayoutParams lp = helper.getItemView().getLayoutParams();
                // Each hot cell is one fifth of the screen width after subtracting 30 dp. For
                // example, a 1080 px screen at density 3 gives (1080 - 90) / 5 = 198 px.
                lp.width = (mScreenWidth- AbDensityUtils.dip2px(mContext,30))/5;
                helper.getItemView().setLayoutParams(lp);
                // Tapping a hot keyword searches for it directly, the same way the search button
                // does with typed text.
                helper.getItemView().setOnClickListener(new OnClickEvent() {
                    @Override
                    public void singleClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString(GoodsSearchsListActivity.KEYWORDS,item.keyword);
                        readyGo(GoodsSearchsListActivity.class,bundle);
                    }
                });
            }
        };
        hot_search_recycle.setAdapter(hotAdapter);

        user_search_recycle.setLayoutManager(new GridLayoutManager(mContext, 5));
        userAdapter = new RecyclerAdapter<SearchEntity.SearchData.UserSearchBean>(mContext, new int[]{R.layout.search_item}) {
            @Override
            protected void convert(RecyclerAdapterHelper helper,  final SearchEntity.SearchData.UserSearchBean item) {
                helper.setText(R.id.tv_content,item.keyword);
                ViewGroup.LayoutParams lp = helper.getItemView().getLayoutParams();
                // History cells subtract only 20 dp. On the same 1080 px screen at density 3 that
                // gives (1080 - 60) / 5 = 204 px, slightly wider than hot cells.
                lp.width = (mScreenWidth-AbDensityUtils.dip2px(mContext,20))/5;
                helper.getItemView().setLayoutParams(lp);
                helper.getItemView().setOnClickListener(new OnClickEvent() {
                    @Override
                    public void singleClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString(GoodsSearchsListActivity.KEYWORDS,item.keyword);
                        readyGo(GoodsSearchsListActivity.class,bundle);
                    }
                });
            }
        };
        user_search_recycle.setAdapter(userAdapter);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }


    @Override
    public void onResume() {
        super.onResume();
        // Fetches on every return to the foreground, including the first display, which is why
        // initData is left empty.
        loadData();
    }

    private void loadData() {
        showProgressDialog();
        // Both grids are emptied before the request, so they stay blank if it fails or the reply
        // is rejected.
        hotAdapter.clear();
        userAdapter.clear();
        Api.hotSearch(APP.getToken(),page, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                hideProgressDialog();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                hideProgressDialog();
                SearchEntity searchEntity = AbGsonUtil.json2Bean(responseString, SearchEntity.class);
                // Both lists are added only when the reply is ok and carries data.
                if (searchEntity.isOk() && searchEntity.data != null) {
                    hotAdapter.addAll(searchEntity.data.hot_search);
                    userAdapter.addAll(searchEntity.data.user_search);
                }
            }
        });
    }
}
