/*
 * Common base for the app's activities. It fills the parent library's hooks with defaults: no
 * bundle extras, no event bus, no loading view and a right-side transition. It also adds helpers
 * for the shared title bar, Glide image loading and runtime-permission results, so subclasses
 * override only the hooks they need.
 */
package jdb.washi.com.jdb.base;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dream.library.base.BaseAppCompatActivity;
import com.dream.library.eventbus.EventCenter;

import java.util.List;

import jdb.washi.com.jdb.R;

import pub.devrel.easypermissions.EasyPermissions;

public abstract class BaseActivity extends BaseAppCompatActivity implements EasyPermissions.PermissionCallbacks {

    @Override
    protected void getBundleExtras(Bundle extras) {
    }

    @Override
    protected boolean isBindEventBus() {
        return false;
    }

    @Override
    protected void onEventComing(EventCenter eventCenter) {
    }

    @Override
    protected View getLoadingTargetView() {
        return null;
    }

    @Override
    protected TransitionMode getOverridePendingTransitionMode() {
        return TransitionMode.RIGHT;
    }

    /**
     * The title-bar helpers look up ids in the current layout and do nothing when the layout has
     * no such view, so they take effect only after the content view is set.
     */
    protected void setTopTitle(String title) {
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        if (tv_title != null) {
            tv_title.setText(title);
        }
    }

    protected void setVisibleLeft(boolean visible) {
        View im_back = findViewById(R.id.im_back);
        if (im_back != null) {
            im_back.setVisibility(visible ? View.VISIBLE : View.GONE);
            // The back click finishes the activity. The listener is attached even when visible is
            // false, though a GONE view receives no clicks.
            im_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    protected void setRightTitle(String title, View.OnClickListener listener) {
        TextView tv_right = (TextView) findViewById(R.id.tv_right);
        if (tv_right != null) {
            tv_right.setText(title);
            // Making the view visible here lets a layout keep tv_right hidden until a screen asks
            // for it.
            tv_right.setVisibility(View.VISIBLE);
            tv_right.setOnClickListener(listener);
        }
    }

    // the app has no swipe-back; the callers only switch it off
    protected void setSwipeBackEnable(boolean enable) {
    }

    public void showImageByGlideVertical(String url, ImageView imageView) {
        // The same drawable serves as the placeholder while loading and as the fallback when the
        // load fails.
        Glide.with(mContext).load(url).placeholder(R.drawable.ic_moren_vertical)
                .error(R.drawable.ic_moren_vertical).into(imageView);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Handing the result to EasyPermissions is what routes it to onPermissionsGranted or
        // onPermissionsDenied. Both are empty here so that subclasses can override them.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
    }
}
