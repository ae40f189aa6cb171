/*
 * A chat screen for one conversation id that sends text or recorded voice and shows the message
 * history in a list. A Timer posts message 1 to a Handler every 5 seconds. The Handler calls
 * initData, which fetches the history and replaces the adapter's items, so the list works by
 * polling. After each successful send the history is fetched again at once. Voice mode and
 * keyboard mode toggle the input views. Entering voice mode posts a RECORD_AUDIO event, which this
 * fragment receives and answers by requesting the microphone permission. Recording needs the
 * storage permission. The timer is cancelled in onDestroy.
 */
package jdb.washi.com.jdb.ui.fragment;

import android.Manifest;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.dream.library.eventbus.EventCenter;
import com.dream.library.utils.AbAppUtils;
import com.dream.library.utils.AbDateUtils;
import com.dream.library.utils.AbGsonUtil;
import com.dream.library.utils.AbLog;
import com.dream.library.utils.annotation.annotation.ViewInject;
import com.dream.library.utils.annotation.annotation.event.OnClick;
import com.loopj.android.http.TextHttpResponseHandler;
import com.makeramen.roundedimageview.RoundedImageView;
import com.pacific.adapter.Adapter;
import com.pacific.adapter.AdapterHelper;

import org.greenrobot.eventbus.EventBus;

import cz.msebera.android.httpclient.Header;

import java.util.Timer;
import java.util.TimerTask;

import jdb.washi.com.jdb.APP;
import jdb.washi.com.jdb.R;
import jdb.washi.com.jdb.base.BaseFragment;
import jdb.washi.com.jdb.entity.BaseEntity;
import jdb.washi.com.jdb.entity.PeakDeatilEntity;
import jdb.washi.com.jdb.http.Api;
import jdb.washi.com.jdb.ui.view.EaseVoiceRecorderView;
import jdb.washi.com.jdb.utils.MediaPlayerManager;

import pub.devrel.easypermissions.EasyPermissions;

public class ChatFragment extends BaseFragment {
    @ViewInject(R.id.lv)
    ListView lv;
    @ViewInject(R.id.et_sendmessage)
    EditText et_sendmessage;
    @ViewInject(R.id.edittext_layout)
    RelativeLayout edittext_layout;
    /**
     * Static reference to the most recently created instance, assigned in getInstance.
     */
    public static ChatFragment mChatFragment;
    @ViewInject(R.id.btn_set_mode_voice)
    Button buttonSetModeVoice;
    @ViewInject(R.id.btn_set_mode_keyboard)
    Button buttonSetModeKeyboard;
    @ViewInject(R.id.btn_press_to_speak)
    LinearLayout buttonPressToSpeak;


    @ViewInject(R.id.btn_send)
    Button buttonSend;

    @ViewInject(R.id.voice_recorder)
    EaseVoiceRecorderView voiceRecorderView;
    /**
     * Created in initView and cancelled in onDestroy. It drives the 5-second history refresh.
     */
    private Timer mTimer;
    /**
     * Conversation id sent with every history and send request.
     */
    public String id;

    @OnClick({R.id.btn_send, R.id.btn_set_mode_voice, R.id.btn_set_mode_keyboard, R.id.et_sendmessage})
    void onclick(View v) {
        switch (v.getId()) {
            case R.id.btn_send:
                String message = et_sendmessage.getText().toString();
                // The input is cleared before the request. sendMessage puts the text back if
                // sending fails or the server rejects it.
                et_sendmessage.setText("");
                sendMessage(message);
                break;
            case R.id.btn_set_mode_voice://点击语音输入框
                setModeVoice();
                break;

            case R.id.btn_set_mode_keyboard:
                setModeKeyboard();
                break;
            case R.id.et_sendmessage:
                edittext_layout.setBackgroundResource(R.drawable.ease_input_bar_bg_active);
                break;
        }
    }

    /**
     * Stores the id in both the field and the arguments bundle. initView reads it back from the
     * arguments, so a fragment recreated from its arguments still has the id.
     */
    public static ChatFragment getInstance(String id) {
        mChatFragment = new ChatFragment();
        mChatFragment.id = id;
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        mChatFragment.setArguments(bundle);
        return mChatFragment;
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.fragment_chat;
    }

    @Override
    protected void initView(final View view, @Nullable Bundle savedInstanceState) {
        id = getArguments().getString("id");
        mTimer = new Timer();
        // The first run fires at once (delay 0), then every 5000 ms. TimerTask runs on a
        // background thread, so it only posts to the Handler instead of touching views.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(1);
            }
        }, 0, 5000);

        buttonPressToSpeak.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Without the storage permission, the touch only triggers a permission request
                // (code 1000) and returns false, so nothing is recorded.
                if (EasyPermissions.hasPermissions(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {// 存储权限
                    return voiceRecorderView.onPressToSpeakBtnTouch(v, event, new EaseVoiceRecorderView.EaseVoiceRecorderCallback() {
                        @Override
                        public void onVoiceRecordComplete(String voiceFilePath, int voiceTimeLength) {
                            // A finished recording is uploaded with its file path and length
                            // through sendVieo.
                            sendVieo(voiceFilePath, voiceTimeLength);
                        }
                    });
                } else {
                    EasyPermissions.requestPermissions(getActivity(), "需要获取文件读写权限", 1000, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }

                return false;
            }
        });
        lv.setAdapter(mAdapter);
    }

    /**
     * The no-argument Handler is bound to the Looper of the thread that constructs the fragment.
     * Message 1 comes from the timer and triggers a history reload.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (mAdapter != null) {
                        initData(null, null);
                    }
                    break;

            }
        }
    };

    /**
     * Both parameters are ignored, which is why the timer and send callbacks pass null. Failures
     * are silent, and the next 5-second poll tries again.
     */
    @Override
    protected void initData(View view, @Nullable Bundle savedInstanceState) {
        Api.redHistory(APP.getToken(), id, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                //聊天记录
                AbLog.il(responseString);
                PeakDeatilEntity peakDeatilEntity = AbGsonUtil.json2Bean(responseString, PeakDeatilEntity.class);
                if (peakDeatilEntity.isOk()) {
                    if (peakDeatilEntity.data != null) {
                        if (peakDeatilEntity.data.voice != null) {
                            // Only a non-empty voice list replaces the items. An empty or missing
                            // list keeps what is already shown. After a replace, the list scrolls
                            // to the last entry.
                            if (peakDeatilEntity.data.voice.size() != 0) {
                                mAdapter.replaceAll(peakDeatilEntity.data.voice);
                                lv.setSelection(mAdapter.getCount() - 1);
                            }
                        }

                    }
                }
            }
        });
    }

    @Override
    protected boolean isBindEventBus() {
        return true;
    }

    @Override
    protected void onEventComing(EventCenter eventCenter) {
        if (eventCenter.getEventCode() == Api.RECORD_AUDIO) {
            // Request code 100 asks for the microphone. The event is posted by setModeVoice and
            // arrives here because this fragment binds to EventBus.
            EasyPermissions.requestPermissions(this, "需要获取麦克风权限", 100, Manifest.permission.RECORD_AUDIO);
        }
    }

    /**
     * Resets the icon of the voice item that was last played, hides the keyboard and text box, and
     * shows the press-to-speak button. It then releases the shared player to stop playback.
     */
    protected void setModeVoice() {
        //关闭正在播放的语音动画
        if (iv_voice != null) {
            iv_voice.setImageResource(R.drawable.play3);
        }
        AbAppUtils.hideSoftInput(mContext);
        edittext_layout.setVisibility(View.GONE);
        buttonSetModeVoice.setVisibility(View.GONE);
        buttonSetModeKeyboard.setVisibility(View.VISIBLE);
        buttonSend.setVisibility(View.GONE);
        buttonPressToSpeak.setVisibility(View.VISIBLE);
        MediaPlayerManager.release();//释放影音管理者,结束播放
        EventBus.getDefault().post(new EventCenter(Api.RECORD_AUDIO));//录音要麦克风权限
    }

    /**
     * Reverses setModeVoice's view changes and focuses the text input. It does not touch the
     * player or permissions.
     */
    protected void setModeKeyboard() {
        edittext_layout.setVisibility(View.VISIBLE);
        buttonSetModeKeyboard.setVisibility(View.GONE);
        buttonSetModeVoice.setVisibility(View.VISIBLE);
        et_sendmessage.requestFocus();
        buttonPressToSpeak.setVisibility(View.GONE);
        buttonSend.setVisibility(View.VISIBLE);
    }

    //发送文字
    public void sendMessage(final String message) {
        // Text messages are sent with a null voice path and length 0. sendVieo uses the same call
        // with no text.
        Api.sendMessge(APP.getToken(), id, message, null, 0, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                et_sendmessage.setText(message);
                showToast("网络错误");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                BaseEntity b = AbGsonUtil.json2Bean(responseString, BaseEntity.class);
                if (b.isOk()) {
                    AbAppUtils.hideSoftInput(mContext);
                    initData(null, null);
                } else {
                    et_sendmessage.setText(message);
                    showToast(b.msg);
                }
            }
        });
    }

    //发送语音
    public void sendVieo(String voiceFilePath, int voiceTimeLength) {
        // A failed request shows a toast. A server rejection is ignored. A success reloads the
        // history.
        Api.sendMessge(APP.getToken(), id, null, voiceFilePath, voiceTimeLength, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                showToast("网络错误");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                BaseEntity b = AbGsonUtil.json2Bean(responseString, BaseEntity.class);
                if (b.isOk()) {
                    initData(null, null);
                }
            }
        });
    }

    /**
     * The voice icon the user clicked last. setModeVoice uses it to put back the static play icon.
     */
    private ImageView iv_voice = null;

    //记录语音资源适配器
    private Adapter mAdapter = new Adapter<PeakDeatilEntity.PeakDeatil.Voice>(APP.getInstance(), R.layout.item_message) {
        @Override
        protected void convert(final AdapterHelper helper, final PeakDeatilEntity.PeakDeatil.Voice item) {
            showImageByGlideVertical(item.image, (RoundedImageView) helper.getView(R.id.mCircleImageView));
            helper.setText(R.id.tv_name, item.username).setText(R.id
                    .tv_time, AbDateUtils.friendlyTime(item.remark_time * 1000L));
            if (!TextUtils.isEmpty(item.remark)) {//如果文字不为空就显示文字
                helper.setText(R.id.tv_content, item.remark).setVisible(R.id.ll_voice, View.GONE).setVisible(R.id.tv_content, View.VISIBLE);
            } else {
                helper.setVisible(R.id.ll_voice, View.VISIBLE).setVisible(R.id.tv_content, View.GONE).setText(R.id
                        .tv_length, item.second + "''");
                helper.setImageResource(R.id.iv_voice, R.drawable.play3);
                helper.setOnClickListener(R.id.ll_voice, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Remembers this row's icon so that switching to voice mode can stop its
                        // animation.
                        iv_voice = (ImageView) helper.getView(R.id.iv_voice);
                        iv_voice.setImageResource(R.drawable.voice_from_icon);
                        // The cast relies on voice_from_icon being an animation drawable. The
                        // animation runs until completion or an error puts back play3.
                        AnimationDrawable animationDrawable = (AnimationDrawable) iv_voice.getDrawable();
                        animationDrawable.start();

                        try {
                            MediaPlayerManager.playSound(item.voice, new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    // Resets the player when playback ends and restores this row's
                                    // play icon.
                                    mp.reset();
                                    helper.setImageResource(R.id.iv_voice, R.drawable.play3);
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                            helper.setImageResource(R.id.iv_voice, R.drawable.play3);
                        }
                    }
                });
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the polling so the timer thread no longer posts reloads after the fragment is
        // gone.
        mTimer.cancel();
    }
}
