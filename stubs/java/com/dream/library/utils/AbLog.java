// Replacement for com.dream.library (not served by any registry): info logging (il splits long texts), written from the app's calls.
package com.dream.library.utils;

import android.util.Log;

public class AbLog {

    private static final String TAG = "AbLog";
    private static final int CHUNK = 3000;

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void il(String msg) {
        String text = String.valueOf(msg);
        for (int start = 0; start < text.length(); start += CHUNK) {
            Log.i(TAG, text.substring(start, Math.min(text.length(), start + CHUNK)));
        }
    }
}
