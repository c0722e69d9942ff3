package com.dc.angry.facade

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.dc.angry.base.global.IConfigManager

/**
 * The SDK config: one JSON object whose sections are keyed by module name ("plugin_lp_dianchu").
 */
class ConfigManager(text: String?) : IConfigManager {

    val root: JSONObject = if (text.isNullOrBlank()) JSONObject() else JSON.parseObject(text)

    /** A missing section, or "", reads as an empty object; a Void section reads as null. */
    override fun <T> read(section: String, cls: Class<T>): T? {
        if (cls == Void::class.java || cls == Void.TYPE) return null
        val part = if (section.isEmpty()) null else root.getJSONObject(section)
        return JSON.parseObject((part ?: JSONObject()).toJSONString(), cls)
    }

    companion object {
        /** The config file in the app's assets. */
        const val FILE = "angry_config.json"
    }
}
