package com.dc.angry.base.task;

import com.dc.angry.base.task.api.IDisposable;

/**
 * Receives the outcome of an ITask. onSubscribe comes first, then at most one of onSuccess and
 * onError.
 */
public interface IAwait<T> {
    /** Called when the task starts; cancelling the disposable stops the task. */
    void onSubscribe(IDisposable disposable);

    void onSuccess(T value);

    void onError(Throwable e);
}
