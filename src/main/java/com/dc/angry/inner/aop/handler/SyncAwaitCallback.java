/*
 * Wraps the caller's IAwait for a call that SyncMethodHandler tracks as in flight. Subscription is
 * passed through untouched. On success or error the wrapper first removes the call's entry and
 * then forwards the outcome. The entry lives in the handler's inFlight map, in the set for the
 * invoked method, under the target object's hash code.
 */
package com.dc.angry.inner.aop.handler;

import com.dc.angry.api.aop.interfaces.IInvokeHandler;
import com.dc.angry.base.task.IAwait;
import com.dc.angry.base.task.api.IDisposable;

import java.util.HashSet;

/**
 * Passes a task's outcome on and, when it ends either way, removes the in-flight mark that
 * SyncMethodHandler set for the call.
 */
class SyncAwaitCallback implements IAwait<Object> {

    private final IAwait<Object> await;
    private final SyncMethodHandler handler;
    private final IInvokeHandler.InvokeContext context;

    SyncAwaitCallback(IAwait<Object> await, SyncMethodHandler handler, IInvokeHandler.InvokeContext context) {
        this.await = await;
        this.handler = handler;
        this.context = context;
    }

    /**
     * Holds the handler's monitor while editing, so threads that also lock the handler never see
     * the set half changed. If no set exists for the method, nothing is removed; removing an
     * absent code has no effect.
     */
    private void release() {
        synchronized (handler) {
            HashSet<Integer> set = SyncMethodHandler.inFlight.get(context.val.method);
            if (set != null) {
                set.remove(context.object.hashCode());
            }
        }
    }

    @Override
    public void onSubscribe(IDisposable disposable) {
        await.onSubscribe(disposable);
    }

    @Override
    public void onSuccess(Object o) {
        // Released before forwarding, so code run from the outcome can call the same method on the
        // same object without it still counting as in flight.
        release();
        await.onSuccess(o);
    }

    @Override
    public void onError(Throwable e) {
        // An error clears the mark just as success does, so a failed call does not leave the
        // method blocked for this object.
        release();
        await.onError(e);
    }
}
