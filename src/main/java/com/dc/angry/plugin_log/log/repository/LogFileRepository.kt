/*
 * Caches log entries of type T as JSON lines in per-tag files under the "Log" cache directory and
 * hands them back one file at a time. put runs writeEntry on ThreadHelper, which names the active
 * file by tag and day. When appending would pass MAX_FILE_SIZE, writeEntry renames that file to a
 * random-suffixed .cache archive and trims old archives. get runs deleteExpired and then
 * readNewestBatch on the same handler, returning the newest file's records with an Action0 that
 * deletes that file. Both paths select files by a name prefix equal to tag.
 */
package com.dc.angry.plugin_log.log.repository

import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.dc.angry.base.arch.action.Action0
import com.dc.angry.base.arch.tuple.Tuple2
import com.dc.angry.base.task.ITask
import com.dc.angry.base.task.Tasker
import com.dc.angry.plugin_log.extension.withThreadHandler
import com.dc.angry.plugin_log.helper.ThreadHelper
import com.dc.angry.utils.common.CachePathUtils
import com.dc.angry.utils.common.DateUtil
import com.dc.angry.utils.common.DeviceUtil
import com.dc.angry.utils.common.FileIOUtils
import com.dc.angry.utils.log.Agl
import com.dc.ee.mtaihang.TaiHangLog
import java.io.File
import java.util.Date

/**
 * <p/>
 * Univ: 仓库-使用文件缓存来处理日志数据
 * Detail: 日志按标签与日期写入缓存文件，超过大小上限的文件会被改名归档
 */
class LogFileRepository<T>(private val tag: String, private val dataClass: Class<T>) : BaseLogRepository<T>() {

    companion object {

        /**
         * 2 MiB, that is 2,097,152 bytes; writes archive at this size and reads use 1.5 times it
         * as a threshold.
         */
        private const val MAX_FILE_SIZE: Long = 2 * 1024 * 1024

        /**
         * 30 days in milliseconds: 30 × 24 × 60 × 60 × 1000 = 2,592,000,000.
         */
        private const val MAX_FILE_AGE_MS: Long = 30L * 24 * 60 * 60 * 1000

        private const val CACHE_SUFFIX: String = ".cache"

        /**
         * Number of .cache archives per tag that trimOldFiles keeps.
         */
        private const val MAX_FILE_COUNT: Int = 5
    }

    private val logger = TaiHangLog.getInstance()

    //----------------------------------------------------------- Override Methods

    override fun get(): ITask<Tuple2<List<T>?, Action0>?> {
        // deleteExpired returns Unit, which is exactly what readNewestBatch takes, so expired
        // files are removed before the newest file is chosen.
        return Tasker.from(super.get())
            .withThreadHandler(ThreadHelper)
            .map(::deleteExpired)
            .map(::readNewestBatch)
            .toTask()
    }

    override fun put(data: T): ITask<Void?> {
        return Tasker.from(super.put(data))
            .withThreadHandler(ThreadHelper)
            .map { placeHolder: Void? -> writeEntry(data, placeHolder) }
            .toTask()
    }

    //----------------------------------------------------------- Utils Methods

    private fun deleteExpired(placeHolder: Tuple2<List<T>?, Action0>?) {
        // 获取所有缓存文件
        val cacheFiles = File(CachePathUtils.getCacheDirPath("Log", true)).listFiles { _: File, name: String ->
            if (!name.startsWith(tag)) return@listFiles false
            return@listFiles true
        }
        // 找到过期的文件
        cacheFiles?.forEach { cacheFile ->
            // 删除过期的文件
            if (System.currentTimeMillis() - cacheFile.lastModified() > MAX_FILE_AGE_MS) {
                Agl.d("Results of deleting file \"${cacheFile.name}\" : ${deleteFile(cacheFile)}")
            }
        }
    }

    /**
     * Returns null when no file matches, when the newest entry is missing or a directory, or when
     * any step throws, since runCatching turns errors such as an unparsable line into null.
     */
    private fun readNewestBatch(placeHolder: Unit): Tuple2<List<T>?, Action0>? {
        // 获取所有缓存文件
        val cacheFiles = File(CachePathUtils.getCacheDirPath("Log", true)).listFiles { _: File, name: String ->
            if (!name.startsWith(tag)) return@listFiles false
            return@listFiles true
        }

        // 查找最近修改的缓存
        val newestCacheFile: File? = if (cacheFiles.isNullOrEmpty()) null
        else cacheFiles.asSequence().maxBy { it.lastModified() }

        if (newestCacheFile == null || !newestCacheFile.exists() || newestCacheFile.isDirectory)
            return null

        return runCatching {
            // The threshold is 3,145,728 bytes; a 3.5 MB file counts as too big, so only its first
            // 100 lines are read.
            val isFileTooBig = newestCacheFile.length() > (MAX_FILE_SIZE * 1.5)

            val textList = FileIOUtils.readFile2List(newestCacheFile, 0, if (isFileTooBig) 100 else Int.MAX_VALUE)

            if (isFileTooBig) {
                var actualSize = 0
                textList.forEach {
                    if (!TextUtils.isEmpty(it)) {
                        actualSize += it.toByteArray(Charsets.UTF_8).size
                    }
                }

                // If those 100 lines hold more than 2 MiB of UTF-8, the file is deleted and
                // nothing is returned; otherwise only the 100 lines are parsed, and the rest goes
                // when the caller runs the delete action.
                if (actualSize > MAX_FILE_SIZE) {
                    deleteFile(newestCacheFile)
                    return null
                }
            }

            val cacheList = mutableListOf<T>()
            textList.forEach {
                cacheList.add(JSON.parseObject<T>(it, dataClass))
            }

            // The caller runs this Action0 after handling the batch; deleting the file lets the
            // next get pick the next newest one.
            Tuple2<List<T>?, Action0>(cacheList, Action0 { deleteFile(newestCacheFile) })
        }.getOrNull()
    }

    private fun writeEntry(entry: T, placeHolder: Void?): Void? {
        // Locks on this repository so that the size check, rename and write of concurrent puts do
        // not interleave.
        synchronized(this) {
            val cacheStr = JSON.toJSONString(entry)
            // Initializes the native logger on first use with a 256 KiB size argument; if init
            // returns non-zero, the entry is dropped.
            if (!logger.isInitNativeLibOk() && logger.init(
                    CachePathUtils.getCacheDirPath("Log", true),
                    CachePathUtils.getCacheDirPath(CachePathUtils.DC_LOG_CACHE_ROOT, true),
                    256 * 1024L
                ) != 0
            ) {
                return placeHolder
            }
            val cacheFolder = CachePathUtils.getCacheDirPath("Log", true)
            // One active file per tag per day, named tag, a dash, then the date as yyyy_MM_dd.
            val fileName = "$tag-${DateUtil.date(Date(), "yyyy_MM_dd")}"

            val cacheFile = File(cacheFolder, fileName)
            if (cacheFile.exists()) {
                val parentFile = cacheFile.parentFile
                val fileSize = cacheFile.length()
                val curDataSize = cacheStr.toByteArray(Charsets.UTF_8).size
                // 如果大于2M那么就需要将其封装成新的文件了
                if (fileSize + curDataSize > MAX_FILE_SIZE) {
                    // Flushing first pushes buffered entries out before the file is renamed.
                    logger.flush()
                    cacheFile.renameTo(File(parentFile, toCacheFileName(cacheFile.name)))
                    // 判断文件数量
                    if (parentFile != null && parentFile.exists()) {
                        trimOldFiles(tag, parentFile)
                    }
                }
            }
            // One JSON string plus a newline per entry, matching the line-per-record parsing in
            // readNewestBatch.
            logger.write(tag, String.format("%s\n", cacheStr))
        }
        return placeHolder
    }

    /**
     * Returns false for null, missing or directory files, and when delete throws.
     */
    private fun deleteFile(file: File?): Boolean =
        file?.run {
            if (exists() && !isDirectory) {
                try {
                    delete()
                } catch (th: Throwable) {
                    th.printStackTrace()
                    false
                }
            } else false
        } ?: false

    private fun toCacheFileName(rawFileName: String): String {
        // An archive name is kept unchanged, so converting it again does not stack suffixes.
        if (rawFileName.endsWith(CACHE_SUFFIX)) return rawFileName
        // Name X becomes X-<random id>.cache; the random id keeps several archives from the same
        // day apart.
        return "$rawFileName-${DeviceUtil.getRandomId()}$CACHE_SUFFIX"
    }

    private fun trimOldFiles(msgTag: String, logFileParent: File) {
        val childFiles = logFileParent.listFiles { _, name ->
            if (name.startsWith(msgTag) && name.endsWith(CACHE_SUFFIX)) {
                return@listFiles true
            }
            return@listFiles false
        }

        // Fewer than five archives need no trimming; with exactly five, discardCount is 0.
        if (childFiles == null || childFiles.size < MAX_FILE_COUNT) {
            return
        }

        // The oldest archives beyond the newest MAX_FILE_COUNT are deleted.
        val discardCount = childFiles.size - MAX_FILE_COUNT
        // Sorting by last change puts the oldest first; with 7 archives, the 2 oldest are deleted
        // and 5 remain.
        childFiles.sortedBy { it.lastModified() }.take(discardCount).forEach { disFile ->
            deleteFile(disFile)
        }
    }
}
