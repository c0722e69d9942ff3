/*
 * Loads a system class by name, creates it with its no-argument constructor and calls its
 * getOAID(Context) method by reflection, answering the callback on the calling thread. isSupported
 * only checks that the class can be loaded. Any exception in the reflective call reaches onError,
 * including one thrown inside getOAID.
 */
package com.dc.angry.dc_oaid.impl;

import android.content.Context;
import android.text.TextUtils;

import com.dc.angry.dc_oaid.OaidCallback;
import com.dc.angry.dc_oaid.OaidException;
import com.dc.angry.dc_oaid.OaidSupport;

/**
 * Xiaomi, Redmi and Black Shark: the system's IdProviderImpl, found by reflection.
 */
final class XiaomiOaidReader implements OaidSupport {

    private static final String PROVIDER = "com.android.id.impl.IdProviderImpl";

    private final Context mContext;

    XiaomiOaidReader(Context context) {
        mContext = context;
    }

    @Override
    public boolean isSupported() {
        try {
            Class.forName(PROVIDER);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    @Override
    public void registerCallback(OaidCallback callback) {
        String oaid;
        try {
            Class<?> provider = Class.forName(PROVIDER);
            // The class is looked up again and a new provider instance is made on every call.
            oaid = (String) provider.getMethod("getOAID", Context.class).invoke(provider.newInstance(), mContext);
        } catch (Exception e) {
            callback.onError(new OaidException(e));
            // The return keeps the empty-result check below from answering the callback a second
            // time.
            return;
        }
        if (TextUtils.isEmpty(oaid)) {
            callback.onError(new OaidException("IdProviderImpl gave no OAID"));
        } else {
            callback.onSuccess(oaid);
        }
    }
}
