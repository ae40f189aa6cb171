// Replacement for the gesture-lock demo module's CustomLockView (never published): a 3x3 pattern lock drawn in code, cells
// 0..8. Set mode: the first pattern is kept and reported, later ones are reported if equal, else onError. Status 1: the
// pattern is compared with setmIndexs; a mismatch costs one error time. Written from the app's calls.
package com.lockdemo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CustomLockView extends View {

    public interface OnCompleteListener {
        void onComplete(int[] indexs);

        void onError();
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Integer> mPath = new ArrayList<>();
    private float mX;
    private float mY;
    private int[] mIndexs;
    private int mErrorTimes;
    private int mStatus;
    private boolean mShow = true;
    private OnCompleteListener mListener;

    public CustomLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public void setOnCompleteListener(OnCompleteListener listener) {
        mListener = listener;
    }

    public void setmIndexs(int[] indexs) {
        mIndexs = indexs;
    }

    public void setErrorTimes(int errorTimes) {
        mErrorTimes = errorTimes;
    }

    public int getErrorTimes() {
        return mErrorTimes;
    }

    public void setStatus(int status) {
        mStatus = status;
    }

    public void setShow(boolean show) {
        mShow = show;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        setMeasuredDimension(w, resolveSize(w, heightMeasureSpec));
    }

    private float cell() {
        return Math.min(getWidth(), getHeight()) / 3f;
    }

    private float cx(int i) {
        return (getWidth() - 3 * cell()) / 2 + (i % 3 + 0.5f) * cell();
    }

    private float cy(int i) {
        return (getHeight() - 3 * cell()) / 2 + (i / 3 + 0.5f) * cell();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mX = event.getX();
        mY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mPath.clear();
            case MotionEvent.ACTION_MOVE:
                for (int i = 0; i < 9; i++) {
                    if (Math.hypot(mX - cx(i), mY - cy(i)) < cell() * 0.3f && !mPath.contains(i)) {
                        mPath.add(i);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                int[] drawn = new int[mPath.size()];
                for (int i = 0; i < drawn.length; i++) {
                    drawn[i] = mPath.get(i);
                }
                mPath.clear();
                if (drawn.length > 1) {
                    check(drawn);
                }
                break;
            default:
                return super.onTouchEvent(event);
        }
        invalidate();
        return true;
    }

    private void check(int[] drawn) {
        if (mStatus != 1 && mIndexs == null) {
            mIndexs = drawn;
        }
        if (Arrays.equals(drawn, mIndexs)) {
            if (mListener != null) {
                mListener.onComplete(drawn);
            }
            return;
        }
        if (mStatus == 1) {
            mErrorTimes--;
        }
        if (mListener != null) {
            mListener.onError();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = cell() * 0.3f;
        for (int i = 0; i < 9; i++) {
            boolean on = mShow && mPath.contains(i);
            mPaint.setColor(on ? 0xFF3F8CFF : 0xFFCCCCCC);
            mPaint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(cx(i), cy(i), r, mPaint);
            if (on) {
                mPaint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(cx(i), cy(i), r / 3, mPaint);
            }
        }
        if (!mShow || mPath.isEmpty()) {
            return;
        }
        mPaint.setColor(0xFF3F8CFF);
        for (int k = 1; k < mPath.size(); k++) {
            canvas.drawLine(cx(mPath.get(k - 1)), cy(mPath.get(k - 1)), cx(mPath.get(k)), cy(mPath.get(k)), mPaint);
        }
        int last = mPath.get(mPath.size() - 1);
        canvas.drawLine(cx(last), cy(last), mX, mY, mPaint);
    }
}
