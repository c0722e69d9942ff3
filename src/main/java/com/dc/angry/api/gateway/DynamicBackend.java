/*
 * Turns an interface annotated with ServicePath into a dynamic proxy, so every method call becomes
 * a gateway request. The service path comes from the interface annotation, and the HTTP path comes
 * from the method's HttpPath or is empty. The first argument is serialized to JSON as the body and
 * sent through IGatewayService.distribute. The response body is then parsed into the first type
 * argument of the method's generic return type. One overload uses a given gateway; the other looks
 * one up and caches it in a static field.
 */
package com.dc.angry.api.gateway;

import com.alibaba.fastjson.JSON;
import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.external.IGatewayService;
import com.dc.angry.base.task.Tasker;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.util.Objects;

@SuppressWarnings("unchecked")
public class DynamicBackend {
    /**
     * Filled on the first gatewayService() call and reused after that.
     */
    private static IGatewayService mGatewayService = null;

    private static IGatewayService gatewayService() {
        if (mGatewayService == null) {
            mGatewayService = ServiceFinderProxy.findService(IGatewayService.class);
        }
        return mGatewayService;
    }

    public static IBackendService getRemoteService(IGatewayService gatewayService) {
        return new IBackendService() {
            @Override
            public <T> T getService(Class<T> tClass) {
                // requireNonNull throws NullPointerException right here when the interface lacks
                // ServicePath, before any proxy is built.
                final String servicePath = (Objects.requireNonNull(tClass.getAnnotation(ServicePath.class))).value();
                return (T) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{tClass}, (proxy, method, args) -> {
                    HttpPath httpPathNode = method.getAnnotation(HttpPath.class);
                    final String httpPath = httpPathNode != null ? httpPathNode.value() : "";
                    // args[0] means each proxied method needs at least one argument. Java passes
                    // null args for no-argument calls, including toString, hashCode and equals on
                    // the proxy, so those fail.
                    return Tasker.from(Tasker.empty().map(input -> {
                        IBaseGatewayService.GatewayRequestInfo info = new IBaseGatewayService.GatewayRequestInfo();
                        info.servicePath = servicePath;
                        info.httpPath = httpPath;
                        info.setBody(JSON.toJSONString(args[0]));
                        return info;
                    }).taskMap(gatewayService::distribute).toTask()).map(respondInfo -> JSON.parseObject(respondInfo.body, ((ParameterizedType) method.getGenericReturnType()).getActualTypeArguments()[0])).toTask();
                });
            }
        };
    }

    public static <T> T getRemoteService(Class<T> tClass) {
        final String servicePath = (Objects.requireNonNull(tClass.getAnnotation(ServicePath.class))).value();
        // Unlike the other overload, this uses the interface's own class loader.
        return (T) Proxy.newProxyInstance(tClass.getClassLoader(), new Class[]{tClass}, (proxy, method, args) -> {
            HttpPath httpPathNode = method.getAnnotation(HttpPath.class);
            final String httpPath = httpPathNode != null ? httpPathNode.value() : "";
            return Tasker.from(Tasker.empty().map(input -> {
                IBaseGatewayService.GatewayRequestInfo info = new IBaseGatewayService.GatewayRequestInfo();
                info.servicePath = servicePath;
                info.httpPath = httpPath;
                info.setBody(JSON.toJSONString(args[0]));
                return info;
            }).taskMap(gatewayService()::distribute).toTask()).map(respondInfo -> JSON.parseObject(respondInfo.body, ((ParameterizedType) method.getGenericReturnType()).getActualTypeArguments()[0])).toTask();
        });
    }
}
