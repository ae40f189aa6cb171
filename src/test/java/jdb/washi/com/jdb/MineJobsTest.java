/*
 * Robolectric tests that drive the app's Mine tab and the screens it reaches: messages, push
 * notifications, the invite QR code and scanner, personal details, avatar upload, settings,
 * feedback and web pages. Each test launches the main activity through the AppDriver base, either
 * logged out or as a logged-in user, clicks real views and follows the started activities. It then
 * checks toasts, view texts, outgoing intents and the user record held by the test server. The
 * helpers at the bottom handle navigation, fake camera frames, the avatar source popup and push
 * broadcasts.
 */
package jdb.washi.com.jdb;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.TransitionDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.makeramen.roundedimageview.RoundedDrawable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.jpush.android.api.JPushInterface;
import jdb.washi.com.jdb.ui.activity.FeedbackActivity;
import jdb.washi.com.jdb.ui.activity.MainActivity;
import jdb.washi.com.jdb.ui.activity.MessageActivity;
import jdb.washi.com.jdb.ui.activity.MyQRCodeActivity;
import jdb.washi.com.jdb.ui.activity.PersonActivity;
import jdb.washi.com.jdb.ui.activity.RegisterActivity;
import jdb.washi.com.jdb.ui.activity.ScanActivity;
import jdb.washi.com.jdb.ui.activity.SettingActivity;
import jdb.washi.com.jdb.ui.activity.UpdateDialogActivity;
import jdb.washi.com.jdb.ui.activity.WebViewActivity;
import jdb.washi.com.jdb.ui.fragment.MineFragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MineJobsTest extends AppDriver {

    @Test
    public void j52_messagesListAndPage() throws Exception {
        MainActivity main = launchAsAlice();
        MessageActivity list = fromMine(main, R.id.im_message, MessageActivity.class);
        View rows = list.findViewById(R.id.mLoadMoreListView);
        // Each message row contributes an unread label (when unread), a title and a relative time,
        // in list order.
        assertEquals("[未读, 活动通知, 2小时前, 未读, 系统公告, 2天前]", texts(rows).toString());
        tap(rows, "系统公告");
        WebViewActivity web = follow(WebViewActivity.class);
        assertEquals("系统公告", text(web, R.id.tv_title));
        assertEquals(server.baseUrl() + "mail/1", shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
        // The first row keeps its unread label while the tapped notice's label is gone from the
        // same list view.
        assertEquals("[未读, 活动通知, 2小时前, 系统公告, 2天前]", texts(rows).toString());
        // the server keeps it read: a new list shows it so
        MessageActivity again = fromMine(main, R.id.im_message, MessageActivity.class);
        assertEquals("[未读, 活动通知, 2小时前, 系统公告, 2天前]", texts(again.findViewById(R.id.mLoadMoreListView)).toString());
    }

    @Test
    public void messagesAskALoggedOutUserToLogIn() {
        MainActivity main = launchMain();
        click(main.getSupportFragmentManager().findFragmentByTag("tab0").getView().findViewById(R.id.im_message));
        assertEquals("请登录", toast());
        assertFalse(started().contains("MessageActivity"));
    }

    @Test
    public void j53_pushNotifications() {
        launchAsAlice();
        assertTrue(JPushInterface.isStarted());
        assertEquals("13800000001", JPushInterface.getAlias());
        assertEquals(Collections.singleton("1"), JPushInterface.getTags());
        assertFalse(JPushInterface.isPushStopped());
        // A received notification only shows a toast with its title, while an opened one starts
        // the web page for the message id and then the main activity.
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"id\":\"2\",\"title\":\"活动通知\",\"time\":\"1500000000\"}");
        assertEquals("活动通知", toast());
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"id\":\"1\",\"title\":\"系统公告\",\"time\":\"1500000000\"}");
        assertWebPage(nextIntent(), "系统公告", server.baseUrl() + "mail/1");
        assertEquals(MainActivity.class.getName(), nextIntent().getComponent().getClassName());
    }

    @Test
    public void openedPushWithUnknownOrNoMessage() {
        launchAsAlice();
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"id\":\"999\",\"title\":\"x\"}");
        assertEquals("消息不存在", toast());
        assertEquals(MainActivity.class.getName(), nextIntent().getComponent().getClassName());
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, null);
        assertEquals(MainActivity.class.getName(), nextIntent().getComponent().getClassName());
        assertFalse(started().contains("WebViewActivity"));
    }

    @Test
    public void openedPushWithAnEmptyAnswer() throws Exception {
        launchAsAlice();
        emptyAnswers();
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"id\":\"1\",\"title\":\"系统公告\"}");
        assertFalse(started().contains("WebViewActivity"));
    }

    @Test
    public void j54_myQrCodeAndInviteShare() throws Exception {
        MainActivity main = launchAsAlice();
        MyQRCodeActivity qr = fromMine(main, R.id.im_qrcode, MyQRCodeActivity.class);
        assertEquals("爱丽丝", text(qr, R.id.tv_name));
        assertEquals("普通会员", text(qr, R.id.tv_id));
        ImageView code = (ImageView) qr.findViewById(R.id.im_invite);
        // The drawable becomes a TransitionDrawable only once Glide has loaded the image, so the
        // wait also covers the asynchronous load.
        assertTrue(waitFor(() -> code.getDrawable() instanceof TransitionDrawable)); // Glide shows the loaded qrimg
        click(qr, R.id.im_setting);
        // The share button starts a chooser, and the real send intent travels inside it as
        // EXTRA_INTENT.
        Intent share = nextIntent().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("扫一扫我的二维码", share.getStringExtra(Intent.EXTRA_SUBJECT));
        // The share text ends with the logged-in user's id as a query parameter.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("a=shareQrcode&id=1000"));
    }

    @Test
    public void j55_scanInviteCodeOpensRegister() throws Exception {
        ScanActivity scan = openScan(launchMain());
        ShadowActivity.PermissionsRequest ask = shadowOf(scan).getLastRequestedPermission();
        assertEquals(ScanActivity.REQUEST_CODE_CAMERA, ask.requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Granting at the application level first means the activity's own permission check also
        // passes when the result arrives.
        scan.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        frame(scan, "BOB00002");
        RegisterActivity register = follow(RegisterActivity.class);
        assertEquals("BOB00002", text(register, R.id.et_invite_code));
        assertTrue(scan.isFinishing());
    }

    @Test
    public void scanRefusesOtherCodesAndADeniedCamera() throws Exception {
        MainActivity main = launchMain();
        ScanActivity scan = openScan(main);
        ShadowActivity.PermissionsRequest ask = shadowOf(scan).getLastRequestedPermission();
        scan.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("您拒绝了使用摄像头的权限", toast());
        // The grant comes before the second scanner opens, so that one can start its camera
        // without asking again.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(scan, R.id.im_back);
        ScanActivity again = openScan(main);
        frame(again, "https://shop.example/goods/1");
        assertEquals("扫描失败，请重试", toast());
        assertTrue(again.isFinishing());
        assertFalse(started().contains("RegisterActivity"));
    }

    @Test
    public void j56_editPersonalInfoWithDatePicker() throws Exception {
        MainActivity main = launchAsAlice();
        PersonActivity person = fromMine(main, R.id.tv_desc, PersonActivity.class);
        assertEquals("alice", text(person, R.id.et_name));
        assertEquals("13800000001", text(person, R.id.et_phone));
        click(person, R.id.rl_brith);
        // DatePicker months are zero-based, so month 4 with day 20 in 1990 is shown as 1990-05-20.
        find(dialog(), DatePicker.class).updateDate(1990, 4, 20);
        tap(dialog(), "确定");
        assertEquals("1990-05-20", text(person, R.id.tv_brithday));
        // The female radio button sets the gender label here and is stored as gender 1 in the held
        // record.
        click(person, R.id.rb_nv);
        assertEquals("女", text(person, R.id.tv_six));
        type(person, R.id.et_nickname, "小爱");
        type(person, R.id.et_email, "alice@example.com");
        type(person, R.id.et_profile, "每天一个蛋");
        click(person, R.id.tv_right);
        assertEquals("保存成功", toast());
        assertTrue(person.isFinishing());
        // Entries 3 and 4 of the Mine texts are the nickname and the signature, so the header
        // updates right after saving.
        assertEquals("[小爱, 每天一个蛋]", texts(mine(main)).subList(3, 5).toString());
        JsonObject held = userInfo();
        // Traced: 7443 days from 1970-01-01 to 1990-05-19 give 643075200, plus 15 hours (midnight
        // at UTC+9 is 15:00 UTC the day before) makes 643129200.
        assertEquals(643129200L, held.get("birth").getAsLong()); // 1990-05-20 00:00 in Asia/Shanghai (summer time)
        assertEquals(1, held.get("gender").getAsInt());
        assertEquals("alice@example.com", held.get("email").getAsString());
    }

    @Test
    public void personalInfoRefusedByTheServerStaysOpen() throws Exception {
        MainActivity main = launchAsAlice();
        PersonActivity person = fromMine(main, R.id.tv_desc, PersonActivity.class);
        type(person, R.id.et_name, "bob");
        click(person, R.id.tv_right);
        assertEquals("用户名已存在", toast());
        assertFalse(person.isFinishing());
        assertEquals("alice", userInfo().get("username").getAsString());
    }

    @Test
    public void personalInfoOffline() throws Exception {
        PersonActivity person = fromMine(launchAsAlice(), R.id.tv_desc, PersonActivity.class);
        offline();
        click(person, R.id.tv_right);
        assertEquals("网络错误", toast());
        assertFalse(person.isFinishing());
    }

    @Test
    public void j57_changeAvatarFromCamera() throws Exception {
        MainActivity main = launchAsAlice();
        // Picking the camera entry must not launch the camera yet; the permission request has to
        // come first.
        ShadowActivity.IntentForResult camera = avatarSource(main, R.id.tv_camrea);
        assertFalse("the camera opened before the grant", MediaStore.ACTION_IMAGE_CAPTURE.equals(camera.intent.getAction()));
        ShadowActivity.PermissionsRequest ask = shadowOf(main).getLastRequestedPermission();
        assertEquals(MineFragment.RC_CAMERA_PERM, ask.requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        main.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // settle lets the fragment act on the grant before the next started intent is read.
        settle();
        camera = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888)));
        assertAvatarUploaded(main);
    }

    @Test
    public void j57_changeAvatarFromGallery() throws Exception {
        MainActivity main = launchAsAlice();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowActivity.IntentForResult pick = avatarSource(main, R.id.tv_alubm);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // A cancelled pick must leave the server's image field empty.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        settle();
        assertEquals("", userInfo().get("image").getAsString());
        pick = avatarSource(main, R.id.tv_alubm);
        File photo = new File(main.getFilesDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A real JPEG is written so the app has a file path to read and upload.
            Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertAvatarUploaded(main);
    }

    /** A photo from a provider that gives no file path (a documents or cloud gallery): nothing breaks, nothing is held. */
    @Test
    public void j57_galleryPhotoWithoutAPath() throws Exception {
        MainActivity main = launchAsAlice();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowActivity.IntentForResult pick = avatarSource(main, R.id.tv_alubm);
        Uri photo = Uri.parse("content://com.example.photos/1");
        // A one-element array lets the anonymous cursor record the close, since captured locals
        // must be effectively final.
        boolean[] closed = new boolean[1];
        // The shadow content resolver answers a query on this Uri with the cursor below.
        shadowOf(main.getContentResolver()).setCursor(photo, new BaseCursor() { // one row, no _data column
            @Override
            public boolean moveToFirst() {
                return true;
            }

            @Override
            public int getColumnIndex(String name) {
                // Returning -1 reports that the file path column is absent.
                return -1;
            }

            // Per the Cursor contract, a missing column makes the throwing lookup raise
            // IllegalArgumentException.
            @Override
            public int getColumnIndexOrThrow(String name) {
                throw new IllegalArgumentException(name);
            }

            @Override
            public void close() {
                closed[0] = true;
            }
        });
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
        settle();
        // The app must close the cursor even though it found no path, and it uploads nothing.
        assertTrue(closed[0]);
        assertEquals("", userInfo().get("image").getAsString());
    }

    @Test
    public void j58_mineOverview() {
        MainActivity main = launchAsAlice();
        View mine = mine(main);
        // The full text of the Mine page in view order: header actions, name and signature, order
        // states, wallet entries, shortcuts and feedback.
        assertEquals(Arrays.asList("设置", "二维码", "消息", "爱丽丝", "请点击填写个性签名", "我的订单", "待付款", "待发货",
                "待收货", "待评价", "退款/售后", "我的积分", "多宝余额", "发红包", "养鸡场", "我的收藏", "我的足迹", "我的评价",
                "意见反馈"), texts(mine));
        // A drawable must be set on the avatar even before any photo is uploaded.
        assertNotNull(((ImageView) mine.findViewById(R.id.mCircleImageView)).getDrawable());
    }

    @Test
    public void j59_newerVersionOpensUpdateDialog() {
        // Launching main is enough to fetch a newer version and open the update dialog.
        launchMain();
        UpdateDialogActivity update = follow(UpdateDialogActivity.class);
        assertEquals("1. 红包支持语音留言\n2. 修复已知问题", text(update, R.id.updatedialog_text_changelog));
        // The changelog has to survive a rotation, so it is rebuilt from saved state or the
        // intent.
        update = recreate(update); // rotated
        assertEquals("1. 红包支持语音留言\n2. 修复已知问题", text(update, R.id.updatedialog_text_changelog));
        TextView yes = (TextView) update.findViewById(R.id.updatedialog_yes); // room for the whole button text
        // The text area (width minus both total paddings) must be at least the measured width of
        // the confirm label, so the label is not cut off.
        assertTrue(yes.getWidth() - yes.getTotalPaddingLeft() - yes.getTotalPaddingRight() >= yes.getPaint().measureText("立即更新"));
        click(update, R.id.updatedialog_yes);
        Intent browser = nextIntent();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // Confirming opens the server's download page in a browser, and declining finishes the
        // dialog.
        assertEquals(server.baseUrl() + "page/download", browser.getDataString());
        click(update, R.id.updatedialog_no);
        assertTrue(update.isFinishing());
    }

    /** RxJava 1 asks the JVM's system class loader for android.os.Build; under Robolectric that is the
     * uninstrumented android-all, which cannot start, so it is asked of the app's (sandbox) loader as on a device. */
    @Implements(className = "rx.internal.util.PlatformDependent", isInAndroidSdk = false)
    public static class RxOnAndroid {
        @Implementation
        protected static int resolveAndroidApiVersion() {
            // Build here resolves through the sandbox loader, so it reports the emulated SDK
            // level.
            return android.os.Build.VERSION.SDK_INT;
        }
    }

    @Test
    @Config(instrumentedPackages = "rx.internal.util", shadows = RxOnAndroid.class)
    public void j60_settings() throws Exception {
        File junk = new File(RuntimeEnvironment.getApplication().getCacheDir(), "junk");
        // 2048 zero bytes in the cache make the reported size non-zero before clearing.
        Files.write(junk.toPath(), new byte[2048]);
        // This user was recommended by the other test user, whose name appears as the recommender.
        MainActivity main = launchLoggedIn("13800000002");
        SettingActivity settings = settings(main);
        assertEquals("V1.0", text(settings, R.id.tv_version));
        assertEquals("爱丽丝", text(settings, R.id.tv_recommend));
        assertEquals("4008001234", text(settings, R.id.tv_tel));
        click(settings, R.id.rl_tel);
        Intent dial = nextIntent();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4008001234", dial.getDataString());
        String size = text(settings, R.id.tv_cache);
        assertFalse(size.equals("0B"));
        click(settings, R.id.rl_cache);
        // The confirmation text quotes the exact size shown in the row.
        assertTrue(texts(dialog()).contains("确定要清除" + size + "的缓存?"));
        tap(dialog(), "确定");
        // Clearing runs off the main thread, so the test polls until the row reads 0B and then
        // checks that the file is gone.
        assertTrue(waitFor(() -> "0B".equals(text(settings, R.id.tv_cache))));
        assertFalse(junk.exists());
    }

    @Test
    public void j61_feedback() {
        MainActivity main = launchAsAlice();
        FeedbackActivity feedback = fromMine(main, R.id.rl_feedback, FeedbackActivity.class);
        click(feedback, R.id.submit);
        assertEquals("内容不能为空", toast());
        assertFalse(feedback.isFinishing());
        type(feedback, R.id.editText, "希望增加夜间模式");
        click(feedback, R.id.submit);
        assertEquals("提交成功，感谢您的反馈", toast());
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void feedbackRefusedOrOfflineStaysOpen() throws Exception {
        MainActivity main = launchAsAlice();
        FeedbackActivity feedback = fromMine(main, R.id.rl_feedback, FeedbackActivity.class);
        type(feedback, R.id.editText, "希望增加夜间模式");
        offline();
        click(feedback, R.id.submit);
        assertEquals("网络错误", toast());
        online();
        // Ending the session on the server makes the next submit fail with a login prompt instead
        // of a network error.
        server.endSession("13800000001");
        click(feedback, R.id.submit);
        assertEquals("请先登录", toast());
        assertFalse(feedback.isFinishing());
        assertEquals("希望增加夜间模式", text(feedback, R.id.editText));
    }

    @Test
    public void j62_farmPage() {
        MainActivity main = launchAsAlice();
        WebViewActivity farm = fromMine(main, R.id.ll_yangjichang, WebViewActivity.class);
        assertEquals("养鸡场", text(farm, R.id.tv_title));
        // The farm page URL carries the app's current token as a query parameter.
        assertEquals("https://www.farm-app.example?token=" + APP.getToken(),
                shadowOf((WebView) farm.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void j63_webPageFromSettingsEntries() throws Exception {
        MainActivity main = launchAsAlice();
        SettingActivity settings = settings(main);
        // rows, titles and pages are parallel arrays: row i should open a page with title i at
        // path page/pages[i].
        int[] rows = {R.id.rl_xieyi, R.id.rl_about};
        String[] titles = {"版权协议", "关于我们"}, pages = {"shopProtocol", "aboutUs"};
        for (int i = 0; i < rows.length; i++) {
            click(settings, rows[i]);
            WebViewActivity web = follow(WebViewActivity.class);
            assertEquals(titles[i], text(web, R.id.tv_title));
            assertEquals(server.baseUrl() + "page/" + pages[i], shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
            // The back button of each web page must finish it before the next row is clicked.
            click(web, R.id.im_back);
            assertTrue(web.isFinishing());
        }
    }

    // ---- helpers ----

    private View mine(MainActivity main) {
        // The fragment tagged tab3 is the Mine page and tab0 the home page, as these tests use
        // them.
        return main.getSupportFragmentManager().findFragmentByTag("tab3").getView();
    }

    /**
     * Clicks a view on the Mine page and returns the activity of the given class that the click
     * started.
     */
    private <T extends Activity> T fromMine(MainActivity main, int id, Class<T> cls) {
        click(mine(main).findViewById(id));
        return follow(cls);
    }

    private ScanActivity openScan(MainActivity main) {
        // A back-facing camera is registered at index 0 so the scanner finds a camera to open.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        click(main.getSupportFragmentManager().findFragmentByTag("tab0").getView().findViewById(R.id.im_saomiao));
        return follow(ScanActivity.class);
    }

    /** Hands the scanner's camera one preview frame holding a QR code of text, as the camera would. */
    private void frame(ScanActivity scan, String text) throws Exception {
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS); // the view asks for a frame 1.5 s after it starts
        Field f = QRCodeView.class.getDeclaredField("mCamera");
        f.setAccessible(true);
        // The camera is private inside the QR view, so reflection is the only way to get the
        // instance the view opened.
        Camera camera = (Camera) f.get(scan.findViewById(R.id.scan_zbarview));
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The code is a square as tall as the preview, so it fits a width-by-height frame placed
        // at the left edge.
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.height, size.height);
        // One luminance byte per pixel, row-major: for a 640x480 preview that is 307200 bytes, and
        // pixel (x, y) sits at y*640+x.
        byte[] luminance = new byte[size.width * size.height];
        // 255 is white; dark modules are set to 0 below, giving the full contrast a decoder reads.
        Arrays.fill(luminance, (byte) 255);
        for (int y = 0; y < qr.getHeight(); y++) {
            for (int x = 0; x < qr.getWidth(); x++) {
                if (qr.get(x, y)) luminance[y * size.width + x] = 0;
            }
        }
        started();
        shadowOf(camera).invokePreviewCallback(luminance);
        // The wait ends once the scanner finishes or queues a new activity; its result is not
        // checked, so callers assert the outcome themselves.
        waitFor(() -> scan.isFinishing() || shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
    }

    /**
     * Opens the avatar popup from the Mine header, picks the entry with the given id and returns
     * the next intent started for a result.
     */
    private ShadowActivity.IntentForResult avatarSource(MainActivity main, int id) {
        click(mine(main).findViewById(R.id.mCircleImageView));
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        click(pop.getContentView().findViewById(id));
        // Choosing an entry must dismiss the popup.
        assertFalse(pop.isShowing());
        return shadowOf(main).getNextStartedActivityForResult();
    }

    /** The picture the app kept is on the server, and the Mine header shows it. */
    private void assertAvatarUploaded(MainActivity main) throws Exception {
        settle();
        // The path of the picture the app kept locally, read from the app's cached user info.
        String local = APP.getUserInfo().data.image;
        String url = userInfo().get("image").getAsString();
        assertTrue(url, url.startsWith(server.baseUrl() + "upload/avatar"));
        // The server copy must match the local file byte for byte.
        assertArrayEquals(Files.readAllBytes(new File(local).toPath()), fetch(url));
        ImageView avatar = (ImageView) mine(main).findViewById(R.id.mCircleImageView);
        // Glide shows the picture (the default grey is a 2x2 bitmap)
        assertTrue(waitFor(() -> avatar.getDrawable() instanceof RoundedDrawable
                && ((RoundedDrawable) avatar.getDrawable()).getSourceBitmap().getWidth() > 2));
    }

    /**
     * Sends a push broadcast to the app's own package, as the push library would; extra may be
     * null to mimic a push with no payload.
     */
    private void push(String action, String extra) {
        Intent i = new Intent(action).addCategory(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra("cn.jpush.android.NOTIFICATION_ID", 7);
        // A null extra leaves the key out entirely rather than storing a null value.
        if (extra != null) i.putExtra(JPushInterface.EXTRA_EXTRA, extra);
        RuntimeEnvironment.getApplication().sendBroadcast(i);
        // settle lets the receiver and any activity it starts run before the caller checks.
        settle();
    }

    /**
     * Returns the server's view of the logged-in user, the data object of the userinfo answer.
     */
    private JsonObject userInfo() throws Exception {
        return json("user", "userinfo").getAsJsonObject("data");
    }
}
