package com.dc.angry.cross.unity;

import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.helper.IInvokerInterceptHelper;
import com.dc.angry.cross.converter.DefaultConverter;
import com.dc.angry.cross.converter.IConverter;
import com.dc.angry.cross.converter.IType;
import com.dc.angry.cross.platform.DefaultLocalPlatform;
import com.dc.angry.cross.platform.ILocalPlatform;
import com.dc.angry.cross.platform.IRemotePlatform;
import com.dc.angry.cross.reference.INativeReferenceManager;
import com.dc.angry.cross.reference.NativeReferenceManager;

import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The Unity side of the engine bridge: the objects bound here are the roots the engine asks for.
 * The engine takes a root's handle, calls Java through the local platform, and sets the remote
 * platform through which Java calls the engine objects passed in as references.
 */
public final class UnityCrossAdapter {

    private static final Map<Class<?>, Object> BOUND = new ConcurrentHashMap<>();
    private static final INativeReferenceManager REFERENCES = new NativeReferenceManager();
    private static volatile IRemotePlatform remotePlatform;
    private static DefaultLocalPlatform localPlatform;

    public static <T> void bind(Class<T> type, T object) {
        BOUND.put(type, object);
    }

    /** The object bound for the type, or null. */
    public static <T> T getBound(Class<T> type) {
        return type.cast(BOUND.get(type));
    }

    /** A new handle on the object bound for the type of that name; 0 when none is bound. */
    public static long getBoundReference(String typeName) throws ClassNotFoundException {
        Class<?> type = Class.forName(typeName);
        Object object = BOUND.get(type);
        return object == null ? 0 : REFERENCES.ref(IType.from(type), object);
    }

    /**
     * The platform the engine calls. Built on first use, with the invoker intercept helper
     * registered under "helper/invoker" at that time.
     */
    public static synchronized ILocalPlatform getLocalPlatform() {
        if (localPlatform == null) {
            DefaultConverter converter = new DefaultConverter();
            converter.setNativeRefFunc(data -> REFERENCES.ref(data.getItem1(), data.getItem2()));
            converter.setProxyFactory((reference, raw, type) -> remoteProxy(converter, reference, raw, type));
            DefaultLocalPlatform platform = new DefaultLocalPlatform();
            platform.setReferenceManager(REFERENCES);
            platform.setConverter(converter);
            platform.setInvokerInterceptHelper(ServiceFinderProxy.findService("helper/invoker", IInvokerInterceptHelper.class));
            localPlatform = platform;
        }
        return localPlatform;
    }

    /** Set by the engine before it passes any of its objects as a reference. */
    public static void setRemotePlatform(IRemotePlatform platform) {
        remotePlatform = platform;
    }

    /**
     * An engine object passed in as a reference: each call goes to the engine by method name, its
     * arguments and result converted like those of engine calls.
     */
    private static Object remoteProxy(IConverter converter, long reference, Type raw, IType type) {
        Class<?> cls = (Class<?>) raw;
        return Proxy.newProxyInstance(cls.getClassLoader(), new Class[]{cls}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                switch (method.getName()) {
                    case "equals":
                        return proxy == args[0];
                    case "hashCode":
                        return System.identityHashCode(proxy);
                    default:
                        return cls.getName() + "@engine:" + reference;
                }
            }
            Type[] params = method.getGenericParameterTypes();
            String[] texts = new String[params.length];
            for (int i = 0; i < params.length; i++) {
                texts[i] = converter.toString(new IConverter.ToEngineData(IType.from(params[i], type), args[i]));
            }
            IRemotePlatform remote = Objects.requireNonNull(remotePlatform, "the engine set no remote platform");
            String result = remote.invoke(reference, method.getName(), texts);
            if (method.getReturnType() == void.class || result == null) {
                return null;
            }
            return converter.toValue(IType.from(method.getGenericReturnType(), type), result);
        });
    }
}
