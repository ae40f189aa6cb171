/*
 * Keeps app-wide state for the process. onCreate records the single Application instance and
 * starts the push SDK. Every static helper then reads or writes SharedPreferences through that
 * instance, so none of them may run before onCreate. The login token, the user profile JSON, the
 * shop gesture index list and the per-gesture tokens each have their own preference key, and the
 * profile is also cached in memory.
 */
package jdb.washi.com.jdb;

import android.app.Application;
import android.text.TextUtils;

import com.dream.library.utils.AbGsonUtil;
import com.dream.library.utils.AbPreferencesUtils;

import cn.jpush.android.api.JPushInterface;

import jdb.washi.com.jdb.entity.UserInfoEntity;
import jdb.washi.com.jdb.entity.VersionEntity;

public class APP extends Application {

    private static final String KEY_TOKEN = "token";
    private static final String KEY_USER_INFO = "user_info";
    private static final String KEY_SHOP_GESTURE = "shop_gesture";
    /**
     * This is a prefix, not a full key: the gesture string is appended to it, so gesture "0258" is
     * stored under shop_gesture_token_0258.
     */
    private static final String KEY_SHOP_GESTURE_TOKEN = "shop_gesture_token_";

    public static String Urifrom;
    public static String mGoodsOmRedPeakId;
    public static VersionEntity.Version mVersion;
    public static String qq;

    private static APP sInstance;
    /**
     * Holds the parsed profile; null means the next getUserInfo call reloads it from preferences.
     */
    private UserInfoEntity mUserInfo;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        JPushInterface.init(this);
    }

    public static APP getInstance() {
        return sInstance;
    }

    public static String getToken() {
        return AbPreferencesUtils.getString(sInstance, KEY_TOKEN);
    }

    public static void saveToken(String token) {
        AbPreferencesUtils.putString(sInstance, KEY_TOKEN, token);
    }

    public static boolean isLogin() {
        // A stored empty string counts as logged out, the same as having no token at all.
        return !TextUtils.isEmpty(getToken());
    }

    public static UserInfoEntity getUserInfo() {
        if (sInstance.mUserInfo == null) {
            String json = AbPreferencesUtils.getString(sInstance, KEY_USER_INFO);
            // With no saved JSON the cache stays null, so null is returned and later calls try
            // again.
            if (!TextUtils.isEmpty(json)) {
                sInstance.mUserInfo = AbGsonUtil.json2Bean(json, UserInfoEntity.class);
            }
        }
        return sInstance.mUserInfo;
    }

    public static void saveUserInfo(String json) {
        AbPreferencesUtils.putString(sInstance, KEY_USER_INFO, json);
        // Dropping the cache makes the next getUserInfo parse the JSON just saved instead of
        // returning the old profile.
        sInstance.mUserInfo = null;
    }

    public static int[] getShopGesture() {
        String json = AbPreferencesUtils.getString(sInstance, KEY_SHOP_GESTURE);
        // When nothing is stored this yields an empty array rather than null, so callers can test
        // its length.
        return TextUtils.isEmpty(json) ? new int[0] : AbGsonUtil.json2Bean(json, int[].class);
    }

    public static void setShopGesture(int[] indexs) {
        AbPreferencesUtils.putString(sInstance, KEY_SHOP_GESTURE, AbGsonUtil.bean2Json(indexs));
    }

    public static void saveShopGestrueAndToken(String token, String gesture) {
        AbPreferencesUtils.putString(sInstance, KEY_SHOP_GESTURE_TOKEN + gesture, token);
    }

    public static String getShopGestrueAndToken(String gesture) {
        return AbPreferencesUtils.getString(sInstance, KEY_SHOP_GESTURE_TOKEN + gesture);
    }
}
