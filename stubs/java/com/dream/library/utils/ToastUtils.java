// Replacement for com.dream.library (not served by any registry): short toast, written from the app's calls.
package com.dream.library.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    public static void show(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
