/*
 * Builds a solid rounded-rectangle drawable from a colour string parsed by Color.parseColor. Its 5
 * dp corner radius uses the system display density.
 */
package jdb.washi.com.jdb.ui.view;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

public class GradientDrawableFactory {

    public static GradientDrawable getGradientDrawable(String colorHex) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.parseColor(colorHex));
        drawable.setCornerRadius(5 * Resources.getSystem().getDisplayMetrics().density);
        return drawable;
    }
}
