package com.dc.angry.plugin_m_dc_refactor.utils

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.dc.angry.plugin_m_dc_refactor.api.IBigDataMonitor
import com.dc.angry.utils.common.SPUtils

/**
 * The app-open report's record and first-open flag.
 */
class ClientOpenHelper {

    /** The big-data record of an app open: msg tag "client_open", the info as its extra. */
    fun convert(info: IBigDataMonitor.ClientOpenInfo): IBigDataMonitor.CustomInfo {
        return IBigDataMonitor.CustomInfo(
            time = info.time,
            dcdeviceid = info.dcDeviceId,
            appid = info.appid,
            msgTag = "client_open",
            extra = JSON.toJSON(info) as JSONObject
        )
    }

    /** True until the first app-open report has counted itself in "open_times". */
    fun isFirstOpen(): Boolean = SPUtils.getInstance().getInt("open_times", 1) <= 1
}
