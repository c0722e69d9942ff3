/*
 * Fluent builder for one preference read or write. The caller sets ref and key, then either a
 * default and get(), which delegates to PreferManager.getValue, or a value and set(), which
 * delegates to PreferManager.setValue. get() throws when no default was given, and set() throws
 * when no value was given. Fields persist on the instance, so a reused builder keeps its last key,
 * default and value.
 */
package com.dc.angry.utils.sp;

import com.f2prateek.rx.preferences2.RxSharedPreferences;

/**
 * Desc: 需要在每次含泪存储或取值来为 {@link PreferManager} 提供必要的值
 */
public class PrefBuild<T> {

    private RxSharedPreferences ref;

    private String key;

    private T _default;

    private T value;

    private PrefBuild() {
    }

    public static <T> PrefBuild<T> create() {
        return new PrefBuild<>();
    }

    public PrefBuild<T> defV(T _default) {
        this._default = _default;
        return this;
    }

    public T get() {
        if (null == _default) {
            throw new RuntimeException("PrefBuild forget to declare a default type!!");
        } else {
            return PreferManager.getValue(ref, key, _default);
        }
    }

    /**
     * Overwrites this builder's default and key, so later get() calls on the same instance reuse
     * them.
     */
    public T get(String key, T _default) {
        return defV(_default).key(key).get();
    }

    public PrefBuild<T> key(String key) {
        this.key = key;
        return this;
    }

    public PrefBuild<T> ref(RxSharedPreferences ref) {
        this.ref = ref;
        return this;
    }

    public void remove(String key, T type) {
        if (null == type) {
            throw new RuntimeException("PrefBuild forget to declare a default type!!");
        } else {
            PreferManager.removeKey(ref, key, type);
        }
    }

    public void set() {
        if (null == value) {
            throw new RuntimeException("PrefBuild forget to set a value!!");
        } else {
            PreferManager.setValue(ref, key, value);
        }
    }

    /**
     * Stores key and value on the builder before writing, so they stay set for later calls.
     */
    public void set(String key, T value) {
        key(key).value(value).set();
    }

    public PrefBuild value(T value) {
        this.value = value;
        return this;
    }
}
