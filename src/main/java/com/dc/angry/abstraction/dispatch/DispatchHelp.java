package com.dc.angry.abstraction.dispatch;

import com.dc.angry.api.interfaces.IEventDispatcher1;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Dispatch helpers for the lifecycle events.
 */
public class DispatchHelp {

    private static final Set<String> sDispatched = ConcurrentHashMap.newKeySet();

    /**
     * Dispatches data only the first time a name is given in this process; later calls with the
     * same name do nothing. For example, onAgreeProtocol reaches its subscribers once, whether
     * DeviceService or ProtocolService raises it first.
     */
    public static <T> void singleDispatch(String name, IEventDispatcher1<T> dispatcher, T data) {
        if (sDispatched.add(name)) {
            dispatcher.dispatch(data);
        }
    }
}
