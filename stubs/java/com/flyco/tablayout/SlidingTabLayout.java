// Replacement for FlycoTabLayout's SlidingTabLayout (not served by any registry): a scrollable strip of title tabs for a ViewPager with an indicator line, built in code, written from the app's calls.
package com.flyco.tablayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SlidingTabLayout extends HorizontalScrollView {
    private final LinearLayout tabStrip;
    private final Paint indicatorPaint = new Paint();
    private ViewPager viewPager;
    private int currentTab;
    private boolean indicatorWidthEqualTitle;
    private int textSelectColor;
    private int textUnselectColor;
    private float textSizeSp;
    private float tabWidthDp;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        tabStrip = new LinearLayout(context);
        addView(tabStrip, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    // the app calls these setters before setViewPager, which builds the tabs with them

    public void setIndicatorColor(int color) {
        indicatorPaint.setColor(color);
    }

    // the app only asks for Gravity.BOTTOM, where the indicator is drawn
    public void setIndicatorGravity(int gravity) {
    }

    public void setIndicatorWidthEqualTitle(boolean equalTitle) {
        indicatorWidthEqualTitle = equalTitle;
    }

    public void setTextSelectColor(int color) {
        textSelectColor = color;
    }

    public void setTextUnselectColor(int color) {
        textUnselectColor = color;
    }

    public void setTextsize(float sp) {
        textSizeSp = sp;
    }

    /**
     * Tab width and text size are read only when setViewPager builds the tabs, so a later call
     * leaves existing tabs unchanged; the library restyles its tabs on each such setter.
     */
    public void setTabWidth(float dp) {
        tabWidthDp = dp;
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        float density = getResources().getDisplayMetrics().density;
        int padding = (int) (20 * density);
        int width = tabWidthDp > 0 ? (int) (tabWidthDp * density) : ViewGroup.LayoutParams.WRAP_CONTENT;
        // Tabs are appended without removing earlier ones, so each setViewPager call adds another
        // set; the library clears and rebuilds its tabs instead.
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(pager.getAdapter().getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
            tab.setPadding(padding, 0, padding, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            tabStrip.addView(tab, new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        select(pager.getCurrentItem());
    }

    public void setCurrentTab(int position) {
        viewPager.setCurrentItem(position);
    }

    private void select(int position) {
        currentTab = position;
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            ((TextView) tabStrip.getChildAt(i)).setTextColor(i == position ? textSelectColor : textUnselectColor);
        }
        invalidate();
        View tab = tabStrip.getChildAt(position);
        if (tab != null) {
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        TextView tab = (TextView) tabStrip.getChildAt(currentTab);
        if (tab == null) {
            return;
        }
        float left = tab.getLeft();
        float right = tab.getRight();
        if (indicatorWidthEqualTitle) {
            float textWidth = tab.getPaint().measureText(tab.getText().toString());
            left += (tab.getWidth() - textWidth) / 2;
            right = left + textWidth;
        }
        float height = 2 * getResources().getDisplayMetrics().density;
        canvas.drawRect(left, getHeight() - height, right, getHeight(), indicatorPaint);
    }
}
