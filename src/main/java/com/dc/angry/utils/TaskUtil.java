package com.dc.angry.utils;

import com.dc.angry.base.arch.tuple.Tuple2;
import com.dc.angry.base.task.ITask;
import com.dc.angry.base.task.Tasker;

/**
 * Helpers that join a task's result with a value already at hand.
 */
public final class TaskUtil {

    /** Runs task and gives its result as item1 with value as item2. Errors pass through. */
    public static <A, B> ITask<Tuple2<A, B>> combine(ITask<A> task, B value) {
        return Tasker.from(task).map(result -> new Tuple2<A, B>(result, value)).toTask();
    }

    /** Runs task and gives value in place of its result. Errors pass through. */
    public static <A, B> ITask<B> replace(ITask<A> task, B value) {
        return Tasker.from(task).map(ignored -> value).toTask();
    }
}
