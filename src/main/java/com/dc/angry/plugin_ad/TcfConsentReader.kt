/*
 * Reads IAB TCF values that a consent platform stores in the default SharedPreferences and answers
 * yes/no questions about them. The purpose and vendor strings are sequences of '0' and '1'
 * characters in which position n, counting from 1, stands for item n. isPurposeAllowed checks one
 * position, and the list helpers require every listed position to pass. Missing keys read as empty
 * strings, so every consent check then returns false.
 */
package com.dc.angry.plugin_ad

import android.content.Context
import android.preference.PreferenceManager

object TcfConsentReader {

    /**
     * 是否受 GDPR 约束
     */
    fun getGdprApplies(context: Context): Int? {
        val sp = PreferenceManager.getDefaultSharedPreferences(context)
        // -1 is the default for a missing key and maps to null, keeping an absent value apart from
        // 0.
        val value = sp.getInt("IABTCF_gdprApplies", -1)
        return if (value == -1) null else value  // 1=受约束, 0=不受约束, null=未定义
    }

    /**
     * 获取完整的 TCF v2.x 同意字符串
     */
    fun getConsentString(context: Context): String {
        val sp = PreferenceManager.getDefaultSharedPreferences(context)
        return sp.getString("IABTCF_TCString", "") ?: ""
    }

    /**
     * 检查广告相关目的是否已同意
     */
    fun hasAdPurposeConsents(context: Context): Boolean {
        val sp = PreferenceManager.getDefaultSharedPreferences(context)
        val purposeConsents = sp.getString("IABTCF_PurposeConsents", "") ?: ""
        val purposes = listOf(2, 3, 4, 5, 9)
        return arePurposesConsented(purposes, purposeConsents)
    }

    /**
     * 广告个性化同意检查
     */
    fun hasAdsPersonalizationConsents(context: Context): Boolean {
        val sp = PreferenceManager.getDefaultSharedPreferences(context)
        val purposeConsents = sp.getString("IABTCF_PurposeConsents", "") ?: ""
        val purposes = listOf(1, 7, 8)
        return arePurposesConsented(purposes, purposeConsents)
    }

    /**
     * 检查指定供应商（Bit 位置 755）是否同意
     */
    fun hasVendorConsent(context: Context): Boolean {
        val pos = 755
        val sp = PreferenceManager.getDefaultSharedPreferences(context)
        val vendorConsents = sp.getString("IABTCF_VendorConsents", "") ?: ""
        // Checks position 755, so a vendor string shorter than 755 characters gives false.
        return isPurposeAllowed(pos,vendorConsents)
    }

    /**
     * 检查所有必需的 TCF 同意
     */
    fun hasAllRequiredConsents(context: Context): Boolean {
        val sp = PreferenceManager.getDefaultSharedPreferences(context)
        val purposeConsents = sp.getString("IABTCF_PurposeConsents", "") ?: ""
        val purposeLegitimateInterests = sp.getString("IABTCF_PurposeLegitimateInterests", "") ?: ""
        // Purposes 1, 3 and 4 need explicit consent. Purposes 2, 7, 9 and 10 pass with either
        // consent or legitimate interest at their position.
        return arePurposesConsented(listOf(1, 3, 4), purposeConsents) && arePurposesAllowed(
            listOf(2, 7, 9, 10),
            purposeConsents,
            purposeLegitimateInterests,
        )
    }

    private fun isPurposeAllowed(index: Int, consentString: String): Boolean {
        // Positions are 1-based. With "1101", purpose 2 is '1' and gives true, purpose 3 is '0'
        // and gives false, and purpose 5 is past the end and gives false.
        if (index in 1..consentString.length) {
            return consentString[index - 1] == '1'
        }

        return false
    }

    private fun arePurposesConsented(indexes: List<Int>, consentString: String): Boolean {
        indexes.forEach {
            if (!isPurposeAllowed(it, consentString)) return false
        }
        return true
    }

    private fun arePurposesAllowed(
        indexes: List<Int>,
        purposeConsents: String,
        purposeLegitimateInterests: String,
    ): Boolean {
        indexes.forEach {
            // A purpose fails only when both strings lack a '1' at its position.
            if (!isPurposeAllowed(it, purposeConsents) && !isPurposeAllowed(it, purposeLegitimateInterests)) {
                return false
            }
        }
        return true
    }
}
