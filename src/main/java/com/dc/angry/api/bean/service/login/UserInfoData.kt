package com.dc.angry.api.bean.service.login

/**
 * The account's details from the user center, as IAccountService.queryUserInfo returns them.
 * socialTypeList holds the old login type ids of the bound social accounts.
 */
data class UserInfoData(
    val isExtraBonus: Boolean,
    val isAdult: Boolean,
    val phone: String?,
    val email: String?,
    val socialTypeList: List<String>,
    val isPasswordSet: Boolean,
    val mailInfoList: Array<MailInfo?>,
    val registryType: Int
) {
    /** A bound mail and its type. */
    data class MailInfo(val mail: String?, val mailType: Int)
}
