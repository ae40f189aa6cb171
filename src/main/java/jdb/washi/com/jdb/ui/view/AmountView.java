/*
 * Quantity stepper built in code as three cells in a bordered row: a minus button, the current
 * amount and a plus button. Clicks move the amount by one within 1 to mMax. Each change made
 * through setAmount updates the label and notifies the listener.
 */
package jdb.washi.com.jdb.ui.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AmountView extends LinearLayout implements View.OnClickListener {
    protected int mAmount = 1;
    protected int mMax = Integer.MAX_VALUE;
    private TextView mTvAmount;
    private TextView mBtnDecrease;
    private TextView mBtnIncrease;
    private OnAmountChangeListener mListener;

    public AmountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        GradientDrawable border = new GradientDrawable();
        border.setStroke(1, 0xFFDDDDDD);
        setBackgroundDrawable(border);
        // Cell sizes derive from 32 dp. At density 2 the buttons are 64 px wide, the middle cell
        // is 96 px wide, and each cell gets 8 px of vertical padding.
        int w = (int) (32 * getResources().getDisplayMetrics().density);
        mBtnDecrease = addCell("-", w);
        mTvAmount = addCell(String.valueOf(mAmount), w * 3 / 2);
        mBtnIncrease = addCell("+", w);
        mBtnDecrease.setOnClickListener(this);
        mBtnIncrease.setOnClickListener(this);
    }

    private TextView addCell(String text, int width) {
        TextView tv = new TextView(getContext());
        tv.setText(text);
        tv.setTextSize(16);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(0, width / 8, 0, width / 8);
        addView(tv, new LayoutParams(width, LayoutParams.MATCH_PARENT));
        return tv;
    }

    public void setOnAmountChangeListener(OnAmountChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Decrease stops at 1 and increase stops at mMax, so clicks keep the amount in that range.
        // Values passed directly to setAmount are not checked.
        if (v == mBtnDecrease && mAmount > 1) {
            setAmount(mAmount - 1);
        } else if (v == mBtnIncrease && mAmount < mMax) {
            setAmount(mAmount + 1);
        }
    }

    protected void setAmount(int amount) {
        mAmount = amount;
        mTvAmount.setText(String.valueOf(amount));
        if (mListener != null) {
            mListener.onAmountChange(this, amount);
        }
    }

    public interface OnAmountChangeListener {
        void onAmountChange(View view, int amount);
    }
}
