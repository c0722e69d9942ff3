package com.dc.angry.base.arch.manager;

import com.dc.angry.base.task.IAwait;

import java.util.concurrent.CancellationException;

/**
 * Keeps one pending await at a time. Pushing a new await fails the one still pending with
 * makeException(), so a repeated call never leaves an older caller waiting forever. Thread-safe;
 * the awaits are called outside the lock.
 */
public abstract class AbstractAwaitManager<T> implements IAwaitManager<T> {
    private IAwait<T> pending;

    @Override
    public void push(IAwait<T> await) {
        IAwait<T> replaced;
        synchronized (this) {
            replaced = pending;
            pending = await;
        }
        if (replaced != null) {
            replaced.onError(makeException());
        }
    }

    @Override
    public void withSuccess(T value) {
        IAwait<T> await = take();
        if (await != null) {
            await.onSuccess(value);
        }
    }

    @Override
    public void withError(Throwable e) {
        IAwait<T> await = take();
        if (await != null) {
            await.onError(e);
        }
    }

    @Override
    public synchronized boolean isEmpty() {
        return pending == null;
    }

    /**
     * The error given to a pending await when a newer one replaces it. A CancellationException
     * unless overridden.
     */
    public Throwable makeException() {
        return new CancellationException("replaced by a newer await");
    }

    private synchronized IAwait<T> take() {
        IAwait<T> await = pending;
        pending = null;
        return await;
    }
}
