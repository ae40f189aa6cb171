/*
 * Banner view pager with a one-argument setBannerCurrentItemInternal that forwards to the
 * two-argument version, passing true as the second argument.
 */
package jdb.washi.com.jdb.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import cn.bingoogolapple.bgabanner.BGAViewPager;

public class CustomViewPager extends BGAViewPager {

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBannerCurrentItemInternal(int position) {
        setBannerCurrentItemInternal(position, true);
    }
}
