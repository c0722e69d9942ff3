/*
 * Serves as the base for per-type log handlers. It builds daily file names from logType() and a
 * date, then reads and deletes those files in the log and crash-log cache directories. dump is
 * handed to a lazily created strategy. Uploads compress and Base64-encode the log text, attach
 * device, app and extArgs() fields, wait five seconds, and post to the gateway's "sdkerr" path.
 * The gateway service, compression handler and package info are looked up once and kept in fields.
 */
package com.dc.angry.abstraction.abs.log

import android.content.pm.PackageInfo
import android.os.Build
import android.util.Base64

import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.dc.angry.api.bean.log.AbsLogInfo
import com.dc.angry.api.bean.service.crash.CrashRespondData
import com.dc.angry.api.gateway.IBaseGatewayService
import com.dc.angry.api.interfaces.ICompressHandler
import com.dc.angry.api.interfaces.log.ILogMachine
import com.dc.angry.api.interfaces.log.ILogMachineStrategy
import com.dc.angry.api.service.ServiceFinderProxy
import com.dc.angry.api.service.internal.IBackendLogService
import com.dc.angry.api.service.internal.IGatewayInnerService
import com.dc.angry.base.task.ITask
import com.dc.angry.base.task.Tasker
import com.dc.angry.utils.common.AppUtils
import com.dc.angry.utils.common.CachePathUtils
import com.dc.angry.utils.common.DateUtil
import com.dc.angry.utils.common.DeviceUtil
import com.dc.angry.utils.common.FileIOUtils
import com.dc.angry.utils.common.Utils
import com.dc.angry.utils.time.SingleThread

import java.io.File
import java.util.ArrayList
import java.util.Date

abstract class AbsLogMachine<T : AbsLogInfo> : ILogMachine<T> {

    /**
     * isXCrashFile matches any file whose name contains this text anywhere, not only as a prefix.
     */
    private val X_CRASH_PREFIX = "tombstone"

    /**
     * Filled on the first send that reaches it and reused afterwards.
     */
    private var mPkgInfo: PackageInfo? = null
    private var mGatewayService: IGatewayInnerService? = null
    private var compressHandler: ICompressHandler? = null
    private var mBackendLogService: IBackendLogService? = null
    private var logStrategy: ILogMachineStrategy<T>? = null

    /**
     * A logType of "crash" gives names of the form "crash-yyyy_MM_dd" for the day of the given
     * timestamp, so there is one file per type per day.
     */
    override fun getFileName(date: Long): String {
        return "${logType()}-${DateUtil.date(date, "yyyy_MM_dd")}"
    }

    override fun deleteFile(file: File): Boolean {
        return file.delete()
    }

    override fun changeLogStrategy(strategy: ILogMachineStrategy<T>) {
        this.logStrategy = strategy
    }

    override fun delete() = delete(Date())

    override fun dump(data: T): ITask<Unit> = getStrategy().handle(data)

    /**
     * 得根据具体的日志类型
     * 有不同的处理方式
     */
    abstract fun initStrategy(): ILogMachineStrategy<T>

    override fun isXCrashFile(file: File) = file.name.contains(X_CRASH_PREFIX)

    /**
     * The default places no practical cap; subclasses may override it.
     */
    override fun limitUploadCount(): Long {
        return Long.MAX_VALUE
    }

    override fun logFilesFromOtherPlace(): Array<File>? = null

    override fun read() = read(Date())

    /**
     * The extra values are joined into one JSON array string and sent as the data under the given
     * file name; the other overload takes data first and file second.
     */
    override fun send(file: String, vararg data: Any?): ITask<CrashRespondData> =
        send(JSONArray().apply { data.forEach { add(it) } }.toJSONString(), file)

    override fun write(data: String) {
        // no op
    }

    override fun getStrategy(): ILogMachineStrategy<T> {
        // initStrategy runs only while no strategy is set. Its result, or one set through
        // changeLogStrategy, is reused, and any exception it throws reaches the caller.
        return if (this.logStrategy == null) kotlin.runCatching {
            initStrategy()
        }.getOrThrow().also {
            logStrategy = it
        } else this.logStrategy!!
    }

    override fun delete(date: Date): Boolean {
        val fileName = getFileName(date.time)
        // 日志
        var file = File(CachePathUtils.getLogDirPath(), fileName)
        // The crash log directory is only checked when the log directory has no file of that name.
        if (!file.exists()) {
            // crash log
            file = File(CachePathUtils.getCrashLogDirPath(), fileName)
        }
        if (file.exists()) {
            return file.delete()
        } else {
            return false
        }
    }

    override fun read(date: Date): MutableList<String> {
        val fileName = getFileName(date.time)
        // Unlike delete, only the log directory is read, and a missing file gives an empty list.
        val file = File(CachePathUtils.getLogDirPath(), fileName)
        if (file.exists()) {
            return FileIOUtils.readFile2List(file)
        }
        return ArrayList()
    }

    override fun send(data: String, file: String): ITask<CrashRespondData> = Tasker.just {
        // The true flag makes fastjson keep insertion order, so fields serialise in the order they
        // are added.
        val params = JSONObject(true)
        params["act_id"] = "1403"
        params["log_type"] = logType()
        params["device_id"] = DeviceUtil.getDeviceId()
        params["device_type"] = Build.MODEL
        params["device_os"] = "Android"
        params["os_version_code"] = Build.VERSION.SDK_INT
        params["os_version_name"] = Build.VERSION.RELEASE
        params["stack_info"] = compressData(data)
        // Package info errors are only printed, so the request still goes out without the app
        // fields.
        try {
            val pkgName = Utils.getApp().packageName
            if (mPkgInfo == null) {
                mPkgInfo = AppUtils.getPackageInfo(pkgName)
            }
            params["app_pkg_name"] = pkgName
            params["app_version_code"] = mPkgInfo?.versionCode
            params["app_version_name"] = mPkgInfo?.versionName
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val ext: MutableMap<String, Any?> = extArgs()
        ext["send_time"] = DateUtil.date("yyyy-MM-dd'T'HH:mm:ssZ")
        ext["file_date"] = file
        ext["sdk_version"] = "3.2.11-rc.60"
        params["ext"] = ext

        IBaseGatewayService.GatewayRequestInfo().apply {
            setBody(params.toJSONString())
            servicePath = "sdkerr"
        }
    }
        .hookMap { info, await ->
            SingleThread.asyncWait(5 * 1000) {
                await.onSuccess(info)
            }
        }
        .taskMap {
            // The gateway response is converted to CrashRespondData, and only item2 of the result
            // is passed on.
            gatewayService().distributeWithConvert(it!!, CrashRespondData::class.java)
        }.map { it.item2 }.toTask()

    /**
     * 压缩日志数据
     */
    private fun compressData(data: String): String {
        // The text is UTF-8 encoded, compressed by the handler registered as "GZIP", then Base64
        // encoded with DEFAULT flags, which wrap lines every 76 characters.
        return Base64.encode(getCompressHandler().compress(data.encodeToByteArray()), Base64.DEFAULT)
            .toString(Charsets.UTF_8)
    }

    /**
     * 获得网关服务
     */
    private fun gatewayService(): IGatewayInnerService {
        if (this.mGatewayService == null) {
            this.mGatewayService = ServiceFinderProxy.findService(IGatewayInnerService::class.java)
        }
        // checkNotNull throws IllegalStateException if the lookup returned null; the lookup is
        // repeated on the next call.
        return checkNotNull(this.mGatewayService)
    }

    /**
     * 获得压缩handler
     */
    private fun getCompressHandler(): ICompressHandler {
        if (this.compressHandler == null) {
            this.compressHandler = ServiceFinderProxy.findService("net", ICompressHandler::class.java, "GZIP")
        }
        return checkNotNull(this.compressHandler)
    }

    /**
     * 获得log后端服务类
     */
    private fun getBackendLogService(): IBackendLogService? {
        if (this.mBackendLogService == null) {
            this.mBackendLogService = ServiceFinderProxy.findService(IBackendLogService::class.java)
        }
        return this.mBackendLogService
    }
}
