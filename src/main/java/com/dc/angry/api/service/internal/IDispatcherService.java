package com.dc.angry.api.service.internal;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

/**
 * Holds the registered services, one container per group ("" is the default group).
 */
public interface IDispatcherService {

    IServiceContainer getDefaultServiceContainer();

    /** Null when no service is registered in the group. */
    IServiceContainer getServiceContainerWithGroup(String group);

    interface IServiceContainer {

        /** The service registered for the type and extra, or null. */
        <T> T find(Class<T> type, String extra);

        Map<Type, List<String>> getTypeWithExtras();

        /** The extras registered for the type; empty when none. */
        List<String> getExtras(Class<?> type);
    }
}
