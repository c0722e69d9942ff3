package com.dc.angry.base.global;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The names under which the engine asks for service interfaces ("LoginService" for ILoginService).
 */
public class ExternalApiMapper {

    private static final Map<String, Class<?>> NAMES = new ConcurrentHashMap<>();

    public static void map(String name, Class<?> type) {
        NAMES.put(name, type);
    }

    public static Class<?> get(String name) {
        return name == null ? null : NAMES.get(name);
    }

    public static boolean isExternalService(Class<?> type) {
        return NAMES.containsValue(type);
    }
}
