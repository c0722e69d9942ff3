/*
 * Holds the Android objects other services read: the current Activity set through initActivity,
 * the Application and its context, and one lifecycle event object. That object is exposed both as
 * a lifecycle to listen on and as its dispatcher.
 */
package com.dc.angry.inner.service.internal;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.dc.angry.api.interfaces.AndroidLifeCycleEvent;
import com.dc.angry.api.interfaces.IAndroidLifeCycle;
import com.dc.angry.api.interfaces.IAndroidLifeCycleDispatcher;
import com.dc.angry.api.service.IServiceLifecycle;
import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.base.apt.ano.ServiceProvider;
import com.dc.angry.utils.common.Utils;

@ServiceProvider(IAndroidService.class)
class AndroidService implements IAndroidService, IServiceLifecycle<Object> {

    private final IAndroidLifeCycle lifeCycle;

    private final IAndroidLifeCycleDispatcher lifeCycleDispatcher;

    // 系统级绑定数据
    private Activity activity;

    public AndroidService() {
        this.lifeCycle = new AndroidLifeCycleEvent();
        // One instance serves both roles, so events pushed through the dispatcher reach whoever
        // subscribed via getLifeCycle; the cast requires AndroidLifeCycleEvent to implement both
        // interfaces.
        this.lifeCycleDispatcher = (IAndroidLifeCycleDispatcher) this.lifeCycle;
    }

    @Override
    public Activity getActivity() {
        // Null until initActivity is called.
        return activity;
    }

    @Override
    public Application getApplication() {
        return Utils.getApp();
    }

    @Override
    public Context getContext() {
        // Taken from the Application, so it is available even before any Activity exists.
        return getApplication().getApplicationContext();
    }

    @Override
    public IAndroidLifeCycle getLifeCycle() {
        return lifeCycle;
    }

    @Override
    public IAndroidLifeCycleDispatcher getLifeCycleDispatcher() {
        return lifeCycleDispatcher;
    }

    @Override
    public String getPackageName() {
        // Gives an empty string rather than null while no Activity has been set.
        return null == activity ? "" : activity.getPackageName();
    }

    @Override
    public boolean isAppInBackgroundNow() {
        return false;
    }

    @Override
    public void initActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceLoad(Object bindData) {

    }

    @Override
    public void onServiceUnload() {

    }

    @Override
    public void onServiceStart() {

    }
}
