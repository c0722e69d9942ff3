package com.dc.angry.base.task;

import com.dc.angry.base.arch.action.Action1;
import com.dc.angry.base.task.api.IDisposable;

/**
 * A piece of work that reports one result to an IAwait. Whether and when the work runs is up to
 * the task; a Tasker chain runs each time it is awaited.
 */
public interface ITask<T> {
    void await(IAwait<T> await);

    /** Runs the task and ignores its outcome. */
    default void await() {
        await(new Tasker.StubAwait<>());
    }

    /** Runs the task with one callback for each outcome. Neither may be null. */
    default void await(Action1<T> onSuccess, Action1<Throwable> onError) {
        await(new IAwait<T>() {
            @Override
            public void onSubscribe(IDisposable disposable) {
            }

            @Override
            public void onSuccess(T value) {
                onSuccess.call(value);
            }

            @Override
            public void onError(Throwable e) {
                onError.call(e);
            }
        });
    }
}
