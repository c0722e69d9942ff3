/*
 * No-op implementation of every lifecycle callback, so a subclass overrides only the ones it
 * needs. The class is abstract though it declares no abstract methods, so it must be subclassed,
 * for example anonymously, before use.
 */
package com.dc.angry.plugin_lp_dianchu.comm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * @description 空实现，子类可以只关注自己关键生命周期方法。
 */
public abstract class EmptyActivityLifecycle implements ActivityLifecycle {
    @Override
    public void onCreate2() {

    }

    @Override
    public void onActivityReady(Activity activity) {

    }

    @Override
    public void attachBaseContext(Context base) {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onActivityForResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }
}
