package com.dc.angry.api.interfaces;

import com.dc.angry.base.arch.action.Action0;

/**
 * An event without data; subscribe returns the action that unsubscribes.
 */
public interface IObservable0 {

    Action0 subscribe(Action0 subscriber0);
}
