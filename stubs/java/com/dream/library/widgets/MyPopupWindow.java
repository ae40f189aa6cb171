// Replacement for com.dream.library (not served by any registry): plain PopupWindow, written from the app's calls.
package com.dream.library.widgets;

import android.view.View;
import android.widget.PopupWindow;

public class MyPopupWindow extends PopupWindow {

    public MyPopupWindow(View contentView, int width, int height) {
        super(contentView, width, height);
    }
}
