package com.dc.angry.cross.bean;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The public methods of the types the engine calls, found by name, one table per type.
 */
public enum TypeMetadataManager {
    Instance;

    private final Map<Class<?>, TypeMetadata> metadata = new ConcurrentHashMap<>();

    public TypeMetadata getTypeMetadata(Class<?> type) {
        return metadata.computeIfAbsent(type, TypeMetadata::new);
    }

    /**
     * Methods by name, and by name and parameter count. Of overloads, an abstract method wins over
     * a default one; otherwise the first one found stays.
     */
    public static class TypeMetadata {
        private final Class<?> type;
        private final Map<String, Method> methods = new HashMap<>();
        /** The same, by name and parameter count ("getService/2"). */
        private final Map<String, Method> overloads = new HashMap<>();

        TypeMetadata(Class<?> type) {
            this.type = type;
            for (Method method : type.getMethods()) {
                keep(methods, method.getName(), method);
                keep(overloads, method.getName() + "/" + method.getParameterCount(), method);
            }
        }

        private static void keep(Map<String, Method> table, String key, Method method) {
            Method found = table.get(key);
            if (found == null || found.isDefault() && !method.isDefault()) {
                table.put(key, method);
            }
        }

        /** The overload of name that takes count parameters, else the one getMethod(name) gives. */
        public Method getMethod(String name, int count) {
            Method method = overloads.get(name + "/" + count);
            return method != null ? method : getMethod(name);
        }

        /** Throws IllegalArgumentException when the type has no public method of that name. */
        public Method getMethod(String name) {
            Method method = methods.get(name);
            if (method == null) {
                throw new IllegalArgumentException("no method " + name + " in " + type.getName());
            }
            return method;
        }
    }
}
