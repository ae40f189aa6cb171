// Replacement for com.dream.library (not served by any registry): activity base with view injection, EventBus hook and loading/empty/error views, written from the app's calls.
package com.dream.library.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Toast;

import com.dream.library.eventbus.EventCenter;
import com.dream.library.utils.AbAppManager;
import com.dream.library.utils.annotation.ViewUtils;
import com.dream.library.widgets.EmptyViewHelperController;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseAppCompatActivity extends AppCompatActivity {

    public enum TransitionMode {
        RIGHT, BOTTOM
    }

    protected Context mContext;
    protected int mScreenWidth;
    protected int mScreenHeight;
    private EmptyViewHelperController mEmptyViewHelperController;
    private ProgressDialog mProgressDialog;

    protected abstract int getContentViewLayoutId();

    protected abstract void initView(Bundle savedInstanceState);

    protected abstract void initData(Bundle savedInstanceState);

    protected abstract void getBundleExtras(Bundle extras);

    protected abstract boolean isBindEventBus();

    protected abstract void onEventComing(EventCenter eventCenter);

    protected abstract View getLoadingTargetView();

    protected abstract TransitionMode getOverridePendingTransitionMode();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyTransition(false);
        AbAppManager.getAbAppManager().addActivity(this);
        mContext = this;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        mScreenWidth = metrics.widthPixels;
        mScreenHeight = metrics.heightPixels;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            getBundleExtras(extras);
        }
        if (isBindEventBus()) {
            EventBus.getDefault().register(this);
        }
        if (getContentViewLayoutId() != 0) {
            setContentView(getContentViewLayoutId());
            ViewUtils.inject(this);
        }
        View loadingTarget = getLoadingTargetView();
        if (loadingTarget != null) {
            mEmptyViewHelperController = new EmptyViewHelperController(loadingTarget);
        }
        initView(savedInstanceState);
        initData(savedInstanceState);
    }

    @Override
    public void finish() {
        super.finish();
        AbAppManager.getAbAppManager().removeActivity(this);
        applyTransition(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isBindEventBus()) {
            EventBus.getDefault().unregister(this);
        }
        AbAppManager.getAbAppManager().removeActivity(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventCenter eventCenter) {
        if (eventCenter != null) {
            onEventComing(eventCenter);
        }
    }

    private void applyTransition(boolean closing) {
        if (closing && getOverridePendingTransitionMode() == TransitionMode.RIGHT) {
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        } else {
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    protected void readyGo(Class<?> clazz) {
        readyGo(clazz, null);
    }

    protected void readyGo(Class<?> clazz, Bundle bundle) {
        Intent intent = new Intent(this, clazz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    protected void readyGoThenKill(Class<?> clazz) {
        readyGo(clazz);
        finish();
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage("加载中...");
            mProgressDialog.setCancelable(false);
        }
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    public void hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    public void showLoading() {
        if (mEmptyViewHelperController != null) {
            mEmptyViewHelperController.showLoading();
        }
    }

    public void showEmpty(View.OnClickListener listener) {
        if (mEmptyViewHelperController != null) {
            mEmptyViewHelperController.showEmpty(listener);
        }
    }

    public void showNetworkError(View.OnClickListener listener) {
        if (mEmptyViewHelperController != null) {
            mEmptyViewHelperController.showNetworkError(listener);
        }
    }

    public void showData() {
        if (mEmptyViewHelperController != null) {
            mEmptyViewHelperController.restore();
        }
    }
}
