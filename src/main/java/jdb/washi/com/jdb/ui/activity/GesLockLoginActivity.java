/*
 * Unlocks a saved gesture pattern for the purpose held in the static from field, then uses it to
 * restore a login token and register the device for push messages. initView sets the title and
 * wires the password-login link, and initData loads the stored pattern into the lock view and
 * listens for completion or error. On a completed pattern, checkGesAndSaveToken joins the indices,
 * stores the resulting token and calls loginJpush, which fetches the user's profile and sets the
 * JPush alias and tag from it. Only SHOP loads a stored pattern and has a token path; CK and TZ
 * only change the title.
 */
package jdb.washi.com.jdb.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.dream.library.utils.AbGsonUtil;
import com.dream.library.utils.OnClickEvent;
import com.dream.library.utils.annotation.annotation.ViewInject;
import com.lockdemo.util.ScreenObserver;
import com.lockdemo.widget.CustomLockView;
import com.loopj.android.http.TextHttpResponseHandler;
import com.makeramen.roundedimageview.RoundedImageView;

import cz.msebera.android.httpclient.Header;

import java.util.LinkedHashSet;
import java.util.Set;

import jdb.washi.com.jdb.APP;
import jdb.washi.com.jdb.R;
import jdb.washi.com.jdb.base.BaseActivity;
import jdb.washi.com.jdb.entity.UserInfoEntity;
import jdb.washi.com.jdb.http.Api;

/**
 * des:手势锁登录
 */
public class GesLockLoginActivity extends BaseActivity {
    @ViewInject(R.id.cl)
    CustomLockView cl;
    @ViewInject(R.id.tvWarn)
    TextView tvWarn;
    @ViewInject(R.id.tv_login_pwd)
    TextView tv_login_pwd;
    /**
     * Stays empty unless from is SHOP; initData configures the lock view only when this holds more
     * than one index.
     */
    private int[] mIndexs = new int[0];
    private ScreenObserver mScreenObserver;

    @ViewInject(R.id.im_avatar)
    RoundedImageView im_avatar;
    /**
     * Public and static, so it has to be assigned before this activity starts; when it is null,
     * the title is left unset, the password link gets no listener and the lock view is left
     * unconfigured.
     */
    public static SetGesLockActivity.FROM from = null;//手势密码的用途

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_geslock_login;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void doSomethingOnScreenOff() {


    }


    @Override
    protected void initView(Bundle savedInstanceState) {
        setVisibleLeft(true);
        if (from != null) {
            switch (from) {
                case SHOP:
                    setTopTitle("商城手势登录");
                    break;
                case CK:
                    setTopTitle("创客中心手势登录");
                    break;
                case TZ:
                    setTopTitle("投资中心手势登录");
                    break;
                default:
                    break;
            }
        }
        if (from != null) {
            // The link opens LoginActivity only for SHOP, but it finishes this screen for every
            // purpose.
            tv_login_pwd.setOnClickListener(new OnClickEvent() {
                @Override
                public void singleClick(View v) {
                    switch (from) {
                        case SHOP:
                            readyGo(LoginActivity.class);
                            break;

                        default:
                            break;
                    }
                    finish();
                }
            });
        }
        // Shows the cached user's avatar when user info is stored, otherwise the default portrait
        // drawable.
        if (APP.getUserInfo() != null) {
            showImageByGlideVertical(APP.getUserInfo().data.image, im_avatar);
        } else {
            im_avatar.setBackgroundResource(R.drawable.ic_moren_vertical);
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        if (from == null) {
            return;
        }
        switch (from) {
            case SHOP:
                mIndexs = APP.getShopGesture();
                break;

            default:
                break;
        }

        if (mIndexs.length > 1) {

            cl.setmIndexs(mIndexs);
            // Allows four wrong attempts; onError reads the remaining count back from the view.
            cl.setErrorTimes(4);
            // 1: login mode
            cl.setStatus(1);
            cl.setShow(true);
            cl.setOnCompleteListener(new CustomLockView.OnCompleteListener() {
                @Override
                public void onComplete(int mIndexs[]) {
                    //成功
                    checkGesAndSaveToken(from, mIndexs);

                    // Only SHOP closes the screen on success; the other purposes stay open.
                    switch (from) {
                        case SHOP:
                            finish();
                            break;

                        default:
                            break;
                    }
                }

                @Override
                public void onError() {
                    //失败
                    if (cl.getErrorTimes() > 0) {
                        tvWarn.setText("密码错误，还可以再输入" + cl.getErrorTimes() + "次");
                        tvWarn.setTextColor(getResources().getColor(R.color.red));
                    }
                }
            });
        }
    }

    //检查手势密码并且保存token
    private void checkGesAndSaveToken(SetGesLockActivity.FROM from, int[] mIndexs) {

        // Indices are appended with no separator, so a pattern through points 0, 4 and 8 becomes
        // the key "048".
        StringBuffer buffer = new StringBuffer();
        for (int i :
                mIndexs) {
            buffer.append(i);
        }
        switch (from) {
            case SHOP:
                // The same key is looked up twice: once to store the token and once to pass it to
                // loginJpush.
                APP.saveToken(APP.getShopGestrueAndToken(buffer.toString()));
                loginJpush(APP.getShopGestrueAndToken(buffer.toString()));
                break;
        }
    }

    //极光设置别名和标签
    private void loginJpush(String token) {
        // The failure callback is empty, so push registration is skipped without notice when the
        // profile request fails.
        Api.getUserInfo(token, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

                UserInfoEntity userInfoEntity = AbGsonUtil.json2Bean(responseString, UserInfoEntity.class);
                if (userInfoEntity != null && userInfoEntity.isOk() && userInfoEntity.data != null) {
                    // Push is resumed before the alias is set; the alias is the user's phone and
                    // the only tag is their level_id.
                    JPushInterface.resumePush(mContext);
                    Set<String> tagSet = new LinkedHashSet<String>();
                    tagSet.add(userInfoEntity.data.level_id);
                    JPushInterface.setAliasAndTags(mContext, userInfoEntity.data.phone, tagSet, new TagAliasCallback() {
                        @Override
                        public void gotResult(int responseCode, String alias, Set<String> tags) {

                        }
                    });

                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
