/*
 * Base for the app's fragments that runs a fixed setup sequence. onAttach caches the host activity
 * and the screen width, and onCreate registers with the default EventBus when isBindEventBus is
 * true. onCreateView inflates the subclass layout, then onViewCreated injects views, creates the
 * empty-state controller and calls initView and then initData. onDestroy unregisters under the
 * same condition. The dialog and image helpers delegate to the host, which must therefore be a
 * BaseActivity.
 */
package jdb.washi.com.jdb.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dream.library.eventbus.EventCenter;
import com.dream.library.utils.AbToastUtils;
import com.dream.library.utils.annotation.ViewUtils;
import com.dream.library.widgets.EmptyViewHelperController;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseFragment extends Fragment {

    protected Context mContext;
    /**
     * Width of the display in pixels, read once when the fragment attaches.
     */
    protected int mScreenWidth;
    protected EmptyViewHelperController mEmptyViewHelperController;

    protected abstract int getContentViewLayoutId();

    protected abstract void initView(View view, @Nullable Bundle savedInstanceState);

    protected abstract void initData(View view, @Nullable Bundle savedInstanceState);

    /**
     * This is read both in onCreate and in onDestroy, so it must return the same value at both
     * points or registration and unregistration fall out of step.
     */
    protected boolean isBindEventBus() {
        return false;
    }

    protected void onEventComing(EventCenter eventCenter) {
    }

    protected View getLoadingTargetView() {
        return null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = getActivity();
        mScreenWidth = getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isBindEventBus()) {
            EventBus.getDefault().register(this);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A layout id of 0 means the fragment has no layout of its own. The Fragment default is
        // used instead, which returns null and leaves the fragment without a view.
        if (getContentViewLayoutId() != 0) {
            return inflater.inflate(getContentViewLayoutId(), container, false);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Injection runs before initView and initData so that both see whatever it binds from the
        // inflated view.
        ViewUtils.inject(this, view);
        // Without a loading target the controller stays null, and showLoading, showEmpty,
        // showNetworkError and showData do nothing.
        if (getLoadingTargetView() != null) {
            mEmptyViewHelperController = new EmptyViewHelperController(getLoadingTargetView());
        }
        initView(view, savedInstanceState);
        initData(view, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (isBindEventBus()) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * EventBus calls this on the main thread; a null event is dropped before it reaches
     * onEventComing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventCenter eventCenter) {
        if (eventCenter != null) {
            onEventComing(eventCenter);
        }
    }

    protected void readyGo(Class<?> clazz) {
        readyGo(clazz, null);
    }

    protected void readyGo(Class<?> clazz, Bundle bundle) {
        Intent intent = new Intent(getActivity(), clazz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    public void showToast(String msg) {
        AbToastUtils.show(msg);
    }

    /**
     * This casts the host activity, so a host that is not a BaseActivity throws ClassCastException
     * here and in the other delegating helpers.
     */
    protected void showProgressDialog() {
        ((BaseActivity) getActivity()).showProgressDialog();
    }

    public void hideProgressDialog() {
        ((BaseActivity) getActivity()).hideProgressDialog();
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

    public void showImageByGlideVertical(String url, ImageView imageView) {
        ((BaseActivity) getActivity()).showImageByGlideVertical(url, imageView);
    }

    /**
     * Horizontal images get the same vertical placeholder, because this forwards the call
     * unchanged.
     */
    public void showImageByGlideHorizontal(String url, ImageView imageView) {
        showImageByGlideVertical(url, imageView);
    }
}
