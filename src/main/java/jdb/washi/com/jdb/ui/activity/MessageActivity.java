/*
 * Paged message list built on the shared refreshing list activity. loadData fetches page mPage of
 * the mail center with the stored token. It passes the list to onLoadDataSuccess, or calls
 * onLoadDataFail on a network error or a non-OK reply. Tapping a row fetches that message's
 * detail, marks the row read and opens WebViewActivity with the returned title and link.
 */
package jdb.washi.com.jdb.ui.activity;

import android.os.Bundle;
import android.view.View;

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
import jdb.washi.com.jdb.entity.MessageEntity;
import jdb.washi.com.jdb.entity.WebViewDataEntity;
import jdb.washi.com.jdb.http.Api;

public class MessageActivity extends BaseListViewRefreshActivity<MessageEntity.Message> {

    @Override
    protected void initAdapter() {
        mAdapter = new Adapter<MessageEntity.Message>(mContext, R.layout.item_mail) {
            @Override
            protected void convert(AdapterHelper helper, final MessageEntity.Message item) {
                // Multiplying crdate by 1000L does the arithmetic in long, so 1,500,000,000
                // becomes 1,500,000,000,000 without int overflow. The unread label shows only
                // while is_view is 0.
                helper.setText(R.id.tv_title, item.title)
                        .setText(R.id.tv_time, AbDateUtils.friendlyTime(item.crdate * 1000L))
                        .setVisible(R.id.tv_unread, item.is_view == 0 ? View.VISIBLE : View.GONE);
                helper.getItemView().setOnClickListener(new OnClickEvent() {
                    @Override
                    public void singleClick(View v) {
                        openMessage(item);
                    }
                });
            }
        };
    }

    private void openMessage(final MessageEntity.Message message) {
        // The dialog is hidden on both success and failure; a failed request gives no other
        // feedback.
        showProgressDialog();
        Api.messageDaitl(APP.getToken(), message.id, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                hideProgressDialog();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                hideProgressDialog();
                WebViewDataEntity webViewDataEntity = AbGsonUtil.json2Bean(responseString, WebViewDataEntity.class);
                if (webViewDataEntity.isOk() && webViewDataEntity.data != null) {
                    // Setting is_view locally and refreshing the adapter hides the unread label at
                    // once, without reloading the list.
                    message.is_view = 1;
                    mAdapter.notifyDataSetChanged();
                    Bundle bundle = new Bundle();
                    // These keys must match the ones WebViewActivity reads in getBundleExtras.
                    bundle.putString("BUNDLE_KEY_TITLE", webViewDataEntity.data.title);
                    bundle.putString("BUNDLE_KEY_URL", webViewDataEntity.data.link);
                    readyGo(WebViewActivity.class, bundle);
                } else {
                    // A non-OK reply, or an OK one without data, shows the server message instead
                    // of navigating.
                    showToast(webViewDataEntity.msg);
                }
            }
        });
    }

    @Override
    protected void loadData() {
        // mPage belongs to the base list activity, and the reply's data goes to onLoadDataSuccess
        // unchanged.
        Api.mailCenter(APP.getToken(), mPage, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                onLoadDataFail();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                MessageEntity messageEntity = AbGsonUtil.json2Bean(responseString, MessageEntity.class);
                if (messageEntity.isOk()) {
                    onLoadDataSuccess(messageEntity.data);
                } else {
                    onLoadDataFail();
                }
            }
        });
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_message;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setVisibleLeft(true);
        setTopTitle("消息中心");
        initPullRefreshAndLoadMore();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }
}
