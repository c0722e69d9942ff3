package com.dc.angry.api.service.internal;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.dc.angry.api.interfaces.IAndroidLifeCycle;
import com.dc.angry.api.interfaces.IAndroidLifeCycleDispatcher;

/**
 * Android host: the game activity, the application and lifecycle events.
 */
public interface IAndroidService {

    /**
     * The game activity; null until initActivity is called.
     */
    Activity getActivity();

    /**
     * Sets the game activity. The host activity calls it on start-up.
     */
    void initActivity(Activity activity);

    Application getApplication();

    /**
     * The application context.
     */
    Context getContext();

    /**
     * Package name of the game activity; "" before initActivity.
     */
    String getPackageName();

    /**
     * Lifecycle events to subscribe to.
     */
    IAndroidLifeCycle getLifeCycle();

    /**
     * Fires the events seen through getLifeCycle.
     */
    IAndroidLifeCycleDispatcher getLifeCycleDispatcher();

    boolean isAppInBackgroundNow();
}
