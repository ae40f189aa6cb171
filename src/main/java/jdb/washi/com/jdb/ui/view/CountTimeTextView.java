/*
 * Displays the time left as HH:MM:SS and counts down once a second. setLeftTime must be called
 * before start. The instant the count ends is kept on the elapsedRealtime clock, so after the view
 * is detached and attached again the countdown goes on from the real time left rather than the old
 * value.
 */
package jdb.washi.com.jdb.ui.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.TextView;

public class CountTimeTextView extends TextView {
    /**
     * The length to count from when start is called. Reattaching overwrites it with the time
     * actually left.
     */
    private long mLeftTime;
    /**
     * The elapsedRealtime value at which the count reaches zero.
     */
    private long mEndTime;
    private CountDownTimer mTimer;

    public CountTimeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLeftTime(long millis) {
        mLeftTime = millis;
    }

    public void start() {
        // Cancels any earlier timer first, so two timers never write the text at once.
        if (mTimer != null) {
            mTimer.cancel();
        }
        // elapsedRealtime keeps running during sleep and does not change with the wall clock, so
        // the end instant stays valid.
        mEndTime = SystemClock.elapsedRealtime() + mLeftTime;
        show(mLeftTime);
        mTimer = new CountDownTimer(mLeftTime, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                show(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                // The last tick can fall short of zero, so the text is set to 00:00:00 at the end.
                show(0);
            }
        }.start();
    }

    // a row recycled or a screen left stops the count; shown again, it goes on from where the time now is
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mTimer != null) {
            mLeftTime = mEndTime - SystemClock.elapsedRealtime();
            start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        super.onDetachedFromWindow();
    }

    private void show(long millis) {
        // Negative time shows as zero. For example, 3725000 ms is 3725 s, shown as 01:02:05. Hours
        // are not wrapped, so 100 hours shows as 100.
        long s = Math.max(0, millis) / 1000;
        setText(String.format("%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60));
    }
}
