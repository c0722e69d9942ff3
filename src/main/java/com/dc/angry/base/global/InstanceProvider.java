package com.dc.angry.base.global;

import com.dc.angry.base.arch.func.Func0;

/**
 * Makes one instance on first use and gives the same one after that.
 */
public class InstanceProvider<T> {

    private final Func0<T> creator;
    private volatile T instance;

    public InstanceProvider(Func0<T> creator) {
        this.creator = creator;
    }

    public T getSingleTon() {
        if (instance == null) {
            synchronized (this) {
                if (instance == null) {
                    instance = creator.call();
                }
            }
        }
        return instance;
    }
}
