package jdb.washi.com.jdb;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.dream.library.utils.AbPreferencesUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.loopj.android.http.AsyncHttpClient;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import jdb.washi.com.jdb.http.ApiHttpClient;
import jdb.washi.com.jdb.ui.activity.GoodsDescActivity;
import jdb.washi.com.jdb.ui.activity.LoginActivity;
import jdb.washi.com.jdb.ui.activity.MainActivity;
import jdb.washi.com.jdb.ui.activity.SettingActivity;
import jdb.washi.com.jdb.ui.activity.SplashActivity;
import jdb.washi.com.jdb.ui.activity.WebViewActivity;
import jdb.washi.com.jdb.ui.fragment.ShopCartFragment;
import shopserver.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Drives the app as a user does: from the launcher intent through its screens, against a fresh shop server. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppDriver {
    protected ShopServer server;
    private final List<ActivityController<?>> mControllers = new ArrayList<>();
    private final AtomicInteger mPending = new AtomicInteger();
    private HttpServer mEmpty;

    @Before
    public void startServer() throws Exception {
        // Port 0 picks a free port, so each test gets its own server and base url.
        server = ShopServer.start(0);
        // The app's base url comes from this property. offline(), emptyAnswers() and online()
        // switch the backend by resetting it.
        System.setProperty("jdb.api", server.baseUrl());
        // one request at a time (loopj 1.4.9 shares one HttpContext between concurrent requests), each counted from
        // its submission until its answer is posted to the main looper
        client().setThreadPool(new ThreadPoolExecutor(1, 1, 60,
                TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>()) {
            @Override
            public void execute(Runnable r) {
                // Counted before queueing, so settle() never sees zero between a submission and
                // the start of its task.
                mPending.incrementAndGet();
                super.execute(r);
            }

            @Override
            protected void afterExecute(Runnable r, Throwable t) {
                // afterExecute runs even when the task threw, so a failed request is still
                // uncounted.
                mPending.decrementAndGet();
            }
        });
    }

    @After
    public void stopAll() {
        // Torn down in reverse order of building, so a screen goes before the one that opened it.
        // A failure on one screen doesn't stop the others or the server shutdown.
        for (int i = mControllers.size() - 1; i >= 0; i--) {
            try {
                mControllers.get(i).pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished or destroyed by the app
            }
        }
        server.stop();
        if (mEmpty != null) {
            mEmpty.stop(0);
        }
        // Reset so a value set by one test doesn't carry into the next.
        PayTask.answerPaidForTest(false);
    }

    /** Starts the app from the manifest's launcher intent and returns the screen shown after the splash. */
    protected Activity launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertNotNull("no launcher activity", intent);
        SplashActivity splash = build(SplashActivity.class, intent);
        // Lets 3 s of main-looper time pass, so work the splash posts with a delay runs before its
        // started intent is read.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertNotNull(splash);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("the splash started nothing", next);
        return build(classOf(next), next);
    }

    /** Rebuilds the screen as the system does after a rotation or a process restore; returns the new one. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T recreate(T a) {
        for (ActivityController<?> c : mControllers) {
            if (c.get() == a) {
                // The same controller now holds the new instance, so stopAll() tears down the new
                // one, not the old one.
                T again = (T) c.recreate().get();
                settle();
                return again;
            }
        }
        throw new AssertionError("not built here: " + a);
    }

    /** Cuts the app off the network (nothing listens where it sends); online() brings it back. */
    protected void offline() throws Exception {
        // No retries, so a refused request fails in one attempt. online() leaves this setting as
        // it is for the rest of the test.
        client().setMaxRetriesAndTimeout(0, 0);
        // Binds a free loopback port and releases it on leaving the try, so nothing listens there
        // and connections to it are refused.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("jdb.api", "http://127.0.0.1:" + s.getLocalPort() + "/");
        }
    }

    protected void online() {
        System.setProperty("jdb.api", server.baseUrl());
    }

    /** The app's one http client (ApiHttpClient.sClient). */
    private static AsyncHttpClient client() throws Exception {
        // Reads the private static field by name; renaming sClient breaks every test at setup.
        Field f = ApiHttpClient.class.getDeclaredField("sClient");
        f.setAccessible(true);
        return (AsyncHttpClient) f.get(null);
    }

    /** Points the app at a backend that answers every call with an empty page; online() brings the shop back. */
    protected void emptyAnswers() throws IOException {
        mEmpty = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mEmpty.createContext("/", x -> {
            // A length of -1 sends the 200 with no body at all.
            x.sendResponseHeaders(200, -1);
            x.close();
        });
        mEmpty.start();
        System.setProperty("jdb.api", "http://127.0.0.1:" + mEmpty.getAddress().getPort() + "/");
    }

    /** Holds the requests sent from now on (a slow network) until the returned latch is counted down. */
    protected CountDownLatch slowNetwork() throws Exception {
        CountDownLatch answer = new CountDownLatch(1);
        // This task takes the only worker thread. Every later request queues behind it and keeps
        // mPending above zero, so settle() spins to its 10 s deadline until the latch is counted
        // down.
        client().getThreadPool().execute(() -> {
            try {
                answer.await();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        return answer;
    }

    /** A later start (the guide already seen), logged out: the main screen with its home tab loaded. */
    protected MainActivity launchMain() {
        AbPreferencesUtils.putBoolean(RuntimeEnvironment.getApplication(), "firststart", true);
        Activity a = launch();
        settle();
        return (MainActivity) a;
    }

    /** A later start, then the login screen opened from the Mine tab, logged in with the account; the Mine tab shown. */
    protected MainActivity launchLoggedIn(String phone) {
        MainActivity main = launchMain();
        // Logged out, the Mine tab opens the login screen; after the login closes, the second
        // click shows the Mine tab itself.
        click(main, R.id.rb_mine);
        logIn(follow(LoginActivity.class), phone);
        click(main, R.id.rb_mine);
        return main;
    }

    protected MainActivity launchAsAlice() {
        return launchLoggedIn("13800000001");
    }

    /** Logs in on the login screen with the phone and the seed password; the screen says so and closes. */
    protected void logIn(LoginActivity login, String phone) {
        type(login, R.id.et_phone, phone);
        type(login, R.id.et_password, "123456");
        click(login, R.id.bt_login);
        assertEquals("登录成功", toast());
        assertTrue(login.isFinishing());
    }

    /** Opens the cart tab and pulls its list down, as a user does to see lines added on another device. */
    protected void openCart(MainActivity main) {
        click(main, R.id.rb_cart);
        ((ShopCartFragment) main.getSupportFragmentManager().findFragmentByTag("tab2")).mPtrClassicFrameLayout.autoRefresh();
        later();
    }

    /** Lets 2 s pass (the pull-to-refresh animation) and waits for the answers. */
    protected void later() {
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        settle();
    }

    /** The settings screen, opened from the Mine tab. */
    protected SettingActivity settings(MainActivity main) {
        click(main, R.id.rb_mine);
        click(main, R.id.im_back);
        return follow(SettingActivity.class);
    }

    /** Logs out from the settings screen, confirming its dialog. */
    protected void logOut(MainActivity main) {
        click(settings(main), R.id.bt_logout);
        tap(dialog(), "确定");
        assertFalse(APP.isLogin());
    }

    /** The view of the latest dialog shown. */
    protected static View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** Builds and shows the next started activity of the given class (skipping others started before it). */
    protected <T extends Activity> T follow(Class<T> cls) {
        settle();
        Intent next;
        // Intents of other classes are taken off the queue and lost, so a later nextIntent() won't
        // see them.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (classOf(next) == cls) {
                return build(cls, next);
            }
        }
        // fail() throws, so the null is never returned.
        fail("not started: " + cls.getSimpleName());
        return null;
    }

    /** The next started intent, or null, without building it. */
    protected Intent nextIntent() {
        settle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The simple class names (or actions) of the intents started since the last look. */
    protected List<String> started() {
        List<String> l = new ArrayList<>();
        for (Intent i; (i = nextIntent()) != null; ) {
            // Keeps what follows the last dot, e.g. "jdb.washi.com.jdb.ui.activity.MainActivity"
            // becomes "MainActivity". Implicit intents give their action.
            l.add(i.getComponent() == null ? i.getAction() : i.getComponent().getClassName().replaceAll(".*\\.", ""));
        }
        return l;
    }

    protected <T extends Activity> T build(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent);
        // Registered before setup, so stopAll() also reaches a screen whose setup threw.
        mControllers.add(c);
        T a = c.setup().get();
        settle();
        return a;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> Class<T> classOf(Intent intent) {
        try {
            return (Class<T>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until no request is in flight and nothing is left to run (at most 10 s). */
    protected void settle() {
        long end = System.currentTimeMillis() + 10000;
        int quiet = 0;
        while (quiet < 3 && System.currentTimeMillis() < end) {
            // Busy is judged before this pass runs, so work that shows up during the pass keeps
            // the count at zero. Only three quiet passes in a row (about 45 ms) end the loop,
            // because an answer a worker posts between two checks would otherwise end the wait
            // early. At the 10 s deadline the loop just returns and nothing fails.
            boolean busy = mPending.get() > 0 || !shadowOf(Looper.getMainLooper()).isIdle();
            ShadowLooper.idleMainLooper();
            quiet = busy ? 0 : quiet + 1;
            try {
                // The short sleep while busy gives the request thread time to run; the longer one
                // spaces out the quiet checks.
                Thread.sleep(busy ? 5 : 15);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Settles until done holds (Glide and the pay stand-in answer from their own threads); returns whether it does. */
    protected boolean waitFor(BooleanSupplier done) {
        // At most 250 rounds of settle(). It gives up by returning false instead of failing, so
        // callers must check the result.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            settle();
        }
        return done.getAsBoolean();
    }

    /** Clicks a view as a user does (past the app's double-click guard) and waits for the answers. */
    protected void click(View v) {
        // A click that comes within the app's guard window after the last one would be dropped;
        // 600 ms of looper time lets that window pass.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertEquals("not visible", View.VISIBLE, v.getVisibility());
        v.performClick();
        settle();
    }

    protected void click(Activity a, int id) {
        click(a.findViewById(id));
    }

    protected void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    protected static String text(Activity a, int id) {
        return text(root(a), id);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    protected String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The first visible view under v showing exactly the text, or null. */
    protected static View find(View v, String text) {
        // An invisible or gone view hides its whole subtree. The class lookup below ignores
        // visibility.
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    /** The first view under v of the class, or null. */
    protected static <V extends View> V find(View v, Class<V> cls) {
        if (cls.isInstance(v)) {
            return cls.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            V f = find(((ViewGroup) v).getChildAt(i), cls);
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    /** The first visible view under root showing the text, once the answers that bring it have come. */
    private View await(View root, String text) {
        waitFor(() -> find(root, text) != null);
        View v = find(root, text);
        assertNotNull("no " + text + " in " + texts(root), v);
        return v;
    }

    /** Taps the visible text as a user does: the nearest view around it that takes clicks. */
    protected void tap(View root, String text) {
        View v = await(root, text);
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        click(v);
    }

    protected void tap(Activity a, String text) {
        tap(root(a), text);
    }

    /** Taps the goods title and returns its detail screen. */
    protected GoodsDescActivity openGoods(Activity from, String title) {
        tap(from, title);
        return follow(GoodsDescActivity.class);
    }

    /** Opens the SKU chooser of the detail screen and returns its view. */
    protected View sku(GoodsDescActivity d) {
        click(d, R.id.ll_shuxing);
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(p.isShowing());
        return p.getContentView();
    }

    /** The goods id of an intent opening a goods detail screen. */
    protected static String goodsOf(Intent i) {
        assertEquals(GoodsDescActivity.class.getName(), i.getComponent().getClassName());
        return i.getStringExtra("id");
    }

    /** The intent opens the in-app web page with the title and url. */
    protected static void assertWebPage(Intent i, String title, String url) {
        assertEquals(WebViewActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(title, i.getStringExtra("BUNDLE_KEY_TITLE"));
        assertEquals(url, i.getStringExtra("BUNDLE_KEY_URL"));
    }

    /** The list row (of a ListView, GridView or RecyclerView) showing the text. */
    protected View row(View root, String text) {
        View v = await(root, text);
        // Climbs to the direct child of the list, so the result is the whole row, not the text
        // inside it.
        while (!(v.getParent() instanceof AdapterView || v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    protected View row(Activity a, String text) {
        return row(root(a), text);
    }

    // ---- the shop server, called as another device of the logged-in user: a test's input and what the server holds

    /** The answer to a call with the logged-in user's token (a "token" pair overrides it) and the key/value pairs. */
    protected String api(String c, String a, String... kv) throws IOException {
        // The token goes in unencoded and before the pairs, so a later "token" pair takes its
        // place. Only values are encoded, not keys. An odd number of kv strings throws on the
        // missing value.
        StringBuilder q = new StringBuilder(server.baseUrl() + "index.php?m=shopapi&c=" + c + "&a=" + a + "&token=" + APP.getToken());
        for (int i = 0; i < kv.length; i += 2) {
            q.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        return new String(fetch(q.toString()), StandardCharsets.UTF_8);
    }

    protected JsonObject json(String c, String a, String... kv) throws IOException {
        return new JsonParser().parse(api(c, a, kv)).getAsJsonObject();
    }

    protected static byte[] fetch(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** What the server answers to a login: the token, or the error message. */
    protected String serverLogin(String user, String password) throws IOException {
        JsonObject r = json("User", "login", "username", user, "password", password);
        // A data object means the login succeeded; otherwise the message is returned in the
        // token's place.
        return r.get("data").isJsonObject() ? r.getAsJsonObject("data").get("token").getAsString() : r.get("msg").getAsString();
    }

    protected double eggs() throws IOException {
        return duobao("1");
    }

    protected double cash() throws IOException {
        return duobao("2");
    }

    private double duobao(String type) throws IOException {
        // Type "1" reads the egg balance and "2" the cash balance, both from the rest_eggs field.
        return json("user", "duobao", "type", type).getAsJsonObject("data").get("rest_eggs").getAsDouble();
    }

    /** Puts num of the goods' SKU into the logged-in user's cart. */
    protected void cartAdd(String goods, String sku, int num) throws IOException {
        JsonObject r = json("cart", "cartadd", "goods_id", goods, "shuxingattach_id", sku, "num", "" + num);
        // Code 1 is success; on failure the whole answer is the assertion message.
        assertEquals(r.toString(), 1, r.get("code").getAsInt());
    }

    /** The texts of the visible views under v, in layout order. */
    protected static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out, so blank labels don't show up in the lists tests compare.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }
}
