package com.dc.angry.utils.common;

/**
 * Conversions that don't throw.
 */
public final class ConvertUtils {

    /** The int in the text, surrounding blanks allowed; 0 when it is null or not an int. */
    public static int s2i(String text) {
        if (text == null) {
            return 0;
        }
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
