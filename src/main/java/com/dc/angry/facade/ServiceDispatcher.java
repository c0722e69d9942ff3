/*
 * Service registry and lifecycle runner. register merges the managers' service defines, gathers
 * provider metadata, obtains each service through its getter and files a proxy of it in a group
 * container under its type and extra. inject walks the metadata again. load, start and unload walk
 * the distinct instances in the order they were first registered. A service's group comes from an
 * explicit path, else from its type's entry in the defines, else the default group "".
 */
package com.dc.angry.facade;

import com.dc.angry.api.aop.ano.Aop;
import com.dc.angry.api.aop.ano.Aops;
import com.dc.angry.api.aop.interfaces.IInvokeHandler;
import com.dc.angry.api.service.internal.IDispatcherService;
import com.dc.angry.base.apt.api.IGenManager;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.base.apt.meta.ServiceFindingMetadata;
import com.dc.angry.base.apt.meta.ServiceProviderMetadata;
import com.dc.angry.base.global.IConfigManager;
import com.dc.angry.base.task.ITask;
import com.dc.angry.base.task.Tasker;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the services that the GenManagers list: creates them, injects what each one finds, then
 * loads and starts each instance once. Services are handed out as proxies that run the @Aop
 * handlers of the interface's methods.
 */
public class ServiceDispatcher implements IDispatcherService {

    /**
     * Group name to container; "" is the default group, which also holds this dispatcher.
     */
    private final Map<String, Container> containers = new HashMap<>();
    /**
     * Type to group name, merged from all managers; a type defined by two managers keeps the group
     * of the later one.
     */
    private final Map<Type, String> defines = new HashMap<>();
    /**
     * Every provider's metadata in provider order; one instance may appear under several entries.
     */
    private final List<ServiceProviderMetadata> metadata = new ArrayList<>();
    /**
     * Keyed by identity, so one instance filed for several types is loaded, started and unloaded
     * once, with the actions of its first metadata.
     */
    private final Map<Object, ServiceProviderMetadata> instances = new IdentityHashMap<>();
    /**
     * Distinct instances in first-registration order; load, start and unload all follow this
     * order, and unload does not reverse it.
     */
    private final List<Object> ordered = new ArrayList<>();

    /** Creates every service of the managers and registers it in its group. */
    public void register(List<IGenManager> managers) {
        for (IGenManager manager : managers) {
            defines.putAll(manager.getServiceDefines());
        }
        // The dispatcher itself goes in unproxied, so services can find IDispatcherService in the
        // default group.
        container("").put(IDispatcherService.class, "", this);
        for (IGenManager manager : managers) {
            for (IGenProvider provider : manager.getServiceProviders()) {
                Collections.addAll(metadata, provider.init());
            }
        }
        for (ServiceProviderMetadata meta : metadata) {
            Object instance = meta.serviceGetter.call();
            // A second provider with the same group, type and extra replaces the first entry in
            // the container. The replaced instance is still loaded and started through ordered.
            container(groupOf(meta.path, meta.serviceType)).put(meta.serviceType, meta.extra, proxy(meta.serviceType, instance));
            // For example, one instance provided for two interfaces is filed twice, once per type,
            // but enters ordered only once.
            if (!instances.containsKey(instance)) {
                instances.put(instance, meta);
                ordered.add(instance);
            }
        }
    }

    /** Injects each service with what it finds; a target that is not registered gives null. */
    public void inject() {
        for (ServiceProviderMetadata meta : metadata) {
            if (meta.serviceFindings == null) continue;
            // The getter is called a second time here, and the findings are injected into whatever
            // it returns now.
            Object instance = meta.serviceGetter.call();
            for (ServiceFindingMetadata<?> finding : meta.serviceFindings) {
                // containers.get is used rather than container(), so an unknown group injects null
                // without creating an empty group.
                Container c = containers.get(groupOf(finding.path, finding.type));
                // What gets injected is the stored object, which is the proxy for interface types,
                // so calls from one service to another pass through the Aop handlers.
                finding.inject(instance, c == null ? null : c.find(finding.type, finding.extra));
            }
        }
    }

    public void load(IConfigManager config) {
        for (Object instance : ordered) {
            ServiceProviderMetadata meta = instances.get(instance);
            if (meta.onLoadAction != null) meta.onLoadAction.call(instance, config);
        }
    }

    public void start() {
        for (Object instance : ordered) {
            ServiceProviderMetadata meta = instances.get(instance);
            if (meta.onStartAction != null) meta.onStartAction.call(instance);
        }
    }

    public void unload() {
        for (Object instance : ordered) {
            ServiceProviderMetadata meta = instances.get(instance);
            if (meta.onUnloadAction != null) meta.onUnloadAction.call(instance);
        }
    }

    private String groupOf(String path, Type type) {
        // An explicit path wins over the defines, even when the type is defined with another
        // group.
        if (path != null && !path.isEmpty()) return path;
        String group = defines.get(type);
        return group == null ? "" : group;
    }

    /**
     * Creates the group on first use. getServiceContainerWithGroup does not, and returns null for
     * an unknown group.
     */
    private Container container(String group) {
        Container c = containers.get(group);
        if (c == null) {
            c = new Container();
            containers.put(group, c);
        }
        return c;
    }

    private static Object proxy(Type type, Object instance) {
        // java.lang.reflect.Proxy can only implement interfaces, so concrete classes and non-Class
        // types are stored as the raw instance with no Aop.
        if (!(type instanceof Class) || !((Class<?>) type).isInterface()) return instance;
        Class<?> cls = (Class<?>) type;
        return Proxy.newProxyInstance(cls.getClassLoader(), new Class[]{cls}, new ServiceHandler(instance));
    }

    @Override
    public IServiceContainer getDefaultServiceContainer() {
        // Never null, because the default group is created when missing.
        return container("");
    }

    @Override
    public IServiceContainer getServiceContainerWithGroup(String group) {
        // A null group means the default group, while any other unknown name gives null.
        return containers.get(group == null ? "" : group);
    }

    private static class Container implements IServiceContainer {
        /**
         * Insertion order is kept, so getTypeWithExtras and getExtras list entries in registration
         * order.
         */
        private final Map<Type, Map<String, Object>> services = new LinkedHashMap<>();

        void put(Type type, String extra, Object service) {
            Map<String, Object> byExtra = services.get(type);
            if (byExtra == null) {
                byExtra = new LinkedHashMap<>();
                services.put(type, byExtra);
            }
            // A null extra is stored as "", and find maps null the same way, so both name one
            // slot.
            byExtra.put(extra == null ? "" : extra, service);
        }

        @SuppressWarnings("unchecked")
        @Override
        public <T> T find(Class<T> type, String extra) {
            Map<String, Object> byExtra = services.get(type);
            // The cast is unchecked, so a stored object of another type only fails where the
            // caller uses it.
            return byExtra == null ? null : (T) byExtra.get(extra == null ? "" : extra);
        }

        @Override
        public Map<Type, List<String>> getTypeWithExtras() {
            Map<Type, List<String>> map = new LinkedHashMap<>();
            for (Map.Entry<Type, Map<String, Object>> e : services.entrySet()) {
                // The extras are copied into new lists, so changes the caller makes do not reach
                // the container.
                map.put(e.getKey(), new ArrayList<>(e.getValue().keySet()));
            }
            return map;
        }

        @Override
        public List<String> getExtras(Class<?> type) {
            Map<String, Object> byExtra = services.get(type);
            return byExtra == null ? new ArrayList<>() : new ArrayList<>(byExtra.keySet());
        }
    }

    /** The proxy's handler; base is the service itself, read back by ServiceFinderProxy.revertService. */
    private static class ServiceHandler implements InvocationHandler {
        /**
         * Shared by every proxy and keyed by the class name from useString; handler() reads and
         * fills it under the class lock.
         */
        private static final Map<String, IInvokeHandler> HANDLERS = new HashMap<>();
        private final Object base;

        ServiceHandler(Object base) {
            this.base = base;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // Object methods such as toString, equals and hashCode go straight to the service
            // without any Aop.
            if (method.getDeclaringClass() == Object.class) {
                return method.invoke(base, args);
            }
            Aop[] aops = aopsOf(method);
            if (aops.length == 0) {
                // Without annotations an exception from the service is rethrown unwrapped, with no
                // conversion to a failed task.
                return call(method, args);
            }
            // Proxy passes null args for a method with no parameters; the context gets an empty
            // array instead.
            IInvokeHandler.InvokeContext context = new IInvokeHandler.InvokeContext(method, base, args == null ? new Object[0] : args);
            boolean skip = false;
            for (Aop aop : aops) {
                // Every before-handler runs even after one has asked to skip. For example, with
                // two handlers returning true and then false, skip is true and the service method
                // is not called.
                skip |= handler(aop).handleBefore(aop, context);
            }
            if (!skip) {
                try {
                    // The exception is kept rather than thrown so the after-handlers see it. It is
                    // read again only after they run, so they can change it.
                    context.returnValue = call(method, args);
                } catch (Throwable e) {
                    context.exception = e;
                }
            }
            for (Aop aop : aops) {
                handler(aop).handleAfter(aop, context);
            }
            if (context.exception != null) {
                // A method that returns ITask reports the failure as an error task instead of
                // throwing.
                if (ITask.class.isAssignableFrom(method.getReturnType())) {
                    return Tasker.error(context.exception);
                }
                throw context.exception;
            }
            return context.returnValue;
        }

        private Object call(Method method, Object[] args) throws Throwable {
            try {
                method.setAccessible(true);
                return method.invoke(base, args);
            } catch (InvocationTargetException e) {
                // The service's own exception is unwrapped so callers never see
                // InvocationTargetException.
                throw e.getCause();
            }
        }

        private static Aop[] aopsOf(Method method) {
            Aops aops = method.getAnnotation(Aops.class);
            // An @Aops container takes precedence over a single @Aop on the same method.
            if (aops != null) return aops.value();
            Aop aop = method.getAnnotation(Aop.class);
            return aop == null ? new Aop[0] : new Aop[]{aop};
        }

        /**
         * Each handler is built once per class name with its no-argument constructor. A failed
         * build is not cached, so it throws again on the next call.
         */
        private static synchronized IInvokeHandler handler(Aop aop) {
            IInvokeHandler handler = HANDLERS.get(aop.useString());
            if (handler == null) {
                try {
                    handler = (IInvokeHandler) Class.forName(aop.useString()).getDeclaredConstructor().newInstance();
                } catch (Exception e) {
                    throw new IllegalStateException("no aop handler " + aop.useString(), e);
                }
                HANDLERS.put(aop.useString(), handler);
            }
            return handler;
        }
    }
}
