package com.dc.angry.plugins.id_google;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailabilityLight;

/**
 * Google's advertising id (AAID) through Google Play services.
 */
public class GoogleIDSDK {

    /** True when Google Play services are installed and usable on this device. */
    public static boolean isHaveGoogleService(Context context) {
        try {
            return GoogleApiAvailabilityLight.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
        } catch (Throwable e) {
            return false;
        }
    }

    /** The advertising id; blocks, so call it off the main thread. Throws when it can't be had. */
    public static String getGoogleID(Context context) throws Exception {
        return AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
    }
}
