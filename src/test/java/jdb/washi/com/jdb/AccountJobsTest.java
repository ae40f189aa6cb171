/*
 * Robolectric tests that drive the account screens through their real views against a local test
 * server. They cover launch and deep links, the main tabs and cart badge, password and gesture
 * login, gesture setup, registration, password reset and change, logout and an expired session.
 * Inherited driver helpers start activities, follow the screen each one opens, type, click, read
 * the latest toast and log in to the server directly. Login state, token and gesture are read back
 * through APP's static accessors.
 */
package jdb.washi.com.jdb;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.dream.library.eventbus.EventCenter;
import com.dream.library.utils.AbPreferencesUtils;
import com.lockdemo.widget.CustomLockView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import cn.bingoogolapple.bgabanner.BGABanner;
import cn.jpush.android.api.JPushInterface;
import jdb.washi.com.jdb.http.Api;
import jdb.washi.com.jdb.ui.activity.ForGetActivity;
import jdb.washi.com.jdb.ui.activity.GesLockLoginActivity;
import jdb.washi.com.jdb.ui.activity.GoodsDescActivity;
import jdb.washi.com.jdb.ui.activity.GuideActivity;
import jdb.washi.com.jdb.ui.activity.LoginActivity;
import jdb.washi.com.jdb.ui.activity.MainActivity;
import jdb.washi.com.jdb.ui.activity.RedPeakDeatilActivity;
import jdb.washi.com.jdb.ui.activity.RegisterActivity;
import jdb.washi.com.jdb.ui.activity.SetGesLockActivity;
import jdb.washi.com.jdb.ui.activity.SettingActivity;
import jdb.washi.com.jdb.ui.activity.SplashActivity;
import jdb.washi.com.jdb.ui.fragment.GoodsCategoryFragment;
import jdb.washi.com.jdb.ui.fragment.MineFragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Account jobs J1-J10: launch and deep link, main tabs, password/gesture login, gesture set, register, passwords, logout, expiry. */
public class AccountJobsTest extends AppDriver {
    /**
     * On first launch the guide shows; it is paged to its third image before the enter button is
     * pressed, and the second launch skips it. The goodsdet link then opens product 3, and
     * APP.Urifrom is null afterwards, so the pending link is not replayed.
     */
    @Test
    public void j1_launchGuideThenMainAndDeepLink() {
        Activity guide = launch();
        assertTrue(guide instanceof GuideActivity);
        assertTrue(texts(root(guide)).contains("精选好物\n放心购买"));
        ((BGABanner) guide.findViewById(R.id.banner_guide)).setCurrentItem(2);
        settle();
        click(guide, R.id.bt_enter);
        assertTrue(guide.isFinishing());
        MainActivity main = follow(MainActivity.class);
        assertEquals(R.id.rb_home, main.mRbGroup.getCheckedRadioButtonId());
        assertTrue(launch() instanceof MainActivity);

        deepLink("jdb://open?a=goodsdet&id=3");
        GoodsDescActivity goods = follow(GoodsDescActivity.class);
        assertTrue(texts(root(goods)).contains("纯棉T恤"));
        assertNull(APP.Urifrom);
    }

    @Test
    public void deepLinksToRedPacketAndRegister() {
        deepLink("jdb://open?a=redpacket&id=77");
        // The redpacket link's id arrives as the string extra id, and the register link's id fills
        // the invite code field.
        assertEquals("77", follow(RedPeakDeatilActivity.class).getIntent().getStringExtra("id"));
        deepLink("jdb://open?a=register&id=ALICE888");
        RegisterActivity reg = follow(RegisterActivity.class);
        assertEquals("ALICE888", text(reg, R.id.et_invite_code));
        // Called only to empty the started list, so the next call shows just what the unknown
        // action opened: the update dialog screen.
        started();
        deepLink("jdb://open?a=other&id=1");
        assertEquals("[UpdateDialogActivity]", started().toString());
        assertNull(APP.Urifrom);
    }

    @Test
    public void j2_mainTabsCartBadgeAndMine() throws Exception {
        MainActivity main = launchMain();
        click(main, R.id.rb_type);
        assertTrue(shown(main) instanceof GoodsCategoryFragment);
        click(main, R.id.rb_mine);
        // The Mine tab needs a login: while logged out it opens the login screen, and the Category
        // tab stays checked.
        assertEquals(R.id.rb_type, main.mRbGroup.getCheckedRadioButtonId());
        logIn(follow(LoginActivity.class), "13800000001");
        cartAdd("2", "511", 1);
        cartAdd("2", "512", 1);
        // a later start, logged in: the badge shows before the cart tab is opened
        started();
        main = (MainActivity) launch();
        // Two cart adds give a badge text of 2.
        assertEquals("2", text(main, R.id.tv_cart_count));
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_cart_count).getVisibility());
        // code 11 is what the order confirm screen posts after a payment (the order jobs pay through it)
        EventBus.getDefault().post(new EventCenter(Api.SELECT_MINE));
        settle();
        assertEquals(R.id.rb_mine, main.mRbGroup.getCheckedRadioButtonId());
        assertEquals("爱丽丝", mineName(main));
    }

    @Test
    public void j3_logInWithPassword() throws Exception {
        MainActivity main = launchAsAlice(); // Mine tab → login screen → 登录成功, closed → Mine tab
        assertEquals("alice", APP.getUserInfo().data.username);
        // The stored token must equal the one the server returns for the same credentials.
        assertEquals(APP.getToken(), serverLogin("alice", "123456"));
        assertEquals("爱丽丝", mineName(main));
    }

    @Test
    public void loginRejectsEmptyFieldsAndWrongPassword() {
        LoginActivity login = loginFromMine();
        // Each press stops at the first failing check, so the toasts follow field order: phone,
        // then password, then the server's wrong-password and unknown-user answers.
        click(login, R.id.bt_login);
        assertEquals("请输入手机号", toast());
        type(login, R.id.et_phone, "13800000001");
        click(login, R.id.bt_login);
        assertEquals("请输入密码", toast());
        type(login, R.id.et_password, "654321");
        click(login, R.id.bt_login);
        assertEquals("密码错误", toast());
        type(login, R.id.et_phone, "13900000009");
        click(login, R.id.bt_login);
        assertEquals("用户不存在", toast());
        assertFalse(APP.isLogin());
        assertFalse(login.isFinishing());
    }

    @Test
    public void j4_logInWithGestureLock() {
        MainActivity main = launchAsAlice();
        String token = APP.getToken();
        setGesture(main, 0, 4, 8, 5);
        logOut(main);
        click(main, R.id.rb_mine);
        GesLockLoginActivity ges = follow(GesLockLoginActivity.class);
        assertEquals("商城手势登录", text(ges, R.id.tv_title));
        draw(ges, 0, 4, 8);
        // A three-cell prefix of the saved four-cell pattern counts as a failed try; the warning
        // shows the tries left, and no login happens.
        assertEquals("密码错误，还可以再输入3次", text(ges, R.id.tvWarn));
        assertFalse(APP.isLogin());
        draw(ges, 0, 4, 8, 5);
        assertTrue(ges.isFinishing());
        // The correct pattern restores the token saved with the gesture and leaves push running,
        // unlike logout.
        assertEquals(token, APP.getToken());
        assertFalse(JPushInterface.isPushStopped());
        click(main, R.id.rb_mine);
        assertEquals("爱丽丝", mineName(main));
    }

    @Test
    public void gestureLoginOffersThePassword() {
        MainActivity main = launchAsAlice();
        setGesture(main, 2, 4, 6);
        logOut(main);
        click(main, R.id.rb_mine);
        GesLockLoginActivity ges = follow(GesLockLoginActivity.class);
        click(ges, R.id.tv_login_pwd);
        // The password-login link closes the gesture screen and opens the password login screen.
        assertTrue(ges.isFinishing());
        follow(LoginActivity.class);
    }

    /** Restored by the system after the app's process was gone: no purpose is held any more. */
    @Test
    public void gestureLoginRestoredWithoutItsPurpose() {
        // Clears the static from field, as a new process would have it, then builds the screen
        // with a bare intent; the screen must stay open.
        GesLockLoginActivity.from = null;
        GesLockLoginActivity ges = build(GesLockLoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), GesLockLoginActivity.class));
        assertFalse(ges.isFinishing());
    }

    @Test
    public void j5_setGestureLockFromSettings() {
        MainActivity main = launchAsAlice();
        SettingActivity settings = settings(main);
        click(settings, R.id.rl_geslock);
        SetGesLockActivity set = follow(SetGesLockActivity.class);
        // The first drawing only asks for a repeat. A different second drawing is rejected and
        // nothing is saved, so the stored gesture stays empty until two drawings match.
        draw(set, 0, 1, 2, 5);
        assertEquals("再次绘制解锁图案", text(set, R.id.tvWarn));
        draw(set, 0, 1, 2);
        assertEquals("与上一次绘制不一致，请重新绘制", text(set, R.id.tvWarn));
        assertEquals(0, APP.getShopGesture().length);
        draw(set, 0, 1, 2, 5);
        assertTrue(set.isFinishing());
        assertEquals("手势设置完毕", toast());
        assertArrayEquals(new int[]{0, 1, 2, 5}, APP.getShopGesture());
        // The gesture key is the cell indices written as digits in order, here 0125, and it maps
        // back to the current token.
        assertEquals(APP.getToken(), APP.getShopGestrueAndToken("0125"));
    }

    @Test
    public void j6_register() throws Exception {
        MainActivity main = launchMain();
        click(main, R.id.rb_mine);
        LoginActivity login = follow(LoginActivity.class);
        click(login, R.id.tv_register);
        RegisterActivity reg = follow(RegisterActivity.class);
        type(reg, R.id.et_mobile, "13900000003");
        click(reg, R.id.tv_vcode);
        assertEquals("短信发送成功", toast());
        // The code button is disabled once the SMS has been sent.
        assertFalse(reg.findViewById(R.id.tv_vcode).isEnabled());
        click(reg, R.id.tv_phone_code);
        NumberPicker np = find(dialog(), NumberPicker.class);
        assertEquals("[中国, 中国香港, 中国台湾, 美国]", Arrays.toString(np.getDisplayedValues()));
        // The picker is zero-based over the four shown values, so value 3 is the last one, and the
        // field shows it after confirming.
        np.setValue(3);
        tap(dialog(), "确定");
        assertEquals("美国", text(reg, R.id.tv_phone_code));
        click(reg, R.id.mTvProtocol);
        // The terms link opens a web page at the server's page/registerDeal path.
        assertWebPage(nextIntent(), "注册协议", server.baseUrl() + "page/registerDeal");
        fillRegisterForm(reg);
        type(reg, R.id.et_invite_code, "ALICE888");
        click(reg, R.id.bt_register);
        assertEquals("注册成功", toast());
        // A successful registration closes both the register and login screens and logs the new
        // user in. The token matches a server login, and recommend holds the inviter's display
        // name taken from the invite code.
        assertTrue(reg.isFinishing());
        assertTrue(login.isFinishing());
        assertEquals(APP.getToken(), serverLogin("13900000003", "pass99"));
        assertEquals("爱丽丝", APP.getUserInfo().data.recommend);
        click(main, R.id.rb_mine);
        assertEquals("卡罗", mineName(main));
    }

    @Test
    public void registerChecksEveryField() {
        click(loginFromMine(), R.id.tv_register);
        RegisterActivity reg = follow(RegisterActivity.class);
        click(reg, R.id.tv_vcode);
        assertEquals("请输入手机号", toast());
        click(reg, R.id.bt_register);
        assertEquals("请输入手机号", toast());
        // Each pair is the value typed into ids[i] and the toast expected after the next press,
        // which names the next empty field. Example: step 0 types the phone and expects the code
        // prompt, and the last step types a different confirm password and expects the mismatch
        // message.
        String[][] steps = {{"13900000003", "请输入验证码"}, {"1", "请输入用户名"}, {"carol", "请输入真实姓名"},
                {"卡罗", "请输入密码"}, {"pass99", "请再次输入密码"}, {"pass98", "两次输入的密码不一致"}};
        int[] ids = {R.id.et_mobile, R.id.et_code, R.id.et_usename, R.id.et_name, R.id.et_password, R.id.et_password_};
        for (int i = 0; i < ids.length; i++) {
            type(reg, ids[i], steps[i][0]);
            click(reg, R.id.bt_register);
            assertEquals(steps[i][1], toast());
        }
        type(reg, R.id.et_password_, "pass99");
        click(reg, R.id.bt_register);
        assertEquals("请同意条款", toast());
        // Once the terms are accepted, the code "1" typed at step 1 reaches the server and is
        // rejected.
        click(reg, R.id.cb_protocol);
        click(reg, R.id.bt_register);
        assertEquals("验证码错误", toast());
        type(reg, R.id.et_mobile, "13800000001");
        // Requesting a code for a number that is already registered is refused with the
        // already-registered toast.
        click(reg, R.id.tv_vcode);
        assertEquals("该手机号已注册", toast());
        assertFalse(APP.isLogin());
        assertFalse(reg.isFinishing());
    }

    @Test
    public void registerWithAnEmptyAnswerOrOffline() throws Exception {
        LoginActivity login = loginFromMine();
        click(login, R.id.tv_register);
        RegisterActivity reg = follow(RegisterActivity.class);
        type(reg, R.id.et_mobile, "13900000003");
        click(reg, R.id.tv_vcode);
        fillRegisterForm(reg);
        // After emptyAnswers, pressing register gives the data-error toast and the screen stays
        // open.
        emptyAnswers();
        click(reg, R.id.bt_register);
        assertEquals("数据异常", toast());
        assertFalse(reg.isFinishing());
        offline();
        click(login, R.id.tv_register);
        follow(RegisterActivity.class);
        // While offline, just opening the register screen shows the network-error toast.
        assertEquals("网络错误", toast());
    }

    @Test
    public void j7_forgotPassword() throws Exception {
        LoginActivity login = loginFromMine();
        click(login, R.id.tv_forget);
        ForGetActivity forget = follow(ForGetActivity.class);
        assertEquals("忘记密码", text(forget, R.id.tv_title));
        // changePassword fills the form with a fresh SMS code and submits it. On success the reset
        // and login screens both close, and the user is logged in with the new password.
        changePassword(forget, "abc123");
        assertTrue(forget.isFinishing());
        assertTrue(login.isFinishing());
        assertEquals("alice", APP.getUserInfo().data.username);
        assertEquals(APP.getToken(), serverLogin("alice", "abc123"));
    }

    @Test
    public void forgotPasswordWithAnEmptyAnswer() throws Exception {
        click(loginFromMine(), R.id.tv_forget);
        ForGetActivity forget = follow(ForGetActivity.class);
        fillPasswordForm(forget, "abc123");
        emptyAnswers();
        // The reset screen uses the bt_register id for its submit button.
        click(forget, R.id.bt_register);
        assertEquals("数据异常", toast());
        assertFalse(forget.isFinishing());
    }

    @Test
    public void j8_changePasswordFromSettings() throws Exception {
        SettingActivity settings = settings(launchAsAlice());
        click(settings, R.id.rl_changepwd);
        ForGetActivity change = follow(ForGetActivity.class);
        // The same ForGetActivity serves both the reset and change flows, and its title shows
        // which one opened it.
        assertEquals("修改密码", text(change, R.id.tv_title));
        changePassword(change, "xyz789");
        assertTrue(change.isFinishing());
        assertEquals(APP.getToken(), serverLogin("alice", "xyz789"));
        // serverLogin returns the server's message on failure, so the old password now gives the
        // wrong-password text.
        assertEquals("密码错误", serverLogin("alice", "123456"));
    }

    @Test
    public void passwordChangeChecks() throws Exception {
        SettingActivity settings = settings(launchAsAlice());
        click(settings, R.id.rl_changepwd);
        ForGetActivity change = follow(ForGetActivity.class);
        click(change, R.id.tv_vcode);
        assertEquals("请输入手机号", toast());
        click(change, R.id.bt_register);
        assertEquals("请输入手机号", toast());
        type(change, R.id.et_mobile, "13900000009");
        click(change, R.id.tv_vcode);
        assertEquals("该手机号未注册", toast());
        type(change, R.id.et_mobile, "13800000001");
        // Unlike the register table, each pair here is the toast expected first, then the value
        // typed into ids[i] to get past it. The code 000000 is wrong, which the last press shows.
        String[][] steps = {{"请输入验证码", "000000"}, {"请输入新密码", "abc123"}, {"请再次输入新密码", "abc124"}};
        int[] ids = {R.id.et_code, R.id.et_password, R.id.et_password_};
        for (int i = 0; i < ids.length; i++) {
            click(change, R.id.bt_register);
            assertEquals(steps[i][0], toast());
            type(change, ids[i], steps[i][1]);
        }
        click(change, R.id.bt_register);
        assertEquals("两次输入的密码不一致", toast());
        type(change, R.id.et_password_, "abc123");
        click(change, R.id.bt_register);
        assertEquals("验证码错误", toast());
        assertFalse(change.isFinishing());
        // The password is unchanged after the rejected code.
        assertEquals(APP.getToken(), serverLogin("alice", "123456"));
    }

    @Test
    public void j9_logOutFromSettings() throws Exception {
        MainActivity main = launchAsAlice();
        cartAdd("2", "511", 1);
        openCart(main);
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_cart_count).getVisibility());
        assertTrue(texts(shown(main).getView()).contains("蓝牙耳机 Pro"));
        SettingActivity settings = settings(main);
        click(settings, R.id.bt_logout);
        // Logout asks in a dialog, and cancelling keeps the session.
        assertTrue(texts(dialog()).containsAll(Arrays.asList("温馨提示", "是否退出登录")));
        tap(dialog(), "取消");
        assertTrue(APP.isLogin());
        click(settings, R.id.bt_logout);
        tap(dialog(), "确定");
        assertFalse(APP.isLogin());
        // Confirming logs out, stops push, closes settings, returns to the Home tab and hides the
        // badge.
        assertTrue(JPushInterface.isPushStopped());
        assertTrue(settings.isFinishing());
        assertEquals(R.id.rb_home, main.mRbGroup.getCheckedRadioButtonId());
        assertEquals(View.GONE, main.findViewById(R.id.tv_cart_count).getVisibility());
        click(main, R.id.rb_cart);
        LoginActivity login = follow(LoginActivity.class);
        // Like Mine, the Cart tab opens the login screen while logged out, and the checked tab
        // stays Home.
        assertEquals(R.id.rb_home, main.mRbGroup.getCheckedRadioButtonId());
        logIn(login, "13800000002");
        click(main, R.id.rb_cart);
        assertEquals(View.GONE, main.findViewById(R.id.tv_cart_count).getVisibility());
        // After a second user logs in, neither the badge nor the first user's cart item is shown.
        assertFalse(texts(shown(main).getView()).contains("蓝牙耳机 Pro"));
        click(main, R.id.rb_mine);
        assertEquals("鲍勃", mineName(main));
    }

    @Test
    public void j10_sessionExpiryOpensLogin() {
        // a gesture saved with the token that has since expired: the password login opens, not the gesture
        APP.saveToken("expired");
        APP.setShopGesture(new int[]{0, 4, 8});
        APP.saveShopGestrueAndToken("expired", "048");
        MainActivity main = launchMain();
        // Starting the main screen with the expired token clears the stored gesture and logs out.
        // Exactly one password login screen is started, no gesture login is started, and Home
        // stays checked.
        assertEquals(0, APP.getShopGesture().length);
        assertFalse(APP.isLogin());
        List<String> opened = started();
        assertEquals(opened.toString(), 1, Collections.frequency(opened, "LoginActivity"));
        assertFalse(opened.contains("GesLockLoginActivity"));
        assertEquals(R.id.rb_home, main.mRbGroup.getCheckedRadioButtonId());
    }

    // ---- helpers ----

    /** Opens a jdb:// link as the browser does (VIEW on the splash), later start; returns the main screen. */
    private void deepLink(String uri) {
        // Setting firststart to true gives the later start named above, so the splash leads to the
        // main screen and not to the guide.
        AbPreferencesUtils.putBoolean(RuntimeEnvironment.getApplication(), "firststart", true);
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        i.setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        build(SplashActivity.class, i);
        // Advances the main looper by three seconds so any delayed work the splash posted runs
        // before MainActivity is followed.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        follow(MainActivity.class);
    }

    private static Fragment shown(MainActivity main) {
        // Returns the first visible fragment of the main screen, or null when none is visible.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) {
                return f;
            }
        }
        return null;
    }

    private static String mineName(MainActivity main) {
        Fragment f = shown(main);
        // Fails the test unless the Mine fragment is the one shown, then reads its name label.
        assertTrue(f instanceof MineFragment);
        return ((TextView) f.getView().findViewById(R.id.tv_name)).getText().toString();
    }

    private void setGesture(MainActivity main, int... cells) {
        SettingActivity settings = settings(main);
        click(settings, R.id.rl_geslock);
        SetGesLockActivity set = follow(SetGesLockActivity.class);
        // Drawn twice because the setup screen saves a pattern only after a matching second
        // drawing; settings is then finished to get back to the main screen.
        draw(set, cells);
        draw(set, cells);
        settings.finish();
    }

    /** Draws a pattern on the lock view with a finger: down on the first cell, moves through the others, up. */
    private void draw(Activity a, int... cells) {
        CustomLockView v = (CustomLockView) a.findViewById(R.id.cl);
        // The lock grid is taken as a centred square of 3 by 3 cells across the shorter side.
        // Example: a 900 x 1200 view gives 300 px cells and a 150 px top offset, so cell 4 is
        // touched at (450, 600).
        float cell = Math.min(v.getWidth(), v.getHeight()) / 3f;
        assertTrue("lock view not laid out", cell > 0);
        long t = SystemClock.uptimeMillis();
        // This sends cells.length + 1 events: a DOWN on the first cell, MOVEs over the rest, and
        // an UP that repeats the last cell, each 50 ms after the one before.
        for (int k = 0; k <= cells.length; k++) {
            int i = cells[Math.min(k, cells.length - 1)];
            float x = (v.getWidth() - 3 * cell) / 2 + (i % 3 + 0.5f) * cell;
            float y = (v.getHeight() - 3 * cell) / 2 + (i / 3 + 0.5f) * cell;
            int action = k == 0 ? MotionEvent.ACTION_DOWN : k == cells.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 50, action, x, y, 0));
        }
        settle();
    }

    private void changePassword(ForGetActivity a, String pw) {
        fillPasswordForm(a, pw);
        click(a, R.id.bt_register);
    }

    /** Fills Carol's registration once her SMS code was sent, and agrees to the terms. */
    private void fillRegisterForm(RegisterActivity reg) {
        // Reads the code the test server last sent to this number, so a code request must come
        // first.
        type(reg, R.id.et_code, server.lastSmsCode("13900000003"));
        type(reg, R.id.et_usename, "carol");
        type(reg, R.id.et_name, "卡罗");
        type(reg, R.id.et_password, "pass99");
        type(reg, R.id.et_password_, "pass99");
        click(reg, R.id.cb_protocol);
    }

    private void fillPasswordForm(ForGetActivity a, String pw) {
        type(a, R.id.et_mobile, "13800000001");
        // The code is requested and its success toast checked before the server's last code is
        // read.
        click(a, R.id.tv_vcode);
        assertEquals("短信发送成功", toast());
        type(a, R.id.et_code, server.lastSmsCode("13800000001"));
        type(a, R.id.et_password, pw);
        type(a, R.id.et_password_, pw);
    }

    /** A later start, logged out, and the login screen opened from the Mine tab. */
    private LoginActivity loginFromMine() {
        click(launchMain(), R.id.rb_mine);
        return follow(LoginActivity.class);
    }
}
