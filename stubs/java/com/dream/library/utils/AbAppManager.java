// Replacement for com.dream.library (not served by any registry): registry of live activities kept by the activity base, written from the app's calls.
package com.dream.library.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AbAppManager {

    private static final AbAppManager INSTANCE = new AbAppManager();
    private final List<Activity> mActivities = new ArrayList<>();

    public static AbAppManager getAbAppManager() {
        return INSTANCE;
    }

    public void addActivity(Activity activity) {
        mActivities.add(activity);
    }

    public void removeActivity(Activity activity) {
        mActivities.remove(activity);
    }

    public Activity currentActivity() {
        return mActivities.isEmpty() ? null : mActivities.get(mActivities.size() - 1);
    }

    public Activity getActivity(Class<?> cls) {
        for (int i = mActivities.size() - 1; i >= 0; i--) {
            if (mActivities.get(i).getClass() == cls) {
                return mActivities.get(i);
            }
        }
        return null;
    }

    // finish() of the activity base removes it from the list, so iterate over a copy
    public void finishActivity(Class<?>... classes) {
        List<Class<?>> targets = Arrays.asList(classes);
        for (Activity activity : new ArrayList<>(mActivities)) {
            if (targets.contains(activity.getClass())) {
                activity.finish();
            }
        }
    }
}
