package com.dc.angry.abstraction.gateway.transmitter.okhttp

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Names the thread after the request's path while the call runs, so thread dumps and logs show
 * which gateway call it is; the old name comes back afterwards.
 */
internal class ThreadNameInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val thread = Thread.currentThread()
        val name = thread.name
        thread.name = "gateway ${chain.request().url.encodedPath}"
        try {
            return chain.proceed(chain.request())
        } finally {
            thread.name = name
        }
    }
}
