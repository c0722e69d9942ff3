package com.dc.angry.api.service.helper;

/** Invoker intercept helper (key "helper/invoker"); nothing implements or calls it. */
public interface IInvokerInterceptHelper {
}
