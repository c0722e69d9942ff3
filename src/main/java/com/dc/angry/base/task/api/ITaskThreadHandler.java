package com.dc.angry.base.task.api;

import com.dc.angry.base.arch.action.Action0;

/**
 * Runs actions on the main thread or on a worker thread. Used by Tasker to switch threads.
 */
public interface ITaskThreadHandler {
    void handleInMainThread(Action0 action);

    void handleInSubThread(Action0 action);
}
