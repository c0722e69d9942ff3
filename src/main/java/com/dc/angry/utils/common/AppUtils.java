package com.dc.angry.utils.common;

import android.app.Activity;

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
}
