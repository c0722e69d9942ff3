/*
 * Single-argument form of Event0: handlers are kept in subscription order and each receives the
 * same value passed to dispatch.
 */
package com.dc.angry.api.interfaces

import com.dc.angry.base.arch.action.Action0
import com.dc.angry.base.arch.action.Action1

import java.util.LinkedList

class Event1<T> : IObservable1<T>, IEventDispatcher1<T> {
    private val linkedList = LinkedList<Action1<T>>()

    override fun dispatch(data: T) {
        // Iterate over a snapshot so subscribers may unsubscribe while being called
        linkedList.toTypedArray().forEach {
            try {
                it.call(data)
            } catch (ex : Exception) {
                ex.printStackTrace()
            }
        }
    }

    override fun subscribe(subscriber1: Action1<T>): Action0 {
        // No locking guards the list; the snapshot in dispatch only covers changes made by
        // handlers during that same call.
        linkedList.add(subscriber1)
        return Action0 { linkedList.remove(subscriber1) }
    }
}
