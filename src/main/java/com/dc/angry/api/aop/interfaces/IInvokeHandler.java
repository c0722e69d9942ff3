package com.dc.angry.api.aop.interfaces;

import com.dc.angry.api.aop.ano.Aop;
import com.dc.angry.base.ex.IBusinessCodeException;

import java.lang.reflect.Method;

/**
 * A handler run by the service proxy around a method marked with @Aop.
 */
public interface IInvokeHandler {

    /** Returns true to skip the call itself; handleAfter still runs. */
    boolean handleBefore(Aop aop, InvokeContext context);

    void handleAfter(Aop aop, InvokeContext context);

    /** The call being handled: method, receiver, arguments, and its outcome. */
    class InvokeContext {
        public final MethodVal val;
        public final Object object;
        public final Object[] params;
        public Object returnValue;
        public Throwable exception;
        /** Set when the call was refused because the same call is still running. */
        public boolean syncErr;

        public InvokeContext(Method method, Object object, Object[] params) {
            this.val = new MethodVal(method);
            this.object = object;
            this.params = params;
        }
    }

    class MethodVal {
        public final Method method;

        MethodVal(Method method) {
            this.method = method;
        }
    }

    /** The error a refused re-entrant call ends with. */
    class SyncMethodException extends RuntimeException implements IBusinessCodeException {
        private final int code;

        public SyncMethodException(int code, String message) {
            super(message);
            this.code = code;
        }

        @Override
        public Integer getCode() {
            return code;
        }

        @Override
        public String getUserMessage() {
            return getMessage();
        }
    }
}
