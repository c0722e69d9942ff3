/*
 * Declares callbacks that mirror an activity's lifecycle, plus hooks for the base context, the
 * ready activity instance and activity results, for a single listener to implement.
 */
package com.dc.angry.plugin_lp_dianchu.comm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * @description 监听activity生命周期
 */
public interface ActivityLifecycle {
    void onCreate2();

    void onActivityReady(Activity activity);

    void attachBaseContext(Context base);

    void onResume();

    void onPause();

    void onDestroy();

    void onActivityForResult(int requestCode, int resultCode, Intent data);

    void onStart();

    void onStop();
}
