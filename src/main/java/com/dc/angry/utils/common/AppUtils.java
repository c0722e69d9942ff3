package com.dc.angry.utils.common;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * App-level actions on the running application.
 */
public final class AppUtils {

    /** Finishes every live activity and ends the process. */
    public static void exitApp() {
        for (Activity activity : Utils.getActivityList()) {
            activity.finish();
        }
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Starts the app anew from its launcher activity in a fresh task; with killProcess the live
     * activities finish and the process ends as in exitApp.
     */
    public static void relaunchApp(boolean killProcess) {
        Context app = Utils.getApp();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            app.startActivity(intent);
        }
        if (killProcess) {
            exitApp();
        }
    }

    /** Tells listener when the app goes to the foreground or background; key identifies it. */
    public static void registerAppStatusChangedListener(Object key, Utils.OnAppStatusChangedListener listener) {
        Utils.addOnAppStatusChangedListener(key, listener);
    }

    /**
     * Registers receiver for the filter's broadcasts, which may come from outside the app (from
     * Android 13 the receiver has to say so).
     */
    public static Intent registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        }
        return context.registerReceiver(receiver, filter);
    }

    /** True when a package of that name is installed (and visible to this app). */
    public static boolean isAppInstalled(String packageName) {
        return getPackageInfo(packageName) != null;
    }

    /** The package's info, or null when it is not installed. */
    public static PackageInfo getPackageInfo(String packageName) {
        try {
            return Utils.getApp().getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** This app's version name, or "". */
    public static String getAppVersionName() {
        PackageInfo info = getPackageInfo(Utils.getApp().getPackageName());
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /** This app's version code, or -1. */
    @SuppressWarnings("deprecation")
    public static long getAppVersionCode() {
        PackageInfo info = getPackageInfo(Utils.getApp().getPackageName());
        if (info == null) {
            return -1;
        }
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? info.getLongVersionCode() : info.versionCode;
    }

    /** True when this app is built debuggable. */
    public static boolean isAppDebug() {
        return (Utils.getApp().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
