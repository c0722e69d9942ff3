package com.dc.angry.api.service;

/**
 * The load, start and unload steps of a service; T is the type of its config section.
 */
public interface IServiceLifecycle<T> {

    void onServiceLoad(T config);

    void onServiceStart();

    void onServiceUnload();
}
