/*
 * Sends the user's typed text as feedback through Api.feedBack and closes the screen once the
 * server reports success. The server's message is shown whether or not the request succeeded.
 * Transport failures show a fixed network error toast.
 */
package jdb.washi.com.jdb.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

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

/**
 * 意见反馈的Activity
 */
public class FeedbackActivity extends BaseActivity {


	@ViewInject(R.id.editText)
	EditText editText;
	@ViewInject(R.id.submit)
	Button submit;

	@Override
	protected int getContentViewLayoutId() {
		return R.layout.activity_feedback;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		setTopTitle("意见反馈");
		setVisibleLeft(true);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {

	}

	@OnClick(R.id.submit)
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.submit:
				//点击提交将意见反馈内容提交给服务器;
				String content = editText.getText().toString();
				// Only a completely empty string is refused here. The text is not trimmed, so
				// input made only of spaces is sent as typed.
				if (content.isEmpty()) {
					showToast("内容不能为空");
					return;
				}
				//开启等待框
				showProgressDialog();
				Api.feedBack(APP.getToken(), content, new TextHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						//关闭等待框
						hideProgressDialog();
						showToast("网络错误");
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						//关闭等待框
						hideProgressDialog();
						BaseEntity baseEntity = AbGsonUtil.json2Bean(responseString, BaseEntity.class);
						// A null parse result is reported as a data error and the screen stays
						// open.
						if (baseEntity == null) {
							showToast("数据异常");
							return;
						}
						showToast(baseEntity.msg);
						// The screen stays open after a rejected request, so the user can edit and
						// resend.
						if (baseEntity.isOk()) {
							FeedbackActivity.this.finish();
						}
					}
				});
				break;
		}
	}
}
