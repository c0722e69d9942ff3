package com.dc.angry.dc_oaid.impl;

import android.content.Context;
import android.os.Build;

import com.dc.angry.dc_oaid.OaidCallback;
import com.dc.angry.dc_oaid.OaidException;
import com.dc.angry.dc_oaid.OaidSupport;

import java.util.Locale;

/**
 * Reads the device's OAID with the reader for the phone's maker. A maker without a reader, or a
 * reader that does not work on this phone, reports an OaidException.
 */
public final class OaidClient implements OaidSupport {

    private final OaidSupport mReader;

    private OaidClient(OaidSupport reader) {
        mReader = reader;
    }

    public static OaidClient from(Context context) {
        Context app = context.getApplicationContext();
        switch (Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(Locale.ROOT)) {
            case "huawei":
            case "honor":
                return new OaidClient(new HuaweiOaidReader(app));
            case "xiaomi":
            case "redmi":
            case "blackshark":
                return new OaidClient(new XiaomiOaidReader(app));
            case "vivo":
                return new OaidClient(new VivoOaidReader(app));
            default:
                return new OaidClient(null);
        }
    }

    @Override
    public boolean isSupported() {
        return mReader != null && mReader.isSupported();
    }

    /** Answers on the calling thread, with the OAID or with the reason there is none. */
    @Override
    public void registerCallback(OaidCallback callback) {
        if (!isSupported()) {
            callback.onError(new OaidException("OAID not supported on " + Build.MANUFACTURER));
            return;
        }
        mReader.registerCallback(callback);
    }
}
