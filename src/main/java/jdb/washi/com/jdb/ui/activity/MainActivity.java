/*
 * Hosts four tabs in fl_content, chosen with a RadioGroup. Each fragment is created when its tab
 * is first shown, then only hidden and shown, tagged "tab" plus its index so it can be found again
 * after the activity is recreated. The cart and mine tabs need a login: without one, a login
 * screen opens and the old tab stays selected. The activity also handles app-wide bus events:
 * token timeout, logout, cart badge count, push notices, and photo pick or camera requests, whose
 * results it posts back on the bus. At start it checks for an app update, and on resume it opens
 * any screen named by APP.Urifrom.
 */
package jdb.washi.com.jdb.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dream.library.eventbus.EventCenter;
import com.dream.library.utils.AbAppUtils;
import com.dream.library.utils.AbGsonUtil;
import com.dream.library.utils.annotation.annotation.ViewInject;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import jdb.washi.com.jdb.APP;
import jdb.washi.com.jdb.R;
import jdb.washi.com.jdb.base.BaseActivity;
import jdb.washi.com.jdb.entity.JPushEntity;
import jdb.washi.com.jdb.entity.VersionEntity;
import jdb.washi.com.jdb.http.Api;
import jdb.washi.com.jdb.ui.fragment.GoodsCategoryFragment;
import jdb.washi.com.jdb.ui.fragment.HomeFragment;
import jdb.washi.com.jdb.ui.fragment.MineFragment;
import jdb.washi.com.jdb.ui.fragment.ShopCartFragment;

import org.greenrobot.eventbus.EventBus;

import pub.devrel.easypermissions.EasyPermissions;

public class MainActivity extends BaseActivity {
    /**
     * The two request codes tell the gallery pick apart from the camera capture in
     * onActivityResult.
     */
    private static final int REQUEST_PICK = 1;
    private static final int REQUEST_CAMERA = 2;

    @ViewInject(R.id.mRbGroup)
    public RadioGroup mRbGroup;
    @ViewInject(R.id.tv_cart_count)
    TextView tv_cart_count;

    /**
     * The order here matches mFragments and the tags: index 2 is the cart and index 3 is mine.
     */
    private final int[] mTabIds = {R.id.rb_home, R.id.rb_type, R.id.rb_cart, R.id.rb_mine};
    private final Fragment[] mFragments = new Fragment[4];
    /**
     * The id of the tab currently shown. It starts at home and is not saved across recreation.
     */
    private int mCheckedId = R.id.rb_home;
    /**
     * Stops a burst of TOKEN_TIMEOUT events from opening several login screens. It is cleared
     * again in onResume.
     */
    private boolean mLoginOpened;

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // After recreation the fragment manager has already restored the fragments. Finding them
        // by tag lets showTab reuse them instead of adding copies.
        for (int i = 0; i < mFragments.length; i++) {
            mFragments[i] = getSupportFragmentManager().findFragmentByTag("tab" + i);
        }
        mRbGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // group.check below fires this listener again with the old id, and this return
                // stops that second call.
                if (checkedId == mCheckedId) {
                    return;
                }
                // Without a login, the selection is put back to the previous tab and nothing else
                // changes.
                if ((checkedId == R.id.rb_cart || checkedId == R.id.rb_mine) && !APP.isLogin()) {
                    openLogin();
                    group.check(mCheckedId);
                    return;
                }
                mCheckedId = checkedId;
                showTab(checkedId);
            }
        });
        // The first transaction shows the home tab. The cart fragment is then added hidden when a
        // user is logged in.
        showTab(mCheckedId);
        addCartTab();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // A failed version check is ignored.
        Api.getVersion(AbAppUtils.getVersionName(this), new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                VersionEntity versionEntity = AbGsonUtil.json2Bean(responseString, VersionEntity.class);
                // The stored version is in APP.mVersion before the update dialog starts.
                if (versionEntity.isOk() && versionEntity.data != null) {
                    APP.mVersion = versionEntity.data;
                    readyGo(UpdateDialogActivity.class);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Once the user has come back to this screen, a later token timeout may open login again.
        mLoginOpened = false;
        // Only the three known values open a screen, each given APP.mGoodsOmRedPeakId as "id". Any
        // other value is cleared.
        if (APP.Urifrom != null) {
            Bundle bundle = new Bundle();
            bundle.putString("id", APP.mGoodsOmRedPeakId);
            switch (APP.Urifrom) {
                case "goodsdet":
                    readyGo(GoodsDescActivity.class, bundle);
                    break;
                case "redpacket":
                    readyGo(RedPeakDeatilActivity.class, bundle);
                    break;
                case "register":
                    // For registration, the same id is also passed as the invite code.
                    bundle.putString(RegisterActivity.INVITE_CODE, APP.mGoodsOmRedPeakId);
                    readyGo(RegisterActivity.class, bundle);
                    break;
                default:
                    APP.Urifrom = null;
                    break;
            }
        }
    }

    /**
     * For example, going from home to the category tab for the first time adds
     * GoodsCategoryFragment tagged "tab1" and hides "tab0". The selected label turns red and the
     * others black.
     */
    private void showTab(int checkedId) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < mTabIds.length; i++) {
            if (mTabIds[i] == checkedId) {
                if (mFragments[i] == null) {
                    mFragments[i] = newTab(checkedId);
                    ft.add(R.id.fl_content, mFragments[i], "tab" + i);
                } else {
                    ft.show(mFragments[i]);
                }
            } else if (mFragments[i] != null) {
                ft.hide(mFragments[i]);
            }
            ((RadioButton) findViewById(mTabIds[i])).setTextColor(getResources()
                    .getColor(mTabIds[i] == checkedId ? R.color.red : R.color.black));
        }
        // Allows the commit after state has been saved, for example from a bus event, without an
        // exception. The risk is that the change can be lost.
        ft.commitAllowingStateLoss();
    }

    /** The cart tab sends the badge count (Api.SHOP_CART_COUNT), so it is kept, hidden, while the user is logged in. */
    private void addCartTab() {
        // Runs at most once per fragment. If the cart tab is opened later, showTab finds it and
        // only shows it.
        if (APP.isLogin() && mFragments[2] == null) {
            mFragments[2] = new ShopCartFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.fl_content, mFragments[2], "tab2")
                    .hide(mFragments[2]).commitAllowingStateLoss();
        }
    }

    /**
     * Any id other than the three listed, including rb_home, gives the home fragment.
     */
    private Fragment newTab(int checkedId) {
        switch (checkedId) {
            case R.id.rb_type:
                return new GoodsCategoryFragment();
            case R.id.rb_cart:
                return new ShopCartFragment();
            case R.id.rb_mine:
                return new MineFragment();
            default:
                return new HomeFragment();
        }
    }

    private void openLogin() {
        // When the stored gesture has more than one entry, gesture login is offered. Otherwise the
        // password screen opens.
        if (APP.getShopGesture().length > 1) {
            GesLockLoginActivity.from = SetGesLockActivity.FROM.SHOP;
            readyGo(GesLockLoginActivity.class);
        } else {
            readyGo(LoginActivity.class);
        }
    }

    @Override
    protected boolean isBindEventBus() {
        return true;
    }

    @Override
    protected void onEventComing(EventCenter eventCenter) {
        switch (eventCenter.getEventCode()) {
            case Api.REFERSH_DATA:
                // This event also follows a login, so the hidden cart tab is added then.
                addCartTab();
                break;
            // There is no break, so this case falls into LOGIN_OUT: the badge is hidden and the
            // home tab is selected here too.
            case Api.TOKEN_TIMEOUT:
                APP.saveToken("");
                APP.setShopGesture(new int[0]); // the gesture's saved token is the one that expired
                if (!mLoginOpened) {
                    mLoginOpened = true;
                    openLogin();
                }
            case Api.LOGIN_OUT:
                tv_cart_count.setVisibility(View.GONE);
                // Selecting home goes through the listener, which never asks for a login for this
                // tab.
                mRbGroup.check(R.id.rb_home);
                break;
            case Api.START_PHOTO:
                // Started from the activity, so the result arrives in this class's
                // onActivityResult.
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_PICK);
                break;
            case Api.START_CAMERA:
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
                break;
            case Api.SELECT_MINE:
                mRbGroup.check(R.id.rb_mine);
                break;
            case Api.SHOP_CART_COUNT:
                // The data must be an Integer. For example, 3 shows "3", and 0 hides the badge.
                int count = (Integer) eventCenter.getData();
                tv_cart_count.setText(String.valueOf(count));
                tv_cart_count.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
                break;
            case Api.SYSTEM_PUSH:
                showToast(((JPushEntity) eventCenter.getData()).title);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // MineFragment asks through getActivity(), so its @AfterPermissionGranted method is reached from here
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, mFragments[3]);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or capture, or one that returned no data, posts nothing.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_PICK) {
            // The whole result Intent is forwarded, and the listener reads the picked image from
            // it.
            EventBus.getDefault().post(new EventCenter<Intent>(Api.TAKE_PHOTO_PICK, data));
        } else if (requestCode == REQUEST_CAMERA) {
            // With no output file given to the capture Intent, the camera returns a small bitmap
            // under the "data" extra.
            Bitmap bitmap = data.getParcelableExtra("data");
            if (bitmap == null) {
                return;
            }
            // The current time in milliseconds makes each file name different, and the file is
            // kept in the app's cache directory.
            File file = new File(getCacheDir(), "camera_" + System.currentTimeMillis() + ".jpg");
            try {
                FileOutputStream out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.close();
            } catch (IOException e) {
                // If the write fails, no event is posted, so the listener never gets a partial
                // file.
                return;
            }
            EventBus.getDefault().post(new EventCenter<String>(Api.TAKE_PHOTO_CAMERA, file.getPath()));
        }
    }
}
