package com.dc.angry.api.interfaces;

import com.dc.angry.base.arch.action.Action0;
import com.dc.angry.base.arch.action.Action1;

/**
 * An event with data; subscribe returns the action that unsubscribes.
 */
public interface IObservable1<T> {

    Action0 subscribe(Action1<T> subscriber1);
}
