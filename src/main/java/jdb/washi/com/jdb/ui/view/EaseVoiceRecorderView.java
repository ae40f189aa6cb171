/*
 * Press-to-talk voice recorder overlay; the owner forwards its button's touch events to
 * onPressToSpeakBtnTouch. A press starts a MediaRecorder that writes an AMR file in the cache
 * directory and shows a centred hint. A release either passes the file path and length to a
 * callback or, if the finger ended above the button, stops and deletes the recording.
 */
package jdb.washi.com.jdb.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

public class EaseVoiceRecorderView extends FrameLayout {
    private TextView mHint;
    private MediaRecorder mRecorder;
    private File mFile;
    private long mStartTime;

    public EaseVoiceRecorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHint = new TextView(context);
        mHint.setTextColor(Color.WHITE);
        mHint.setGravity(Gravity.CENTER);
        int p = (int) (20 * getResources().getDisplayMetrics().density);
        mHint.setPadding(p, p, p, p);
        mHint.setBackgroundDrawable(GradientDrawableFactory.getGradientDrawable("#99000000"));
        addView(mHint, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setVisibility(INVISIBLE);
    }

    public boolean onPressToSpeakBtnTouch(View v, MotionEvent event, EaseVoiceRecorderCallback callback) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Returning true for the down event is what makes the view receive the move and up
                // events that follow.
                v.setPressed(true);
                startRecording();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Y is relative to the button, so a negative value means the finger is above its
                // top edge. The hint switches between release-to-cancel and slide-up-to-cancel.
                mHint.setText(event.getY() < 0 ? "松开手指，取消发送" : "手指上滑，取消发送");
                return true;
            case MotionEvent.ACTION_UP:
                v.setPressed(false);
                // A failed start has already cleared mFile, so the release has nothing to stop.
                if (mFile == null) {
                    return true;
                }
                if (event.getY() < 0) {
                    discard();
                } else {
                    // Whole seconds since the start, rounded down: 2,700 ms gives 2, and a press
                    // shorter than one second gives 0, which is raised to 1 when reported.
                    int seconds = (int) ((SystemClock.elapsedRealtime() - mStartTime) / 1000);
                    String path = mFile.getAbsolutePath();
                    if (stopRecorder()) {
                        // Clearing mFile hands the file over to the caller, so this view no longer
                        // deletes it.
                        mFile = null;
                        callback.onVoiceRecordComplete(path, Math.max(1, seconds));
                    } else {
                        discard();
                    }
                }
                return true;
            // Cancel and any other action discard an active recording and return false.
            default:
                v.setPressed(false);
                if (mFile != null) {
                    discard();
                }
                return false;
        }
    }

    private void startRecording() {
        mFile = new File(getContext().getCacheDir(), "voice_" + System.currentTimeMillis() + ".amr");
        try {
            mFile.createNewFile();
            mRecorder = new MediaRecorder();
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mRecorder.setOutputFile(mFile.getAbsolutePath());
            mRecorder.prepare();
            mRecorder.start();
        } catch (Exception e) {
            // On any setup failure the partly created recorder is released and the file is removed
            // before the toast appears.
            discard();
            Toast.makeText(getContext(), "录音失败，请重试！", Toast.LENGTH_SHORT).show();
            return;
        }
        mStartTime = SystemClock.elapsedRealtime();
        mHint.setText("手指上滑，取消发送");
        setVisibility(VISIBLE);
    }

    private boolean stopRecorder() {
        // Hides the overlay first. stop() can throw when little or no audio was captured, which is
        // reported as false, and the finally block releases the recorder in every case.
        setVisibility(INVISIBLE);
        if (mRecorder == null) {
            return false;
        }
        try {
            mRecorder.stop();
            return true;
        } catch (RuntimeException e) {
            return false;
        } finally {
            mRecorder.release();
            mRecorder = null;
        }
    }

    private void discard() {
        stopRecorder();
        mFile.delete();
        mFile = null;
    }

    public interface EaseVoiceRecorderCallback {
        void onVoiceRecordComplete(String voiceFilePath, int voiceTimeLength);
    }
}
