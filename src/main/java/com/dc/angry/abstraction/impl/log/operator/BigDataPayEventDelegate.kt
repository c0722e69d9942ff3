package com.dc.angry.abstraction.impl.log.operator

/**
 * The big-data payload of the pay in progress. While it is set, PackageService.getEventPayload
 * returns it instead of the SDK's own payload; the pay flow clears it when the pay ends.
 */
object BigDataPayEventDelegate {
    @Volatile
    private var mEventPayload: Map<String, Any>? = null

    @JvmStatic
    fun getEventPayload(): Map<String, Any>? = mEventPayload

    @JvmStatic
    fun clearEventPayload() {
        mEventPayload = null
    }
}
