package com.dc.angry.base.apt.meta;

import com.dc.angry.base.arch.action.Action1;
import com.dc.angry.base.arch.func.Func1;

/**
 * One injection of a provider: the service (group, type, extra) to find, and the setter that puts
 * it into the instance.
 */
public class ServiceFindingMetadata<T> {

    public final String path;
    public final Class<T> type;
    public final String extra;
    /** Takes the instance and gives the setter for the found service. */
    public final Func1<Action1<T>, Object> injector;

    private ServiceFindingMetadata(String path, Class<T> type, String extra, Func1<Action1<T>, Object> injector) {
        this.path = path;
        this.type = type;
        this.extra = extra;
        this.injector = injector;
    }

    public static <T> ServiceFindingMetadata<T> create(String path, Class<T> type, String extra, Func1<Action1<T>, Object> injector) {
        return new ServiceFindingMetadata<>(path, type, extra, injector);
    }

    /** Hands the found service (or null) to the instance's setter. */
    @SuppressWarnings("unchecked")
    public void inject(Object instance, Object found) {
        injector.call(instance).call((T) found);
    }
}
