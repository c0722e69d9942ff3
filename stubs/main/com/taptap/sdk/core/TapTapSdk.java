/*
 * STAND-IN for the TapTap SDK v4's TapTapSdk (com.taptap.sdk.core), which no registry here serves:
 * only the members the project calls, and what the other stand-in modules read. Not the real SDK.
 */
package com.taptap.sdk.core;

import android.content.Context;

/** The SDK's set-up: the client the modules work for. */
public final class TapTapSdk {
    /** The TapTap app, to which the modules hand their requests. */
    public static final String TAPTAP_PACKAGE = "com.taptap";

    private static Context context;
    private static TapTapSdkOptions options;

    private TapTapSdk() {
    }

    /** Sets the SDK up for the client in sdkOptions; options are the modules' own (compliance). */
    public static void init(Context context, TapTapSdkOptions sdkOptions, Object... options) {
        TapTapSdk.context = context.getApplicationContext();
        TapTapSdk.options = sdkOptions;
    }

    /** The client id given to init, or null before init. */
    public static String getClientId() {
        return options == null ? null : options.clientId;
    }

    /** The application context given to init, or null before init. */
    public static Context getContext() {
        return context;
    }
}
