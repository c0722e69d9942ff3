package com.dc.angry.base.task.api;

import com.dc.angry.base.arch.action.Action0;

/**
 * Given to a three-argument Tasker.hookMap step, to register what cancelling the task must undo,
 * such as an HTTP call to abort.
 */
public interface ICancelHook {
    /** onCancel runs once if the task is cancelled; at once if it already was. */
    void action(Action0 onCancel);
}
