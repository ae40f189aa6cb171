// Replacement for com.dream.library (not served by any registry): swaps a view for a loading / empty / error / empty-cart view built in code, written from the app's calls.
package com.dream.library.widgets;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class EmptyViewHelperController {

    private final View mTarget;
    private View mShown;

    public EmptyViewHelperController(View target) {
        mTarget = target;
        mShown = target;
    }

    public void showLoading() {
        LinearLayout page = page("加载中...");
        page.addView(new ProgressBar(mTarget.getContext()), 0);
        show(page);
    }

    public void showEmpty(View.OnClickListener listener) {
        LinearLayout page = page("暂无数据");
        page.setOnClickListener(listener);
        show(page);
    }

    public void showNetworkError(View.OnClickListener listener) {
        LinearLayout page = page("网络错误，点击重试");
        page.setOnClickListener(listener);
        show(page);
    }

    public void showCartEmpty(String msg, View.OnClickListener listener) {
        LinearLayout page = page(msg);
        Button button = new Button(mTarget.getContext());
        button.setText("去逛逛");
        button.setOnClickListener(listener);
        page.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        show(page);
    }

    public void restore() {
        show(mTarget);
    }

    private LinearLayout page(String text) {
        Context context = mTarget.getContext();
        LinearLayout page = new LinearLayout(context);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setGravity(Gravity.CENTER);
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextColor(Color.GRAY);
        textView.setTextSize(14);
        textView.setGravity(Gravity.CENTER);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        page.addView(textView);
        return page;
    }

    // puts view where the target (or the view shown in its place) is, with the target's layout params
    private void show(View view) {
        ViewGroup parent = (ViewGroup) mShown.getParent();
        if (view == mShown || parent == null) {
            return;
        }
        int index = parent.indexOfChild(mShown);
        parent.removeViewAt(index);
        parent.addView(view, index, mTarget.getLayoutParams());
        mShown = view;
    }
}
