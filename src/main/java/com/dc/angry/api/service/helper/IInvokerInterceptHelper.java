package com.dc.angry.api.service.helper;

/**
 * Invoker intercept helper (key "helper/invoker"): the engine bridge runs it around each engine
 * call.
 */
public interface IInvokerInterceptHelper extends com.dc.angry.cross.hook.IInvokerInterceptHelper {
}
