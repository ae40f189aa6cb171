// Replacement for com.dream.library (not served by any registry): click listener that ignores repeats within 500 ms, written from the app's calls.
package com.dream.library.utils;

import android.os.SystemClock;
import android.view.View;

public abstract class OnClickEvent implements View.OnClickListener {

    private static final long INTERVAL = 500;
    private long mLastClickTime = -1;

    @Override
    public void onClick(View v) {
        long now = SystemClock.uptimeMillis();
        if (mLastClickTime >= 0 && now - mLastClickTime < INTERVAL) {
            return;
        }
        mLastClickTime = now;
        singleClick(v);
    }

    public abstract void singleClick(View v);
}
