/*
 * Reports app launch and first-visible events as "android_launch" events, but only in the process
 * whose name equals the package name. The launch time is captured when this object is first
 * initialized, so durations are measured from that moment. The process name is resolved once and
 * cached. It tries Application.getProcessName on API 28+, then reflection on ActivityThread, then
 * a pid match among running app processes. If every lookup fails, isMainProcess returns false and
 * the event is dropped.
 */
package com.dc.angry.abstraction.impl.log.operator

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.dc.angry.abstraction.impl.log.AKLogger
import com.dc.angry.utils.common.UIHandler

object LaunchEventDelegate {
    /**
     * Set on the object's first access, not at process start.
     */
    private val launchTimeMillis: Long = System.currentTimeMillis()
    /**
     * Cache for the lookup; any non-empty value, including one set from outside, skips all
     * detection.
     */
    var processName:String? = null

    data class LaunchLogInfo(var timeMillis:Long,var duration: Long)

    private fun getCurrentProcessName(context: Context): String {
        if(!TextUtils.isEmpty(processName)){
            return processName!!
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
            processName = Application.getProcessName()
        }

        if(!TextUtils.isEmpty(processName)){
            return processName!!
        }

        try {
            val activityThread = Class.forName("android.app.ActivityThread")
            val methodName = "currentProcessName"
            val getProcName = activityThread.getMethod(methodName)
            // currentProcessName is static, hence the null receiver.
            val invoke = getProcName.invoke(null)
            if(invoke is String){
                processName = invoke
            }
            if(!TextUtils.isEmpty(processName)){
                return processName!!
            }
        } catch (ignored: Exception) {
        }

        try {
            // Finds this process by its own pid among the running app processes.
            val pid = android.os.Process.myPid()
            val activityManager = context
                    .getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val processInfos = activityManager.runningAppProcesses
            if (processInfos != null) {
                for (appProcess in processInfos) {
                    if (appProcess.pid == pid) {
                        val name = appProcess.processName
                        if(name != null){
                            processName = name
                            return name
                        }
                    }
                }
            }
        } catch (ignored: Exception) {
        }

        /**
         * The empty result is not cached, so the next call repeats every lookup.
         */
        return ""
    }

    fun isMainProcess(context: Context): Boolean {
        return context.packageName.equals(getCurrentProcessName(context))
    }

    private fun logEvent(actionId: String, launchLog: LaunchLogInfo) {
        UIHandler.runOnSubThread {
            AKLogger.event("android_launch", actionId, JSONObject.parseObject(JSON.toJSONString(launchLog)))
        }
    }

    fun recordAppLaunch(context: Context){
        if(isMainProcess(context)) {
            logEvent("launch_3000", LaunchLogInfo(launchTimeMillis,0))
        }
    }

    fun recordAppVisible(context: Context){
        if(isMainProcess(context)){
            // Elapsed time since first access, e.g. captured at 1000 ms and visible at 1800 ms
            // gives 800.
            logEvent("launch_3001", LaunchLogInfo(System.currentTimeMillis(),(System.currentTimeMillis()- launchTimeMillis)))
        }
    }
}
