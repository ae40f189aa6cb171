/*
 * Shakes a view sideways: a CycleInterpolator of 4 swings an 8dp translation between -8dp and +8dp
 * four times within 500 ms.
 */
package jdb.washi.com.jdb.utils;

import android.content.Context;
import android.view.View;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;

public class AnimUtils {

    public static void startShake(Context context, View view) {
        // 8dp in pixels, e.g. 24 px at density 3.
        float distance = 8 * context.getResources().getDisplayMetrics().density;
        TranslateAnimation shake = new TranslateAnimation(0, distance, 0, 0);
        shake.setDuration(500);
        shake.setInterpolator(new CycleInterpolator(4));
        view.startAnimation(shake);
    }
}
