package com.dc.angry.utils.common;

/**
 * Standard Base64 (RFC 4648 alphabet, with padding, without line breaks).
 */
public final class Base64 {

    public static String encode(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }

    /** Characters outside the Base64 alphabet, such as line breaks, are skipped. */
    public static byte[] decode(String text) throws Base64DecoderException {
        try {
            return android.util.Base64.decode(text, android.util.Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new Base64DecoderException("bad Base64 text", e);
        }
    }
}
