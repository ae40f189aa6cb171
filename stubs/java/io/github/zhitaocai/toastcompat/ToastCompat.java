// Replacement for ToastCompat (not served by any registry): makes a plain android.widget.Toast, written from the app's call.
package io.github.zhitaocai.toastcompat;

import android.content.Context;
import android.widget.Toast;

public class ToastCompat {
    public static Toast makeText(Context context, CharSequence text, int duration) {
        return Toast.makeText(context, text, duration);
    }
}
