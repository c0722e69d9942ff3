package com.dc.angry.cross.unity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The Unity side of the engine bridge: the objects bound here are the roots the engine asks for.
 */
public final class UnityCrossAdapter {

    private static final Map<Class<?>, Object> BOUND = new ConcurrentHashMap<>();

    public static <T> void bind(Class<T> type, T object) {
        BOUND.put(type, object);
    }

    /** The object bound for the type, or null. */
    public static <T> T getBound(Class<T> type) {
        return type.cast(BOUND.get(type));
    }
}
