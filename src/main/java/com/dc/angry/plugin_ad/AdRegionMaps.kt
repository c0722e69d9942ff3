/*
 * Lists region codes as maps to true for lookup: GDPR-covered country codes, the US, and selected
 * US states as country-subdivision codes, plus an empty map. It also adds a power-of-three test
 * for Int.
 */
package com.dc.angry.plugin_ad

import kotlin.math.log10

val gdprCountries = mapOf(
    "AT" to true, "BE" to true, "BG" to true, "HR" to true, "CY" to true,
    "CZ" to true, "DK" to true, "EE" to true, "FI" to true, "FR" to true,
    "DE" to true, "GR" to true, "HU" to true, "IE" to true, "IT" to true,
    "LV" to true, "LT" to true, "LU" to true, "MT" to true, "NL" to true,
    "PL" to true, "PT" to true, "RO" to true, "SK" to true, "SI" to true,
    "ES" to true, "SE" to true, "GB" to true, "CH" to true, "IS" to true,
    "LI" to true, "NO" to true,
)

private val usCountries = mapOf("US" to true)

val emptyRegions = mapOf<String, Boolean>()

val usStateRegions = mapOf(
    "US-CA" to true, // 加州
    "US-VA" to true, // 弗吉尼亚州
    "US-CT" to true, // 康涅狄格州
    "US-CO" to true, // 科罗拉多州
    "US-UT" to true, // 犹他州
)

// 判断是否为 3 的整数次幂（以对数是否为整数判定）
fun Int.isPowerOfThree(): Boolean {
    if (this <= 0) return false
    // The base-3 logarithm via log10. For example, 9 gives an exponent of 2, so true; 6 gives
    // about 1.63, so false.
    val exponent = log10(this.toDouble()) / log10(3.0)
    return exponent - exponent.toInt() == 0.0
}
