/*
 * Groups a label, a bitmap and a click listener into one holder with public fields and no
 * behavior.
 */
package jdb.washi.com.jdb.onekeyshare;

import android.graphics.Bitmap;
import android.view.View;

/**
 * 自定义图标类
 */
public class CustomerLogo {
    public String label;
    public Bitmap logo;
    public View.OnClickListener listener;
}
