package com.dc.angry.utils.common;

import com.alibaba.fastjson.util.ParameterizedTypeImpl;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Generic types built at run time, for parsing JSON into them.
 */
public final class TypeUtil {

    /** rawType with the given type arguments, e.g. LinkedHashMap&lt;String, Item&gt;. */
    public static ParameterizedType createPType(Class<?> rawType, Type... typeArguments) {
        return new ParameterizedTypeImpl(typeArguments, null, rawType);
    }
}
