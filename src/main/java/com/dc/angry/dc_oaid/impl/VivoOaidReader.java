/*
 * Queries a system content provider for its first row and reads the "value" column, answering the
 * callback on the calling thread. A RuntimeException from the query or the cursor reaches onError
 * wrapped in OaidException. A null cursor, a cursor with no rows or an empty value all give the
 * "no OAID" error instead.
 */
package com.dc.angry.dc_oaid.impl;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.dc.angry.dc_oaid.OaidCallback;
import com.dc.angry.dc_oaid.OaidException;
import com.dc.angry.dc_oaid.OaidSupport;

/**
 * vivo: the system's IdProvider content provider (Android 10 and later), column "value".
 */
final class VivoOaidReader implements OaidSupport {

    private static final Uri OAID_URI = Uri.parse("content://com.vivo.vms.IdProvider/IdentifierId/OAID");

    private final Context mContext;

    VivoOaidReader(Context context) {
        mContext = context;
    }

    @Override
    public boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    @Override
    public void registerCallback(OaidCallback callback) {
        String oaid = null;
        // Try-with-resources closes the cursor even when reading it throws, and it accepts the
        // null cursor that query may return.
        try (Cursor cursor = mContext.getContentResolver().query(OAID_URI, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                oaid = cursor.getString(cursor.getColumnIndex("value"));
            }
        } catch (RuntimeException e) {
            callback.onError(new OaidException(e));
            // The return stops the empty check below from calling the callback a second time.
            return;
        }
        if (TextUtils.isEmpty(oaid)) {
            callback.onError(new OaidException("vivo IdProvider gave no OAID"));
        } else {
            callback.onSuccess(oaid);
        }
    }
}
