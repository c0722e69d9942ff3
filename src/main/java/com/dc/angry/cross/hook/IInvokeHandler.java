package com.dc.angry.cross.hook;

import java.lang.reflect.Method;

/**
 * What the hooks around an engine call see.
 */
public interface IInvokeHandler {

    /** One engine call: method, receiver, converted arguments, and its outcome. */
    class InvokeContext {
        public final Method method;
        public final Object object;
        public final Object[] params;
        public Object returnValue;
        public Throwable exception;

        public InvokeContext(Method method, Object object, Object[] params) {
            this.method = method;
            this.object = object;
            this.params = params;
        }
    }
}
