/*
 * Settings hub: the click handler opens sub-screens, for some of them first writing a static mode
 * or caller field on the target activity. The protocol and about entries fetch a title and link
 * from the server, then open them in WebViewActivity. initData fills the version, referral code,
 * phone number and cache size. calcCache recomputes the cache label at start and again after
 * clearCache finishes on the main thread. Logout and cache clearing each wait for a confirmation
 * dialog. The screen binds to EventBus so that the GESTURE_COM event posted after a gesture is
 * saved shows a toast here.
 */
package jdb.washi.com.jdb.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.adorkable.iosdialog.AlertDialog;
import com.dream.library.eventbus.EventCenter;
import com.dream.library.utils.AbAppUtils;
import com.dream.library.utils.AbFileUtil;
import com.dream.library.utils.AbGsonUtil;
import com.dream.library.utils.ShellUtils;
import com.dream.library.utils.annotation.annotation.ViewInject;
import com.dream.library.utils.annotation.annotation.event.OnClick;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.File;

import jdb.washi.com.jdb.APP;
import jdb.washi.com.jdb.R;
import jdb.washi.com.jdb.base.BaseActivity;
import jdb.washi.com.jdb.entity.UserInfoEntity;
import jdb.washi.com.jdb.entity.WebViewDataEntity;
import jdb.washi.com.jdb.http.Api;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class SettingActivity extends BaseActivity {


    @ViewInject(R.id.tv_version)
    TextView tv_version;
    @ViewInject(R.id.tv_cache)
    TextView tv_cache;
    @ViewInject(R.id.tv_tel)
    TextView tv_tel;
    @ViewInject(R.id.tv_recommend)
    TextView tv_recommend;


    @OnClick({R.id.rl_person, R.id.rl_address, R.id.rl_myqr_code, R.id.rl_bank, R.id.rl_shengfen, R.id.rl_changepwd,
            R.id.rl_geslock, R.id.rl_xieyi, R.id.rl_about, R.id.rl_tel, R.id.bt_logout, R.id.rl_cache})
    void onclick(View v) {
        switch (v.getId()) {

            case R.id.rl_person:
                readyGo(PersonActivity.class);
                break;
            case R.id.rl_address:
                // The static mode is written before readyGo so it is already in place when the
                // address list starts. The bank card and change-password cases below follow the
                // same pattern.
                AddressListActivity.mMode = AddressListActivity.Mode.EDIT;
                readyGo(AddressListActivity.class);
                break;
            case R.id.rl_myqr_code:
                readyGo(MyQRCodeActivity.class);
                break;
            case R.id.rl_bank:
                BankCardListActivity.mMode = BankCardListActivity.Mode.EDIT;
                readyGo(BankCardListActivity.class);
                break;
            case R.id.rl_shengfen:
                readyGo(ShengfenActivity.class);
                break;
            case R.id.rl_changepwd:
                ForGetActivity.mChangeType = Api.ChangeType.CHANGE;
                readyGo(ForGetActivity.class);
                break;
            case R.id.rl_geslock:
                // SetGesLockActivity reads this static field when its second drawing completes, so
                // it is set to SHOP here in case another path left a different value.
                SetGesLockActivity.from = SetGesLockActivity.FROM.SHOP;
                readyGo(SetGesLockActivity.class);
                break;


            case R.id.rl_xieyi:
                showProgressDialog();
                // The web page opens only when the body reports ok and carries data; otherwise the
                // server's msg is toasted, and a transport failure just hides the dialog. The
                // about entry below follows the same flow against a different endpoint.
                Api.getShopProtocol(new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        hideProgressDialog();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        hideProgressDialog();
                        WebViewDataEntity webViewDataEntity = AbGsonUtil.json2Bean(responseString, WebViewDataEntity.class);
                        if (webViewDataEntity.isOk() && webViewDataEntity.data != null) {
                            Bundle bundle = new Bundle();
                            bundle.putString("BUNDLE_KEY_TITLE", webViewDataEntity.data.title);
                            bundle.putString("BUNDLE_KEY_URL", webViewDataEntity.data.link);
                            readyGo(WebViewActivity.class, bundle);

                        } else {
                            showToast(webViewDataEntity.msg);
                        }
                    }
                });

                break;
            case R.id.rl_about:

                showProgressDialog();
                Api.getAbout(new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        hideProgressDialog();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        hideProgressDialog();
                        WebViewDataEntity webViewDataEntity = AbGsonUtil.json2Bean(responseString, WebViewDataEntity.class);
                        if (webViewDataEntity.isOk() && webViewDataEntity.data != null) {
                            Bundle bundle = new Bundle();
                            bundle.putString("BUNDLE_KEY_TITLE", webViewDataEntity.data.title);
                            bundle.putString("BUNDLE_KEY_URL", webViewDataEntity.data.link);
                            readyGo(WebViewActivity.class, bundle);
                        } else {
                            showToast(webViewDataEntity.msg);
                        }
                    }
                });

                break;
            case R.id.rl_tel:
                // ACTION_DIAL opens the dialer with the number filled in and does not place the
                // call. The number is whatever initData copied into tv_tel, or the layout's own
                // text if user data was missing.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tv_tel.getText()));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            case R.id.bt_logout:
                logout();
                break;
            case R.id.rl_cache:
                showClearDialog();
                break;
        }
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setVisibleLeft(true);
        setTopTitle("设置");

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        calcCache();
        // Both operands are fixed literals that differ, so the label comes from the else branch:
        // "V" followed by the app's version name.
        if ("https://api.app.example/".equals("http://demo.app.example/")) {
            tv_version.setText("V"+ AbAppUtils.getVersionName(mContext) +" Demo版");
        }else {
            tv_version.setText("V"+ AbAppUtils.getVersionName(mContext));
        }

        UserInfoEntity userInfo = APP.getUserInfo();
        // When the stored user info has no data, both labels keep their layout text.
        if (userInfo.data != null) {
            tv_recommend.setText(userInfo.data.recommend);
            tv_tel.setText(userInfo.data.tel);
        }
    }

    private void logout() {

        AlertDialog dialog = new AlertDialog(this);
        dialog.builder().setTitle("温馨提示").setMsg("是否退出登录").setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        }).setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Push is stopped and the token blanked before LOGIN_OUT is posted, so any
                // subscriber handling that event already finds an empty token.
                JPushInterface.stopPush(mContext);

                showProgressDialog();

                APP.saveToken("");

                EventBus.getDefault().post(new EventCenter(Api.LOGIN_OUT));

                finish();
            }
        }).show();

    }

    private void clearCache() {
        // Each top-level cache entry is processed on an io thread. Plain files go through
        // File.delete, and directories go through a shell rm -rf, since File.delete cannot remove
        // a non-empty directory. Results are delivered on the main thread, where onCompleted
        // measures the cache again. onNext ignores the per-entry results, and an error skips the
        // new measurement, leaving the old size on screen.
        Observable.from(getCacheDir().listFiles())
                .map(new Func1<File, Boolean>() {
                    @Override
                    public Boolean call(File file) {
                        if (file.exists()) {
                            if (!file.isDirectory()) {
                                return file.delete();
                            } else {
                                ShellUtils.execCommand("rm -rf " + file.getAbsolutePath(), false);
                            }
                        }
                        // Directories and entries that no longer exist yield true whether or not
                        // rm succeeded.
                        return true;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {
                        calcCache();
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Boolean o) {

                    }
                });
    }

    public void clearWebViewCache() {

        //清理Webview缓存数据库
        try {
            // Context.deleteDatabase returns false for a database that does not exist rather than
            // throwing, so absent files pass through quietly.
            deleteDatabase("webview.db");
            deleteDatabase("webviewCache.db");
        } catch (Exception e) {
            e.printStackTrace();
        }

        //WebView 缓存文件
        File appCacheDir = new File(getFilesDir().getAbsolutePath() + "/webView");

        // The webView folder under the app's files directory is removed recursively through
        // deleteFile, and only when it exists.
        if (appCacheDir.exists()) {

            deleteFile(appCacheDir);

        }
    }

    /**
     * 递归删除 文件/文件夹
     */
    public void deleteFile(File file) {

        // Children are deleted before their parent because File.delete removes only empty
        // directories. For webView/a/b.txt the order is b.txt, then a, then webView. A path that
        // does not exist is ignored.
        if (file.exists()) {

            if (file.isFile()) {

                file.delete();

            } else if (file.isDirectory()) {

                File files[] = file.listFiles();

                for (int i = 0; i < files.length; i++) {

                    deleteFile(files[i]);

                }

            }

            file.delete();

        }
    }


    private void calcCache() {

        // This is the total number of bytes under the cache directory, which AbFileUtil formats
        // into a readable size string for the label.
        long cache = AbFileUtil.getDirSize(new File(getCacheDir().getAbsolutePath()));

        String cacheSize = AbFileUtil.formatFileSize(cache);
        tv_cache.setText(cacheSize);
    }

    private void showClearDialog() {
        // The message quotes the current label, so it shows the size from the most recent
        // calcCache run.
        new AlertDialog(this).builder().setTitle("温馨提示").setMsg("确定要清除" + tv_cache.getText() + "的缓存?")
                .setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }).setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                clearCache();

            }
        }).show();
    }

    @Override
    protected boolean isBindEventBus() {
        return true;
    }

    @Override
    protected void onEventComing(EventCenter eventCenter) {
        // Only GESTURE_COM is handled, and every other event code is ignored.
        switch (eventCenter.getEventCode()) {
            case Api.GESTURE_COM:
                showToast("手势设置完毕");
                break;
        }
    }
}
