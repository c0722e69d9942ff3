package com.dc.angry.base.arch.manager;

import com.dc.angry.base.task.IAwait;

/**
 * Holds the await of a pending call until some callback settles it. Each pushed await is settled
 * at most once; results that arrive while nothing is pending are dropped.
 */
public interface IAwaitManager<T> {
    void push(IAwait<T> await);

    /** Settles the pending await, if any, with value and empties the manager. */
    void withSuccess(T value);

    /** Settles the pending await, if any, with e and empties the manager. */
    void withError(Throwable e);

    /** True when no await is waiting for a result. */
    boolean isEmpty();
}
