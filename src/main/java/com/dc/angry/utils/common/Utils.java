package com.dc.angry.utils.common;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Holds the application that the SDK was started with and the activities that are alive, and
 * tells listeners when the app goes to the foreground or the background.
 */
public final class Utils {

    /** Told on the main thread as activities start and the app changes sides. */
    public interface OnAppStatusChangedListener {
        /** The first started activity came up: the app is in the foreground. */
        void onForeground(Activity activity);

        /** The last started activity stopped: the app is in the background. */
        void onBackground(Activity activity);

        /** Any activity started. */
        void onStart(Activity activity);
    }

    private static Application sApp;
    private static final LinkedList<Activity> ACTIVITIES = new LinkedList<>();
    private static final Map<Object, OnAppStatusChangedListener> STATUS_LISTENERS = new LinkedHashMap<>();
    private static int sStartedCount;
    private static boolean sChangingConfigurations;

    public static void init(Application app) {
        if (sApp == app) return;
        sApp = app;
        // A new application starts with no live activities and no listeners (tests start one per
        // run).
        ACTIVITIES.clear();
        synchronized (STATUS_LISTENERS) {
            STATUS_LISTENERS.clear();
        }
        sStartedCount = 0;
        sChangingConfigurations = false;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                ACTIVITIES.add(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                ACTIVITIES.remove(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                boolean foreground = sStartedCount++ == 0 && !sChangingConfigurations;
                sChangingConfigurations = false;
                for (OnAppStatusChangedListener listener : statusListeners()) {
                    if (foreground) {
                        listener.onForeground(activity);
                    }
                    listener.onStart(activity);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // An activity stopped for a configuration change comes straight back, so the app
                // stays in the foreground.
                sChangingConfigurations = activity.isChangingConfigurations();
                if (--sStartedCount == 0 && !sChangingConfigurations) {
                    for (OnAppStatusChangedListener listener : statusListeners()) {
                        listener.onBackground(activity);
                    }
                }
            }

            @Override public void onActivityResumed(Activity activity) {}
            @Override public void onActivityPaused(Activity activity) {}
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}
        });
    }

    public static Application getApp() {
        return sApp;
    }

    /** Adds listener under key; a later listener under the same key replaces it. */
    static void addOnAppStatusChangedListener(Object key, OnAppStatusChangedListener listener) {
        synchronized (STATUS_LISTENERS) {
            STATUS_LISTENERS.put(key, listener);
        }
    }

    private static List<OnAppStatusChangedListener> statusListeners() {
        synchronized (STATUS_LISTENERS) {
            return new ArrayList<>(STATUS_LISTENERS.values());
        }
    }

    /** The live activities, oldest first. */
    public static List<Activity> getActivityList() {
        return new ArrayList<>(ACTIVITIES);
    }
}
