package com.dc.angry.plugin_log.api;

import com.dc.angry.base.arch.action.Action0;
import com.dc.angry.base.arch.tuple.Tuple2;
import com.dc.angry.base.task.ITask;

import java.util.List;

/**
 * A logger's store. Kept in Java so that the Kotlin repositories may declare the batch and its
 * parts nullable or not.
 */
public interface IRepository<T> {

    /**
     * The next batch and the action that removes it from the store once it is sent; null when the
     * store is empty.
     */
    ITask<Tuple2<List<T>, Action0>> get();

    /** Stores one record. */
    ITask<Void> put(T data);
}
