package com.dc.angry.plugin_log.api

import com.dc.angry.base.task.ITask

/**
 * Sends a batch of one logger's records to the backend.
 */
interface IUploader<T> {

    /**
     * Gives true when the backend took the batch. A forced send has no stored copy behind it, so a
     * refusal fails the task instead.
     */
    fun upload(msgTag: String, data: List<T>, force: Boolean = false): ITask<Boolean>
}
