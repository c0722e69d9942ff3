package com.dc.angry.app;

import android.app.Application;
import android.content.res.Configuration;

import com.dc.angry.facade.SDK;

/**
 * The app's Application: starts the SDK before any activity is created and hands it the
 * application's memory and configuration events.
 */
public class AngryApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        SDK.Companion.getInstance().onApplicationCreate(this);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        SDK.Companion.getInstance().onTrimMemory(level);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        SDK.Companion.getInstance().onApplicationConfigurationChanged(newConfig);
    }
}
