package jdb.washi.com.jdb;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dream.library.utils.AbPreferencesUtils;
import com.loopj.android.http.AsyncHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import jdb.washi.com.jdb.http.ApiHttpClient;
import jdb.washi.com.jdb.ui.activity.LoginActivity;
import jdb.washi.com.jdb.ui.activity.MainActivity;
import jdb.washi.com.jdb.ui.activity.SplashActivity;
import shopserver.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Drives the app as a user does: from the launcher intent through its screens, against a fresh shop server. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppDriver {
    protected ShopServer server;
    private final List<ActivityController<?>> mControllers = new ArrayList<>();
    private final AtomicInteger mPending = new AtomicInteger();

    @Before
    public void startServer() throws Exception {
        server = ShopServer.start(0);
        System.setProperty("jdb.api", server.baseUrl());
        // one request at a time (loopj 1.4.9 shares one HttpContext between concurrent requests), each counted from
        // its submission until its answer is posted to the main looper
        Field f = ApiHttpClient.class.getDeclaredField("sClient");
        f.setAccessible(true);
        ((AsyncHttpClient) f.get(null)).setThreadPool(new ThreadPoolExecutor(1, 1, 60,
                TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>()) {
            @Override
            public void execute(Runnable r) {
                mPending.incrementAndGet();
                super.execute(r);
            }

            @Override
            protected void afterExecute(Runnable r, Throwable t) {
                mPending.decrementAndGet();
            }
        });
    }

    @After
    public void stopAll() {
        for (int i = mControllers.size() - 1; i >= 0; i--) {
            try {
                mControllers.get(i).pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished or destroyed by the app
            }
        }
        server.stop();
    }

    /** Starts the app from the manifest's launcher intent and returns the screen shown after the splash. */
    protected Activity launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertNotNull("no launcher activity", intent);
        SplashActivity splash = build(SplashActivity.class, intent);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertNotNull(splash);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("the splash started nothing", next);
        return build(classOf(next), next);
    }

    /** A later start (the guide already seen), logged out: the main screen with its home tab loaded. */
    protected MainActivity launchMain() {
        AbPreferencesUtils.putBoolean(RuntimeEnvironment.getApplication(), "firststart", true);
        Activity a = launch();
        settle();
        return (MainActivity) a;
    }

    /** A later start, then the login screen opened from the Mine tab, logged in with the given account. */
    protected MainActivity launchLoggedIn(String phone, String password) {
        MainActivity main = launchMain();
        click(main, R.id.rb_mine);
        LoginActivity login = follow(LoginActivity.class);
        type(login, R.id.et_phone, phone);
        type(login, R.id.et_password, password);
        click(login, R.id.bt_login);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        click(main, R.id.rb_mine);
        return main;
    }

    protected MainActivity launchAsAlice() {
        return launchLoggedIn("13800000001", "123456");
    }

    /** Builds and shows the next started activity of the given class (skipping others started before it). */
    protected <T extends Activity> T follow(Class<T> cls) {
        settle();
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (classOf(next) == cls) {
                return build(cls, next);
            }
        }
        fail("not started: " + cls.getSimpleName());
        return null;
    }

    /** The next started intent, or null, without building it. */
    protected Intent nextIntent() {
        settle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    protected <T extends Activity> T build(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent);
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
            boolean busy = mPending.get() > 0 || !shadowOf(Looper.getMainLooper()).isIdle();
            ShadowLooper.idleMainLooper();
            quiet = busy ? 0 : quiet + 1;
            try {
                Thread.sleep(busy ? 5 : 15);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Clicks a view as a user does (past the app's double-click guard) and waits for the answers. */
    protected void click(View v) {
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

    protected String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The first visible view under v showing exactly the text, or null. */
    protected static View find(View v, String text) {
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

    /** Taps the visible text as a user does: the nearest view around it that takes clicks. */
    protected void tap(View root, String text) {
        View v = find(root, text);
        assertNotNull("no " + text, v);
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        click(v);
    }

    /** A GET of the shop server's api, e.g. to make a test's input or read what the server holds. */
    protected String api(String query) throws IOException {
        try (InputStream in = new URL(server.baseUrl() + "index.php?m=shopapi&" + query).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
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
