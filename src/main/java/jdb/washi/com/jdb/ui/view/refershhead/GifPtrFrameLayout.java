/*
 * Pull-to-refresh layout that installs its own text header. The header is registered both as the
 * header view and as a UI handler, so the frame's reset, refresh-begin, refresh-complete and drag
 * callbacks change its text.
 */
package jdb.washi.com.jdb.ui.view.refershhead;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

public class GifPtrFrameLayout extends PtrFrameLayout {

    public GifPtrFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        Header header = new Header(getContext());
        setHeaderView(header);
        addPtrUIHandler(header);
    }

    // The library steps its scroll animation with post(this); one step per frame lets the clock move between
    // steps (back-to-back posts never end on a clock that only advances between delayed messages, as in Robolectric).
    @Override
    public boolean post(Runnable action) {
        return postDelayed(action, 16);
    }

    /**
     * A plain TextView serves as the header; refresh-prepare leaves its text unchanged.
     */
    private static class Header extends TextView implements PtrUIHandler {

        Header(Context context) {
            super(context);
            int p = (int) (15 * getResources().getDisplayMetrics().density);
            setPadding(0, p, 0, p);
            setGravity(Gravity.CENTER);
            setText("下拉刷新");
        }

        @Override
        public void onUIReset(PtrFrameLayout frame) {
            setText("下拉刷新");
        }

        @Override
        public void onUIRefreshPrepare(PtrFrameLayout frame) {
        }

        @Override
        public void onUIRefreshBegin(PtrFrameLayout frame) {
            setText("正在刷新...");
        }

        @Override
        public void onUIRefreshComplete(PtrFrameLayout frame) {
            setText("刷新完成");
        }

        @Override
        public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {
            // The text changes only while the user is still dragging in the prepare state. It
            // shows release-to-refresh once the pull passes the refresh offset and switches back
            // otherwise.
            if (isUnderTouch && status == PTR_STATUS_PREPARE) {
                setText(ptrIndicator.isOverOffsetToRefresh() ? "松开刷新" : "下拉刷新");
            }
        }
    }
}
