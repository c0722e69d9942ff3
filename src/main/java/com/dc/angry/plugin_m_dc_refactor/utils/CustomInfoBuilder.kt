/*
 * Builds IBigDataMonitor.CustomInfo records that stamp a caller's tag and extra map with the
 * current time, the device's dc device id and the appKey given at construction.
 */
package com.dc.angry.plugin_m_dc_refactor.utils

import com.dc.angry.api.service.ServiceFinderProxy
import com.dc.angry.api.service.external.IDeviceService
import com.dc.angry.plugin_m_dc_refactor.api.IBigDataMonitor

class CustomInfoBuilder constructor(private val appKey: String) {

    private var deviceService: IDeviceService? = null
        get() {
            if (field == null) {
                field = ServiceFinderProxy.findService(IDeviceService::class.java)
            }
            return field
        }

    /**
     * Throws NullPointerException if the IDeviceService lookup returns null.
     */
    fun buildCustomInfo(msgTag: String, extra: Map<String, Any?>) : IBigDataMonitor.CustomInfo {
        val time: Long = System.currentTimeMillis()
        val dcdeviceid: String? = deviceService!!.getDcDeviceId()
        return IBigDataMonitor.CustomInfo(
            time = time, dcdeviceid = dcdeviceid, appid = appKey, msgTag = msgTag, extra = extra
        )
    }
}
