package jdb.washi.com.jdb;

import android.app.Activity;

import org.junit.Test;

/** The start: `mvn test -Dtest=AppLauncher` runs the app from its launcher intent and prints the screens reached. */
public class AppLauncher extends AppDriver {

    @Test
    public void start() {
        System.out.println("shop server replacement at " + server.baseUrl());
        show("first start", launch());
        // Sets the guide-seen flag and launches again; the first start's screens stay open until
        // the test ends.
        show("later start", launchMain());
    }

    private static void show(String when, Activity a) {
        System.out.println(when + ": " + a.getClass().getSimpleName());
        System.out.println("  " + texts(a.getWindow().getDecorView()));
    }
}
