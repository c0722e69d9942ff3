/*
 * Rewrites a download URL before each attempt NetDownloader makes.
 */
package com.dc.angry.inner.service.helper.net

interface UrlProcessor {
    /**
     * 对url加工
     */
    fun process(originPath: String): String
}
