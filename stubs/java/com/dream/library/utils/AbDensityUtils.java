// Replacement for com.dream.library (not served by any registry): dp/px conversion, written from the app's calls.
package com.dream.library.utils;

import android.content.Context;

public class AbDensityUtils {

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int px2dip(Context context, float px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
