/*
 * Shows a full-screen splash for 3000 ms, then opens either the guide or the main screen and
 * closes itself. A launch through an ACTION_VIEW link first stores the link's "a" and "id" query
 * values in static APP fields. The back key is ignored while the splash is showing.
 */
package jdb.washi.com.jdb.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.dream.library.utils.AbPreferencesUtils;

import jdb.washi.com.jdb.APP;
import jdb.washi.com.jdb.R;
import jdb.washi.com.jdb.base.BaseActivity;

public class SplashActivity extends BaseActivity {

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Swipe-to-go-back is turned off, so the splash can only be left by the timed jump.
        setSwipeBackEnable(false);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        Intent i_getvalue = getIntent();
        String action = i_getvalue.getAction();
        // Only ACTION_VIEW launches carry a Uri here. getQueryParameter returns null for a missing
        // key, so both APP fields may end up null.
        if (Intent.ACTION_VIEW.equals(action)) {
            Uri uri = i_getvalue.getData();
            if (uri != null) {
                //有数据
                APP.Urifrom = uri.getQueryParameter("a");
                APP.mGoodsOmRedPeakId = uri.getQueryParameter("id");
            }
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The Handler is built on the UI thread, so the delayed Runnable runs there and can start
        // activities.
        Handler handler = new Handler();
        // 延迟跳转【设置界面显示时间】
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 判断是不是第一次启动app
                boolean isFirstStart = AbPreferencesUtils.getBoolean(
                        SplashActivity.this, "firststart");
                // The flag is written as true on the first run. Every later launch therefore takes
                // the else branch to MainActivity.
                if (!isFirstStart) {
                    AbPreferencesUtils.putBoolean(SplashActivity.this, "firststart",
                            true);
                    // 跳转到引导界面
                    if (!isFinishing()) {
                        readyGoThenKill(GuideActivity.class);
                    }
                } else {
                    if (!isFinishing())
                        readyGoThenKill(MainActivity.class);
                }

            }
        }, 3000);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false without calling super skips the default back handling, so back does not
        // close the splash.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // 禁用返回健
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
