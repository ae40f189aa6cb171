// Replacement for com.dream.library (not served by any registry): short toast on the application context of the current activity, written from the app's calls.
package com.dream.library.utils;

import android.app.Activity;
import android.widget.Toast;

public class AbToastUtils {

    public static void show(String msg) {
        Activity activity = AbAppManager.getAbAppManager().currentActivity();
        if (activity != null) {
            Toast.makeText(activity.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
        }
    }
}
