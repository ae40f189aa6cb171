package jdb.washi.com.jdb.ui.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.TextView;

public class CountTimeTextView extends TextView {
    private long mLeftTime;
    private CountDownTimer mTimer;

    public CountTimeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLeftTime(long millis) {
        mLeftTime = millis;
    }

    public void start() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        show(mLeftTime);
        mTimer = new CountDownTimer(mLeftTime, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                show(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                show(0);
            }
        }.start();
    }

    private void show(long millis) {
        long s = Math.max(0, millis) / 1000;
        setText(String.format("%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60));
    }
}
