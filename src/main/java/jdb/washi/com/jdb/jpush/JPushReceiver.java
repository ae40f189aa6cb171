/*
 * Handles push-service broadcasts by branching on the intent action. For a received notification,
 * the JSON extra is parsed into a JPushEntity and posted on the default EventBus under
 * Api.SYSTEM_PUSH. For an opened notification, MainActivity starts first; if the payload parsed,
 * Api.messageDaitl fetches the detail with the user's token and the pushed id. The result then
 * either opens WebViewActivity or shows the server message as a toast.
 */
package jdb.washi.com.jdb.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.dream.library.eventbus.EventCenter;
import com.dream.library.utils.AbGsonUtil;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import io.github.zhitaocai.toastcompat.ToastCompat;

import jdb.washi.com.jdb.APP;
import jdb.washi.com.jdb.entity.JPushEntity;
import jdb.washi.com.jdb.entity.WebViewDataEntity;
import jdb.washi.com.jdb.http.Api;
import jdb.washi.com.jdb.ui.activity.MainActivity;
import jdb.washi.com.jdb.ui.activity.WebViewActivity;

import org.greenrobot.eventbus.EventBus;

public class JPushReceiver extends BroadcastReceiver {
	private static final String TAG = "JPush";
	
	/**
	 * context is final because the anonymous response handler below captures it and may run after
	 * onReceive returns.
	 */
	@Override
	public void onReceive(final Context context, Intent intent) {
		Bundle bundle = intent.getExtras();

		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			// registration id is not used
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent
				.getAction())) {
			String message = bundle.getString(JPushInterface.EXTRA_EXTRA);

		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED
				.equals(intent.getAction())) {

			String message = bundle.getString(JPushInterface.EXTRA_EXTRA);
			JPushEntity pushEntity = AbGsonUtil.json2Bean(message,
					JPushEntity.class);
            // A null parse result is skipped, so subscribers to Api.SYSTEM_PUSH only receive
            // non-null entities.
            if (pushEntity!=null){
                EventBus.getDefault().post(new EventCenter(Api.SYSTEM_PUSH,pushEntity));
            }
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent
				.getAction())) {
			String message = bundle.getString(JPushInterface.EXTRA_EXTRA);
			JPushEntity pushEntity = AbGsonUtil.json2Bean(message,
					JPushEntity.class);

			// MainActivity starts before the null check, so a tap opens it even when the payload
			// did not parse; FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context is not
			// an Activity.
			Intent i = new Intent(context, MainActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
			if (pushEntity == null) {
				return;
			}
            // load the message detail and open it in a web view
            Api.messageDaitl(APP.getToken(),pushEntity.id,new TextHttpResponseHandler() {
                // A failed detail request is dropped without feedback, leaving the user on
                // MainActivity.
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    WebViewDataEntity webViewDataEntity= AbGsonUtil.json2Bean(responseString,WebViewDataEntity.class);
                    if (webViewDataEntity == null) {
                        return;
                    }
                    // A response reporting success but carrying no data takes the toast branch and
                    // shows its msg.
                    if (webViewDataEntity.isOk()&&webViewDataEntity.data!=null){
                        Bundle bundle=new Bundle();
                        bundle.putString("BUNDLE_KEY_TITLE",webViewDataEntity.data.title);
                        bundle.putString("BUNDLE_KEY_URL",webViewDataEntity.data.link);
                        Intent i = new Intent(context, WebViewActivity.class);
                        i.putExtras(bundle);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Started from the application instance, which also needs the new-task
                        // flag set above.
                        APP.getInstance().startActivity(i);

                    }else{
                        ToastCompat.makeText(context,webViewDataEntity.msg,Toast.LENGTH_SHORT).show();
                    }

                }
            });

		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent
				.getAction())) {
			String message = bundle.getString(JPushInterface.EXTRA_EXTRA);

		} else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent
				.getAction())) {
			String message = bundle.getString(JPushInterface.EXTRA_EXTRA);
		}
	}



}
