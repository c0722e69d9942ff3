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
     * Methods by name only. Of overloads, an abstract method wins over a default one; otherwise
     * the first one found stays.
     */
    public static class TypeMetadata {
        private final Class<?> type;
        private final Map<String, Method> methods = new HashMap<>();

        TypeMetadata(Class<?> type) {
            this.type = type;
            for (Method method : type.getMethods()) {
                Method found = methods.get(method.getName());
                if (found == null || found.isDefault() && !method.isDefault()) {
                    methods.put(method.getName(), method);
                }
            }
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
