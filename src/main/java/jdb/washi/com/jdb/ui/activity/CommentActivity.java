/*
 * Lets a signed-in user rate and review the item whose id arrives in the launch extras.
 * getBundleExtras stores that id. The publish click checks the text and sends it with the rating
 * through Api.submitComment. On a successful reply it posts a refresh event on EventBus before
 * closing the screen, so listeners can reload their data.
 */
package jdb.washi.com.jdb.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.dream.library.eventbus.EventCenter;
import com.dream.library.utils.AbGsonUtil;
import com.dream.library.utils.annotation.annotation.ViewInject;
import com.dream.library.utils.annotation.annotation.event.OnClick;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import jdb.washi.com.jdb.APP;
import jdb.washi.com.jdb.R;
import jdb.washi.com.jdb.base.BaseActivity;
import jdb.washi.com.jdb.entity.BaseEntity;
import jdb.washi.com.jdb.http.Api;

import org.greenrobot.eventbus.EventBus;

/**
 * 发布评论
 */
public class CommentActivity extends BaseActivity {
    @ViewInject(R.id.et_input)
    EditText et_input;
    @ViewInject(R.id.rb_comment)
    RatingBar rb_comment;

    /**
     * Item id read from the extras key "id". It is null if that extra was absent, and it is sent
     * to the server unchanged.
     */
    private String id;

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_comment;
    }

    @Override
    protected void getBundleExtras(Bundle extras) {
        id = extras.getString("id");
    }

    @OnClick(R.id.bt_publish)
    void onclick(View v) {
        switch (v.getId()) {
            case R.id.bt_publish:
                String content = et_input.getText().toString().trim();
                // Text that is empty or only spaces after trimming is rejected, and the field's
                // own hint is shown as the prompt.
                if (TextUtils.isEmpty(content)) {
                    showToast(et_input.getHint().toString().trim());
                    return;
                }
                showProgressDialog();
                // The float rating is cast to int, which truncates: a 3.5-star rating is sent as
                // 3.
                Api.submitComment(APP.getToken(), id, (int) rb_comment.getRating(), content, new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        hideProgressDialog();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        hideProgressDialog();
                        BaseEntity b = AbGsonUtil.json2Bean(responseString, BaseEntity.class);
                        if (b.isOk()) {
                            showToast("评论成功");
                            // The refresh event is posted before finish, so subscribers learn of
                            // the new comment as this screen closes.
                            EventBus.getDefault().post(new EventCenter(Api.REFERSH_DATA));
                            finish();
                        } else {
                            showToast(b.msg);
                        }
                    }
                });
                break;
        }
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setTopTitle("我的评价");
        setVisibleLeft(true);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }
}
