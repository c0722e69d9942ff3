/*
 * Leaves data as it is: both methods return the very array they are given, without a copy, so
 * later changes to it reach the caller's array.
 */
package com.dc.angry.inner.data.compress;

import com.dc.angry.api.interfaces.ICompressHandler;

/**
 * Sends the data as it is.
 */
class NoneCompressHandler implements ICompressHandler {

    @Override
    public byte[] compress(byte[] data) {
        return data;
    }

    @Override
    public byte[] decompress(byte[] data) {
        return data;
    }
}
