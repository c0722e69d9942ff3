package com.dc.angry.api.gateway;

/**
 * Gives remote API interfaces (@ServicePath) whose calls go through one gateway service.
 */
public interface IBackendService {
    <T> T getService(Class<T> tClass);
}
