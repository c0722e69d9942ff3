package com.dc.angry.base.task.api;

/**
 * Handed to IAwait.onSubscribe. Cancelling stops the running task and drops its outcome.
 */
public interface IDisposable {
    /** Safe to call more than once and from any thread; only the first call does anything. */
    void cancel();
}
