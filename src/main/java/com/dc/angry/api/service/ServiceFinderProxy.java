/*
 * Static entry point for finding service implementations. setupServiceDispatcher stores one
 * IDispatcherService, and every findService overload and findServices read that same field, so a
 * lookup reaches a container only after it has been set. Overloads without a group use the default
 * container, and overloads with a group use that group's container. A missing key becomes the
 * empty string. revertService works the other way and pulls the wrapped object out of a reflection
 * proxy's handler.
 */
package com.dc.angry.api.service;

import com.dc.angry.api.service.internal.IDispatcherService;
import com.dc.angry.utils.common.ExHandleUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class ServiceFinderProxy {

    /**
     * Shared by all lookups and replaced whenever setupServiceDispatcher is called again.
     */
    private static IDispatcherService dispatchService;

    public static <T> T findService(String group, Class<T> iCls) {
        // Same as calling the three-argument overload with key "".
        return findService(group, iCls, "");
    }

    public static Map<Type, List<String>> findServices() {
        return ExHandleUtils.xNullCall(() -> dispatchService.getDefaultServiceContainer().getTypeWithExtras());
    }

    public static IDispatcherService getServiceDispatcher() {
        return dispatchService;
    }

    public static <T> T revertService(Object obj) {
        try {
            // Proxy.getInvocationHandler throws IllegalArgumentException when obj is not a proxy
            // instance; the catch below turns that into a null result.
            InvocationHandler handler = Proxy.getInvocationHandler(obj);
            // getDeclaredField looks only at the handler's own class, so a handler that lacks
            // "base" or inherits it throws, and the method returns null.
            final Field field = handler.getClass().getDeclaredField("base");
            field.setAccessible(true);
            //noinspection unchecked
            return (T) field.get(handler);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    public static void setupServiceDispatcher(IDispatcherService service) {
        dispatchService = service;
    }


    public static <T> T findService(String group, Class<T> iCls, String key) {
        return ExHandleUtils.xNullCall(() -> dispatchService.getServiceContainerWithGroup(group).find(iCls, key));
    }


    /**
     * 默认的服务容器
     */
    public static <T> T findService(Class<T> iCls) {
        return findService(iCls, "");
    }

    public static <T> T findService(Class<T> iCls, String key) {
        return ExHandleUtils.xNullCall(() -> dispatchService.getDefaultServiceContainer().find(iCls, key));
    }
}
