package com.dc.angry.api.interfaces.log

import com.dc.angry.api.bean.service.crash.CrashRespondData
import com.dc.angry.base.task.ITask
import java.io.File
import java.util.Date

/**
 * Keeps the log files of one log type (one file a day) and sends them to the gateway.
 */
interface ILogMachine<T> {
    /** The log type, as sent and as the file names begin. */
    fun logType(): String

    /** Extra fields sent in "ext". */
    fun extArgs(): MutableMap<String, Any?>

    fun getFileName(date: Long): String
    fun deleteFile(file: File): Boolean
    fun changeLogStrategy(strategy: ILogMachineStrategy<T>)
    fun getStrategy(): ILogMachineStrategy<T>
    fun dump(data: T): ITask<Unit>
    fun isXCrashFile(file: File): Boolean
    fun limitUploadCount(): Long
    fun logFilesFromOtherPlace(): Array<File>?
    fun write(data: String)
    fun read(): MutableList<String>
    fun read(date: Date): MutableList<String>
    fun delete(): Boolean
    fun delete(date: Date): Boolean
    fun send(file: String, vararg data: Any?): ITask<CrashRespondData>
    fun send(data: String, file: String): ITask<CrashRespondData>
}
