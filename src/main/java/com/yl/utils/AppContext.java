/*
 * Static holder: init stores the application and setCurrentActivity stores the front activity.
 * getContext returns null until init has run.
 */
package com.yl.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.lang.ref.WeakReference;

/**
 * Holds the application context for helpers that have no context of their own, such as
 * ToastUtil, and the activity in front.
 */
public class AppContext {
    private static Application application;
    /**
     * Held weakly, so storing an activity here does not keep it from being garbage-collected after
     * it is destroyed.
     */
    private static WeakReference<Activity> currentActivity;

    public static void init(Application app) {
        application = app;
    }

    public static Context getContext() {
        return application;
    }

    public static void setCurrentActivity(Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }
}
