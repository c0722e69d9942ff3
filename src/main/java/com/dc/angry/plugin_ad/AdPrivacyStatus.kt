package com.dc.angry.plugin_ad

/**
 * isAdult defaults to true, while the other fields default to null for unknown.
 */
data class AdPrivacyStatus(
    val isAdult: Boolean? = true,
    val isPersonalized: Boolean? = null,
    val ip: String? = null,            // null：IP 尚未成功获取
    val countryCode: String? = null,   // 完全未知是 null
    val provinceCode: String? = null,  // 完全未知是 null
    val reselectConsent: (() -> Unit)? = null,// 重新选择同意
)
