// Replacement for the iOS-style AlertDialog (com.adorkable.iosdialog, not served by any registry): title, message and
// two buttons on a plain Dialog built in code; a button dismisses the dialog and runs its listener. Written from the app's calls.
package com.adorkable.iosdialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AlertDialog {
    private final Context mCtx;
    private final float mDensity;
    private Dialog mDialog;
    private TextView mTitle;
    private TextView mMsg;
    private LinearLayout mButtons;

    public AlertDialog(Context context) {
        mCtx = context;
        mDensity = context.getResources().getDisplayMetrics().density;
    }

    public AlertDialog builder() {
        LinearLayout root = new LinearLayout(mCtx);
        root.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(10 * mDensity);
        root.setBackground(bg);
        mTitle = text(18, Color.BLACK);
        mTitle.setTypeface(Typeface.DEFAULT_BOLD);
        mMsg = text(15, 0xFF333333);
        root.addView(mTitle);
        root.addView(mMsg);
        View line = new View(mCtx);
        line.setBackgroundColor(0xFFDDDDDD);
        root.addView(line, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
        mButtons = new LinearLayout(mCtx);
        root.addView(mButtons);

        mDialog = new Dialog(mCtx);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(root, new LinearLayout.LayoutParams(
                (int) (mCtx.getResources().getDisplayMetrics().widthPixels * 0.8), LinearLayout.LayoutParams.WRAP_CONTENT));
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return this;
    }

    public AlertDialog setTitle(String title) {
        mTitle.setText(title);
        return this;
    }

    public AlertDialog setMsg(String msg) {
        mMsg.setText(msg);
        return this;
    }

    public AlertDialog setNegativeButton(String text, View.OnClickListener listener) {
        button(text, listener);
        return this;
    }

    public AlertDialog setPositiveButton(String text, View.OnClickListener listener) {
        button(text, listener).setTypeface(Typeface.DEFAULT_BOLD);
        return this;
    }

    public void show() {
        mDialog.show();
    }

    private TextView text(int sp, int color) {
        TextView t = new TextView(mCtx);
        t.setTextSize(sp);
        t.setTextColor(color);
        t.setGravity(Gravity.CENTER);
        int p = (int) (12 * mDensity);
        t.setPadding(p, p, p, p);
        return t;
    }

    private TextView button(String text, final View.OnClickListener listener) {
        TextView b = new TextView(mCtx);
        b.setText(text);
        b.setTextSize(17);
        b.setTextColor(0xFF037BFF);
        b.setGravity(Gravity.CENTER);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                listener.onClick(v);
            }
        });
        mButtons.addView(b, new LinearLayout.LayoutParams(0, (int) (44 * mDensity), 1));
        return b;
    }
}
