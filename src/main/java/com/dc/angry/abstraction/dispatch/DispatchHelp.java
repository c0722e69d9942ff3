package com.dc.angry.abstraction.dispatch;

import com.dc.angry.api.interfaces.IEventDispatcher1;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Dispatch helpers for the lifecycle events.
 */
public class DispatchHelp {

    private static final Map<Object, Set<String>> sDispatched = Collections.synchronizedMap(new WeakHashMap<>());

    /**
     * Dispatches data only the first time a name is given to this dispatcher, which the SDK makes
     * once per start, so once in the process; later calls with the same name do nothing. For
     * example, onAgreeProtocol reaches its subscribers once, whether DeviceService or
     * ProtocolService raises it first.
     */
    public static <T> void singleDispatch(String name, IEventDispatcher1<T> dispatcher, T data) {
        Set<String> names;
        synchronized (sDispatched) {
            names = sDispatched.computeIfAbsent(dispatcher, key -> ConcurrentHashMap.newKeySet());
        }
        if (names.add(name)) {
            dispatcher.dispatch(data);
        }
    }
}
