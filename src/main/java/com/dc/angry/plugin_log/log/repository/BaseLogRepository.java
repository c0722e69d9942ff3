package com.dc.angry.plugin_log.log.repository;

import com.dc.angry.base.arch.action.Action0;
import com.dc.angry.base.arch.tuple.Tuple2;
import com.dc.angry.base.task.ITask;
import com.dc.angry.base.task.Tasker;
import com.dc.angry.plugin_log.api.IRepository;

import java.util.List;

/**
 * The start of a repository's chains: both give null at once, and the subclass maps on from
 * there.
 */
public abstract class BaseLogRepository<T> implements IRepository<T> {

    @Override
    public ITask<Tuple2<List<T>, Action0>> get() {
        return Tasker.success(null);
    }

    @Override
    public ITask<Void> put(T data) {
        return Tasker.success(null);
    }
}
