package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

/**
 * Stand-in for the MSA (mdid) SDK's entry point, a vendor AAR that no registry serves: a plain
 * device that reports deviceOaid, or never answers where MSA is unsupported.
 */
public class MdidSdkHelper {

    /** The device does not support MSA: no callback comes. */
    public static final int INIT_ERROR_DEVICE_NOSUPPORT = 1008612;

    /** The OAID this device reports ("" by default: supported, no id to give); null: MSA unsupported. */
    public static volatile String deviceOaid = "";

    /** Answers the listener at once with the device's OAID, or returns an error code without a callback. */
    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        final String oaid = deviceOaid;
        if (oaid == null) {
            return INIT_ERROR_DEVICE_NOSUPPORT;
        }
        listener.OnSupport(true, new IdSupplier() {
            @Override
            public String getOAID() {
                return oaid;
            }
        });
        return 0;
    }
}
