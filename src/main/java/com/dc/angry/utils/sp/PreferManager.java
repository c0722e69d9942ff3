/*
 * Keeps two rx-preferences stores over private SharedPreferences of the application that Utils
 * holds, opening them lazily and again whenever that application changes. defaultRef does the
 * change check for both stores, which is why deviceRef calls it first. Every read, write and
 * removal picks a typed Preference from the runtime class of the default or value passed, so that
 * argument is also the type. useDefault and useDevice give a chosen store to PrefBuild.
 */
package com.dc.angry.utils.sp;

import android.content.Context;

import com.dc.angry.utils.common.Utils;
import com.f2prateek.rx.preferences2.Preference;
import com.f2prateek.rx.preferences2.RxSharedPreferences;

/**
 * Desc: SDK 的键值存储. The type of a value is taken from the default or the value given, so
 * String, Boolean, Integer, Long and Float are supported.
 */
public class PreferManager {

    /**
     * Both stores stay null until first asked for, and are set back to null when the application
     * changes.
     */
    private static RxSharedPreferences sDefault;
    private static RxSharedPreferences sDevice;
    /** The application the two stores belong to; a new one (a new process) opens them afresh. */
    private static Context sApp;

    /**
     * The application is compared by identity, so only a different Application object causes the
     * reset.
     */
    private static synchronized RxSharedPreferences defaultRef() {
        if (sApp != Utils.getApp()) {
            sApp = Utils.getApp();
            sDefault = null;
            sDevice = null;
        }
        if (sDefault == null) {
            sDefault = RxSharedPreferences.create(Utils.getApp().getSharedPreferences("dc_angry_sdk", Context.MODE_PRIVATE));
        }
        return sDefault;
    }

    private static synchronized RxSharedPreferences deviceRef() {
        // Runs the application check first, so a device store opened for an earlier application is
        // dropped and opened again.
        defaultRef();
        if (sDevice == null) {
            sDevice = RxSharedPreferences.create(Utils.getApp().getSharedPreferences("dc_angry_device", Context.MODE_PRIVATE));
        }
        return sDevice;
    }

    /** The SDK's own store. */
    public static PrefBuild useDefault() {
        return PrefBuild.create().ref(defaultRef());
    }

    /** The store for device ids. */
    public static PrefBuild useDevice() {
        return PrefBuild.create().ref(deviceRef());
    }

    public static <T> T get(String key, T _default) {
        return getValue(defaultRef(), key, _default);
    }

    public static <T> void set(String key, T value) {
        setValue(defaultRef(), key, value);
    }

    public static <T> void remove(String key, T type) {
        removeKey(defaultRef(), key, type);
    }

    @SuppressWarnings("unchecked")
    private static <T> Preference<T> preference(RxSharedPreferences ref, String key, T type) {
        // The checks go by the class of the value: set("k", 5) gives an Integer preference and
        // set("k", 5L) a Long one, while a Double such as 1.0 reaches the exception below.
        if (type instanceof String) return (Preference<T>) ref.getString(key, (String) type);
        if (type instanceof Boolean) return (Preference<T>) ref.getBoolean(key, (Boolean) type);
        if (type instanceof Integer) return (Preference<T>) ref.getInteger(key, (Integer) type);
        if (type instanceof Long) return (Preference<T>) ref.getLong(key, (Long) type);
        if (type instanceof Float) return (Preference<T>) ref.getFloat(key, (Float) type);
        throw new IllegalArgumentException("unsupported preference type " + type.getClass());
    }

    public static <T> T getValue(RxSharedPreferences ref, String key, T _default) {
        // The rx-preferences Preference answers the stored value, or this default when the key is
        // absent.
        return preference(ref, key, _default).get();
    }

    public static <T> void setValue(RxSharedPreferences ref, String key, T value) {
        preference(ref, key, value).set(value);
    }

    public static <T> void removeKey(RxSharedPreferences ref, String key, T type) {
        // The type argument only picks the Preference kind; remove("k", 0) deletes an Integer key.
        preference(ref, key, type).delete();
    }
}
