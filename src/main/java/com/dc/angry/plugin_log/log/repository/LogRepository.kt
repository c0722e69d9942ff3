/*
 * Stores log objects as JSON rows in a per-tag LogDatabase and serves them back to the upload
 * loop. get() first removes expired rows, then reads every remaining row, parses each one into
 * elementClass, and returns the list with an action that marks those rows deleted. put()
 * serializes one object with the current time. Both calls move their database work onto
 * ThreadHelper's thread handler.
 */
package com.dc.angry.plugin_log.log.repository

import android.content.Context
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.serializer.SerializerFeature
import com.dc.angry.base.arch.action.Action0
import com.dc.angry.base.arch.tuple.Tuple2
import com.dc.angry.base.task.ITask
import com.dc.angry.base.task.Tasker
import com.dc.angry.plugin_log.db.ILogDao
import com.dc.angry.plugin_log.db.LogDatabase
import com.dc.angry.plugin_log.extension.withThreadHandler
import com.dc.angry.plugin_log.helper.ThreadHelper
import com.dc.angry.utils.log.Agl

class LogRepository<T>(msgTag: String, context: Context, private val elementClass: Class<T>) : BaseLogRepository<T>() {
    /**
     * Each msgTag gets its own database, so each logger's rows stay separate.
     */
    private val database = LogDatabase.getInstance(context, msgTag)

    override fun get(): ITask<Tuple2<List<T>, Action0>> {
        // Cleans expired rows before reading, so they are never uploaded. The clean count is used
        // only for the debug log.
        return Tasker.from(super.get())
            .withThreadHandler(ThreadHelper)
            .map(this::cleanExpired)
            .map(this::readElements)
            .toTask()
    }

    override fun put(data: T): ITask<Void> {
        return Tasker.from(super.put(data))
            .withThreadHandler(ThreadHelper)
            .map {
                insertElement(this, data, it)
            }
            .toTask()
    }

    @Suppress("UNUSED_PARAMETER")
    private fun cleanExpired(tuple: Tuple2<List<T>, Action0>?): Int {
        return database.eventLogDao.clean()
    }

    private fun readElements(v: Int): Tuple2<List<T>, Action0>? {

        Agl.d("The number of event log deletions is: $v")

        val elements = database.eventLogDao.getElements()!!
        // Null tells the sender there is no batch, which ends its loop.
        if (elements.isEmpty()) {
            return null
        }

        // One row that fails to parse makes the whole batch null. The sender then stops, and no
        // rows are deleted.
        return try {
            val result = ArrayList<T>(elements.size)
            for (i in elements.indices) {
                val element = JSON.parseObject(
                    elements[i].content, elementClass
                )
                result.add(element)
            }
            // Deletion waits until the sender calls this action after a successful upload.
            val action = Action0 { deleteElements(this, elements) }
            Tuple2(result, action)
        } catch (e: Throwable) {
            e.printStackTrace()
            null
        }
    }

    private fun deleteElements(rp: LogRepository<*>, elements: Array<ILogDao.Element>) {
        try {
            val database = rp.database
            // Marks rows deleted by id. Errors are printed and swallowed, so undeleted rows may be
            // uploaded again.
            database.eventLogDao.deleteElementsLogical(elements.map { it.id })
        } catch (e: Throwable) {
            e.printStackTrace()
        }

    }

    companion object {

        private fun <T> insertElement(rp: LogRepository<T>, data: Any?, v: Void?): Void? {
            // The class-level lock serializes inserts across all instances, whatever their
            // database.
            synchronized(LogRepository::class.java) {
                val database = rp.database
                database.eventLogDao.insert(
                    ILogDao.Element(
                        JSON.toJSONString(data, SerializerFeature.DisableCircularReferenceDetect), System.currentTimeMillis()
                    )
                )
            }
            // Passes the Void from super.put through, so put() still yields ITask<Void>.
            return v
        }

    }

}
