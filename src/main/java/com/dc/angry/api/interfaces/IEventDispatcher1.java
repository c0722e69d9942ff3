package com.dc.angry.api.interfaces;

/**
 * Fires an event with data.
 */
public interface IEventDispatcher1<T> {

    void dispatch(T data);
}
