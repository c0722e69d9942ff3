/*
 * Reads the OAID from a global system setting and answers the callback on the calling thread.
 * isSupported checks only the API level, so a device that passes it can still get the empty-value
 * error from registerCallback.
 */
package com.dc.angry.dc_oaid.impl;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.dc.angry.dc_oaid.OaidCallback;
import com.dc.angry.dc_oaid.OaidException;
import com.dc.angry.dc_oaid.OaidSupport;

/**
 * Huawei and Honor: the OAID that HMS keeps in the global setting pps_oaid (Android 10 and later).
 */
final class HuaweiOaidReader implements OaidSupport {

    private final Context mContext;

    HuaweiOaidReader(Context context) {
        mContext = context;
    }

    @Override
    public boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    @Override
    public void registerCallback(OaidCallback callback) {
        // The value is read fresh on every call, with nothing cached. An absent key gives null,
        // and isEmpty treats that the same as an empty value.
        String oaid = Settings.Global.getString(mContext.getContentResolver(), "pps_oaid");
        if (TextUtils.isEmpty(oaid)) {
            callback.onError(new OaidException("pps_oaid is empty"));
        } else {
            callback.onSuccess(oaid);
        }
    }
}
