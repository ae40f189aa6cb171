// Replacement for Android-PickerView 2.x OptionsPickerView (the 2.x API is not served by any registry): a bottom dialog
// with one NumberPicker column and 取消/确定; 确定 reports the chosen index. Written from the app's calls.
package com.bigkoo.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.ArrayList;

public class OptionsPickerView {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int option2, int options3);
    }

    private final Dialog mDialog;
    private final TextView mTitle;
    private final NumberPicker mPicker;
    private OnOptionsSelectListener mListener;

    public OptionsPickerView(Context context) {
        float d = context.getResources().getDisplayMetrics().density;
        LinearLayout bar = new LinearLayout(context);
        bar.setBackgroundColor(0xFFEEEEEE);
        TextView cancel = barText(context, "取消", d);
        mTitle = barText(context, "", d);
        TextView sure = barText(context, "确定", d);
        bar.addView(cancel);
        bar.addView(mTitle, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(sure);
        mPicker = new NumberPicker(context);
        mPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.addView(bar);
        root.addView(mPicker);

        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(root);
        Window w = mDialog.getWindow();
        w.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        w.setGravity(Gravity.BOTTOM);
        w.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                if (mPicker.getDisplayedValues() != null) {
                    // The second and third indices are always 0 here, as only one column exists;
                    // the library fills them from its second and third wheels when those are set.
                    mListener.onOptionsSelect(mPicker.getValue(), 0, 0);
                }
            }
        });
    }

    public void setPicker(ArrayList<String> items) {
        if (!items.isEmpty()) {
            mPicker.setMaxValue(items.size() - 1);
            mPicker.setDisplayedValues(items.toArray(new String[0]));
        }
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setCyclic(boolean cyclic1, boolean cyclic2, boolean cyclic3) {
        // Only the first flag is used, for the single column; the library applies each flag to its
        // own wheel.
        mPicker.setWrapSelectorWheel(cyclic1);
    }

    public void setOnoptionsSelectListener(OnOptionsSelectListener listener) {
        mListener = listener;
    }

    public void show() {
        mDialog.show();
    }

    public boolean isShowing() {
        return mDialog.isShowing();
    }

    private static TextView barText(Context context, String text, float d) {
        TextView t = new TextView(context);
        t.setText(text);
        t.setTextSize(16);
        t.setTextColor(0xFF333333);
        t.setGravity(Gravity.CENTER);
        int p = (int) (12 * d);
        t.setPadding(p, p, p, p);
        return t;
    }
}
