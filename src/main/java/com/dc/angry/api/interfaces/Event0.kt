/*
 * Keeps an ordered list of no-argument handlers and calls each one on dispatch, in the order they
 * subscribed.
 */
package com.dc.angry.api.interfaces

import com.dc.angry.base.arch.action.Action0

import java.util.LinkedList

class Event0 : IObservable0, IEventDispatcher0 {
    private val linkedList = LinkedList<Action0>()

    override fun dispatch() {
        // Iterate over a snapshot so subscribers may unsubscribe while being called
        linkedList.toTypedArray().forEach {
            try {
                it.call()
            } catch (ex : Exception) {
                // An exception from one handler is printed and does not stop the remaining
                // handlers from running.
                ex.printStackTrace()
            }
        }
    }

    override fun subscribe(subscriber0: Action0): Action0 {
        linkedList.add(subscriber0)
        // The returned action removes the first equal entry; subscribing the same action twice
        // adds it twice, so each removal undoes one.
        return Action0 { linkedList.remove(subscriber0) }
    }
}
