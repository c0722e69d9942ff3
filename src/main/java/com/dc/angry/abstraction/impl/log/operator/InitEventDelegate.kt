/*
 * Reports SDK initialization milestones as "android_init" events, each measured against the start
 * time and trace id that logInitStart stores in this object's shared state. logInitStart must run
 * first: until it does, the trace id is empty and the start time is 0, so every duration equals
 * the current epoch milliseconds. Each record is turned into a JSONObject with fastjson and handed
 * to AKLogger on a sub-thread. The finish event fires at most once, and only after a trace id
 * exists.
 */
package com.dc.angry.abstraction.impl.log.operator

import android.text.TextUtils
import android.util.Log
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.dc.angry.abstraction.impl.log.AKLogger
import com.dc.angry.base.arch.action.Action0
import com.dc.angry.base.ex.IBusinessCodeException
import com.dc.angry.utils.common.DateUtil
import com.dc.angry.utils.common.UIHandler
import java.util.Date
import kotlin.jvm.JvmStatic

object InitEventDelegate {
    private var mInitStartTime:Long = 0
    private var mInitTraceId: String = ""
    /**
     * Pending finish report; logInitFinish runs it and then clears it, so init_2004 is sent at
     * most once per process.
     */
    private var mFinishAction:Action0? = Action0 {
        val initInfo = InitLogInfo(this.mInitTraceId,System.currentTimeMillis() - mInitStartTime,System.currentTimeMillis())
        logEvent("init_2004",initInfo)
    }

    data class InitLogInfo(var traceId: String,
                           var duration:Long,
                           var timestamp:Long)

    data class ErrorInitInfo(var traceId: String,
                             var duration: Long,
                             var errorCode: Int,
                             var errMessage:String)

    private fun logEvent(actionId: String, initLog: Any) {
        /**
         * Taken on the caller's thread, so the report time reflects the call rather than when the
         * sub-thread gets to it.
         */
        val reportTimeStamp = DateUtil.getISO8601Timestamp(Date())
        UIHandler.runOnSubThread {
            // The round trip through a JSON string converts the data class into a JSONObject keyed
            // by its property names.
            AKLogger.event("android_init", actionId, JSONObject.parseObject(JSON.toJSONString(initLog)), reportTimeStamp)
        }
    }

    @JvmStatic
    fun logClientInvokeEvent(actionId:String,duration: Long,traceId: String){
        // Client events chain both ids, e.g. init trace "abc" and call trace "42" give "abc-42".
        val initInfo = InitLogInfo("$mInitTraceId-$traceId",duration,System.currentTimeMillis())
        logEvent(actionId,initInfo)
    }

    @JvmStatic
    fun logClientErrorEvent(e:Throwable,actionId:String,duration: Long,traceId: String){
        val initInfo = toErrorLogInfo(e)
        // Replaces the init trace id and elapsed time that toErrorLogInfo filled in with the
        // client call's own values.
        initInfo.traceId = "$mInitTraceId-$traceId"
        initInfo.duration = duration
        logEvent(actionId,initInfo)
    }

    @JvmStatic
    fun logInitStart(traceId: String) {
        // Shared start point for every later duration in this object.
        mInitStartTime = System.currentTimeMillis()
        mInitTraceId = traceId
        val initInfo = InitLogInfo(traceId,0,mInitStartTime)
        logEvent("init_2000",initInfo)
    }

    @JvmStatic
    fun logInitBaseEnd() {
        val initInfo = InitLogInfo(mInitTraceId,System.currentTimeMillis() - mInitStartTime,System.currentTimeMillis())
        logEvent("init_2001",initInfo)
    }

    @JvmStatic
    fun logInitSuccess() {
        val initInfo = InitLogInfo(mInitTraceId,System.currentTimeMillis() - mInitStartTime,System.currentTimeMillis())
        logEvent("init_2002",initInfo)
    }

    @JvmStatic
    fun logInitFailed(e: Throwable) {

        val initInfo = toErrorLogInfo(e)

        logEvent("init_2003",
                initInfo)
    }

    @JvmStatic
    fun toErrorLogInfo(e:Throwable) : ErrorInitInfo {
        // Exceptions without IBusinessCodeException are reported with code -1; the full stack
        // trace goes in errMessage.
        val code = if (e is IBusinessCodeException) e.code else -1
        return ErrorInitInfo(mInitTraceId, System.currentTimeMillis() - mInitStartTime, code, Log.getStackTraceString(e))
    }

    @JvmStatic
    fun logInitFinish() {
        // An empty trace id means logInitStart never ran; the action stays pending, so a later
        // call can still send it.
        if(TextUtils.isEmpty(mInitTraceId)) return
        mFinishAction?.call()
        mFinishAction = null
    }

    @JvmStatic
    fun logGameInitSuccess() {
        val initInfo = InitLogInfo(mInitTraceId,System.currentTimeMillis() - mInitStartTime,System.currentTimeMillis())
        logEvent("init_2011",initInfo)
    }

    @JvmStatic
    fun logGameInitFailed(e: Throwable) {
        val errorInfo = toErrorLogInfo(e)
        logEvent("init_2012",
                errorInfo)
    }

}
