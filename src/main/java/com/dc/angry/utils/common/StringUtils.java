package com.dc.angry.utils.common;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.IllegalFormatException;
import java.util.Locale;

/**
 * String checks and formatting that never throw.
 */
public final class StringUtils {

    /** Ids that devices report when the real one can't be had. */
    private static final String[] DIRTY_IDS = {"unknown", "null", "9774d56d682e549c"};

    /**
     * String.format that gives the pattern itself when it doesn't fit the arguments, and "" for
     * a null pattern.
     */
    public static String safeFormat(String format, Object... args) {
        return safeFormat(Locale.getDefault(), format, args);
    }

    /** As above, with the locale's digits and separators. */
    public static String safeFormat(Locale locale, String format, Object... args) {
        if (format == null) {
            return "";
        }
        try {
            return String.format(locale, format, args);
        } catch (IllegalFormatException e) {
            return format;
        }
    }

    /**
     * True for an id that can't tell devices apart: null, empty, a known placeholder, or one
     * character repeated once separators are dropped (e.g. "00000000-0000-0000-0000-000000000000").
     */
    public static boolean isDirtyDeviceId(String id) {
        if (TextUtils.isEmpty(id)) {
            return true;
        }
        String bare = id.trim().replace("-", "").replace(":", "");
        if (bare.isEmpty()) {
            return true;
        }
        for (String dirty : DIRTY_IDS) {
            if (dirty.equalsIgnoreCase(bare)) {
                return true;
            }
        }
        for (int i = 1; i < bare.length(); i++) {
            if (bare.charAt(i) != bare.charAt(0)) {
                return false;
            }
        }
        return true;
    }

    /** True when the text is a JSON object or array. */
    public static boolean isValidJson(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        try {
            Object value = JSON.parse(text);
            return value instanceof JSONObject || value instanceof JSONArray;
        } catch (Exception e) {
            return false;
        }
    }
}
