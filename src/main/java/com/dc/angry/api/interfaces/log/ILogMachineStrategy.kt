package com.dc.angry.api.interfaces.log

import com.dc.angry.base.task.ITask

/**
 * How a log machine handles one log record (store, send, drop).
 */
interface ILogMachineStrategy<T> {
    fun handle(data: T): ITask<Unit>
}
