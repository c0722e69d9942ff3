package com.dc.angry.cross.hook;

/**
 * Runs before and after each engine call. The after-hook sees the result or the exception, which
 * is rethrown after it.
 */
public interface IInvokerInterceptHelper {

    void handleInfoBeforeInvoke(IInvokeHandler.InvokeContext context);

    void handleInfoAfterInvoke(IInvokeHandler.InvokeContext context);
}
