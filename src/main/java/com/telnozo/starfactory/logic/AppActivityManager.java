/*
 * Keeps one process-wide list of open activities without duplicates. Activities are pushed in and
 * popped out by the caller. popAllActivity copies and clears the list before finishing, so pops
 * made while finishing do not change the list being walked.
 */
package com.telnozo.starfactory.logic;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the open activities, so the app can finish them all on exit.
 */
public class AppActivityManager {

    private static AppActivityManager instance;

    private final List<Activity> activities = new ArrayList<Activity>();

    public static synchronized AppActivityManager getInstance() {
        if (instance == null) {
            instance = new AppActivityManager();
        }
        return instance;
    }

    public void pushActivity(Activity activity) {
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public void popActivity(Activity activity) {
        activities.remove(activity);
    }

    /** Finishes every open activity. */
    public void popAllActivity() {
        List<Activity> open = new ArrayList<Activity>(activities);
        activities.clear();
        for (Activity activity : open) {
            // Activities already finishing are skipped, so finish is not called twice.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
