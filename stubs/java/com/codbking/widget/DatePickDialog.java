// Replacement for codbking PickTime's DatePickDialog (not served by any registry): a Dialog with a DatePicker, the chosen
// date shown in the given format, and 取消/确定; 确定 hands the date to OnSureLisener. Written from the app's calls.
package com.codbking.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.codbking.widget.bean.DateType;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DatePickDialog extends Dialog {
    private final Calendar mDate = Calendar.getInstance();
    private final DatePicker mPicker;
    private final TextView mMessage;
    private String mFormat = "yyyy-MM-dd";
    private OnChangeLisener mChangeLisener;
    private OnSureLisener mSureLisener;

    public DatePickDialog(Context context) {
        super(context);
        float d = context.getResources().getDisplayMetrics().density;
        mMessage = new TextView(context);
        mMessage.setGravity(Gravity.CENTER);
        mMessage.setTextSize(16);
        mMessage.setPadding(0, (int) (8 * d), 0, 0);
        mPicker = new DatePicker(context);
        mPicker.init(mDate.get(Calendar.YEAR), mDate.get(Calendar.MONTH), mDate.get(Calendar.DAY_OF_MONTH),
                new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view, int year, int month, int day) {
                        mDate.set(year, month, day);
                        showMessage();
                        mChangeLisener.onChanged(mDate.getTime());
                    }
                });
        LinearLayout buttons = new LinearLayout(context);
        buttons.addView(button(context, "取消", false), new LinearLayout.LayoutParams(0, (int) (44 * d), 1));
        buttons.addView(button(context, "确定", true), new LinearLayout.LayoutParams(0, (int) (44 * d), 1));
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(mMessage);
        root.addView(mPicker);
        root.addView(buttons);
        setContentView(root);
        showMessage();
    }

    public void setYearLimt(int years) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR, -years);
        mPicker.setMinDate(c.getTimeInMillis());
        c.add(Calendar.YEAR, 2 * years);
        mPicker.setMaxDate(c.getTimeInMillis());
    }

    /**
     * Ignored: the dialog always shows year, month and day, while the library uses the type to
     * choose which date and time wheels appear.
     */
    public void setType(DateType type) {
    }

    public void setMessageFormat(String format) {
        mFormat = format;
        showMessage();
    }

    public void setOnChangeLisener(OnChangeLisener lisener) {
        mChangeLisener = lisener;
    }

    public void setOnSureLisener(OnSureLisener lisener) {
        mSureLisener = lisener;
    }

    private void showMessage() {
        mMessage.setText(new SimpleDateFormat(mFormat, Locale.getDefault()).format(mDate.getTime()));
    }

    private TextView button(Context context, String text, final boolean sure) {
        TextView b = new TextView(context);
        b.setText(text);
        b.setTextSize(16);
        b.setTextColor(0xFF037BFF);
        b.setGravity(Gravity.CENTER);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (sure) {
                    mSureLisener.onSure(mDate.getTime());
                }
            }
        });
        return b;
    }
}
