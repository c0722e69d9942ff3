package com.dc.angry.api.interfaces;

/**
 * Fires an event without data.
 */
public interface IEventDispatcher0 {

    void dispatch();
}
