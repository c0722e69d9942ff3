/*
 * Sends gateway requests as asynchronous HTTPS POSTs through one configured OkHttpClient.
 * request() first marks a request as a heartbeat or not and may add an encryption header. Inside a
 * Tasker.just it then builds the URL, headers and body. hookMap enqueues the call and passes the
 * OkHttp callback result to await as either a GatewayRespondInfo or an error. The companion keeps
 * one transmitter per ProtocolType, so the timeouts given on the first call for a protocol stay
 * fixed for later calls.
 */
package com.dc.angry.abstraction.gateway.transmitter.okhttp

import android.text.TextUtils
import com.alibaba.fastjson.JSONObject
import com.dc.angry.abstraction.compat.RemoteCompatUtil
import com.dc.angry.abstraction.gateway.bean.ProtocolType
import com.dc.angry.api.gateway.IBaseGatewayService
import com.dc.angry.base.task.ITask
import com.dc.angry.base.task.Tasker
import com.dc.angry.plugin_libs_ksc.interceptor.KSInterceptor
import com.dc.angry.plugin_libs_ksc.interceptor.KSLogInterceptor
import com.dc.angry.plugin_libs_ksc.interceptor.KSLogLevel
import com.dc.angry.plugin_libs_ksc.interceptor.KSRequestTag
import com.dc.angry.utils.log.Agl
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * OKHttp实现
 *
 */
internal class OkHttpClientTransmitter constructor(connectTimeout:Int, requestTimeout:Int) : IOkHttpClientTransmitter {

    /**
     * Timeouts are in milliseconds, and callTimeout bounds the whole call including retries.
     * Interceptors run in the order they are added: logging, thread name, compression, then
     * KSInterceptor.
     */
    private var mOkHttpClient: OkHttpClient =  OkHttpClient.Builder()
        .connectTimeout(connectTimeout.toLong(), TimeUnit.MILLISECONDS)
        .callTimeout(requestTimeout.toLong(), TimeUnit.MILLISECONDS)
        .readTimeout(requestTimeout.toLong(), TimeUnit.MILLISECONDS)
        .writeTimeout(requestTimeout.toLong(), TimeUnit.MILLISECONDS)
        .apply {
            addInterceptor(KSLogInterceptor().apply {
                // Full request and response logging is on only in debug mode.
                logLevel = if (Agl.isDebugMode()) {
                    KSLogLevel.FULL
                }
                else {
                    KSLogLevel.NONE
                }
            })
            addInterceptor(ThreadNameInterceptor())
            addInterceptor(CompressInterceptor())
            addInterceptor(KSInterceptor())
            retryOnConnectionFailure(true)
        }
        .build()


    override fun request(
            url: String,
            port: String,
            requestInfo: IBaseGatewayService.GatewayRequestInfo
    ): ITask<IBaseGatewayService.GatewayRespondInfo> {
        //区分心跳请求
        val isHeartbeatRequest = "healthcheck" == requestInfo.servicePath
                || "ping" == requestInfo.httpPath
        val requestTag = KSRequestTag(isHeartbeatRequest, requestInfo.isTraefikAndHttpRequest)

        //如果当前不是 心跳请求, 那么就做加密设置
        if (!requestTag.isHeartbeat && RemoteCompatUtil.mustProtectNetwork()) {
            // This changes the caller's header map, so a reused requestInfo keeps the header.
            requestInfo.header["Gw-Encrypt-Type"] = "chacha20"
        }

        return Tasker.just {
            //拼接请求地址
            val urlBuilder = StringBuilder()
            if (!url.startsWith("https://")) {
                urlBuilder.append("https://")
            }
            urlBuilder.append(url)
            if (!TextUtils.isEmpty(port)) {
                urlBuilder.append(":").append(port)
            }
            if (!requestInfo.isTraefikAndHttpRequest) {
                if (!TextUtils.isEmpty(requestInfo.servicePath)) {
                    if (!requestInfo.servicePath.startsWith("/")) {
                        urlBuilder.append("/")
                    }
                    urlBuilder.append(requestInfo.servicePath)
                }
            }

            //子目录
            if (!TextUtils.isEmpty(requestInfo.httpPath)) {
                if (!requestInfo.httpPath.startsWith("/")) {
                    urlBuilder.append("/")
                }
                urlBuilder.append(requestInfo.httpPath)
            }
            Request.Builder()
                .tag(KSRequestTag::class.java, requestTag)
                .url(urlBuilder.toString())
                .apply {
                    requestInfo.header
                        .forEach {
                            val key = it.key
                            val value = it.value
                            //如果值是空, 不塞入鸟
                            if (value.isNullOrEmpty()) {
                                return@forEach
                            }
                            header(key, value)
                        }
                }
                .post(RequestBody.create(IOkHttpClientTransmitter.JSON_MEDIA_TYPE,
                    requestInfo.bodyByte ?: JSONObject().toJSONString().toByteArray()))
                .build()
        }.hookMap { request, await ->
            mOkHttpClient.newCall(request)
                .enqueue(object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        // Transport failures, including timeouts, end the task with the
                        // IOException.
                        Agl.lm("--sdk https--request failed--host--${url}--port--${port}--heartbeat--${requestTag.isHeartbeat}")
                        await.onError(e)
                    }

                    override fun onResponse(call: Call, response: Response) {
                        // The headers and the whole body are read into memory, then the
                        // response is closed. A non-2xx status still succeeds; its Gw-Code header
                        // tells the caller what went wrong.
                        response.use {
                            val respondInfo = IBaseGatewayService.GatewayRespondInfo()
                            it.headers.forEach { (name, value) -> respondInfo.header[name] = value }
                            try {
                                respondInfo.body = it.body?.string()
                            } catch (e: IOException) {
                                await.onError(e)
                                // Returning here means onSuccess is never called after onError,
                                // and use still closes the response.
                                return
                            }
                            await.onSuccess(respondInfo)
                        }
                    }
                })
        }.toTask()
    }

    companion object {
        /**
         * okhttp通信者
         */
        private val transmitters = HashMap<ProtocolType, OkHttpClientTransmitter>()

        /**
         * Returns the cached client for the protocol if there is one. For example, a later call
         * with other timeouts gets back the first instance unchanged.
         */
        fun getOkHttpClientTransmitter(
            protocol: ProtocolType,
            connectTimeout: Int,
            requestTimeout: Int,
        ) : OkHttpClientTransmitter {
            val key = protocol

            return transmitters[key] ?: run {
                val obj = OkHttpClientTransmitter(connectTimeout, requestTimeout)
                transmitters[key] = obj
                obj
            }
        }
    }
}
