package com.dc.angry.app;

import android.app.Application;

import com.dc.angry.facade.SDK;

/**
 * The app's Application: starts the SDK before any activity is created.
 */
public class AngryApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        SDK.Companion.getInstance().onApplicationCreate(this);
    }
}
