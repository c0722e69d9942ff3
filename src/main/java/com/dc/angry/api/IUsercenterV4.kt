/*
 * Declares the V4 user-center calls as a gateway interface: each method posts its request bean to
 * the HTTP path under the service path and returns an ITask of the typed reply. Request beans use
 * SnakeCase naming, but a @get:JSONField name on a getter overrides it, so a Kotlin name and its
 * key can differ entirely, as mail sent as source. Replies share RespBean's code and info;
 * subclasses add a data field that starts as an empty default object, so a missing data key leaves
 * empty strings, false and empty lists rather than null.
 */
package com.dc.angry.api

import com.alibaba.fastjson.PropertyNamingStrategy
import com.alibaba.fastjson.annotation.JSONField
import com.alibaba.fastjson.annotation.JSONType
import com.dc.angry.api.gateway.HttpPath
import com.dc.angry.api.gateway.ServicePath
import com.dc.angry.base.task.ITask

/**
 * The V4 user center over the gateway (DynamicBackend). Bodies are JSON in snake case, the session
 * token sent as longe_token; each reply is {code, info, data}, code 0 meaning success.
 */
@ServicePath("usercenter-v4")
interface IUsercenterV4 {

    /**
     * Replies with code and info only; the captcha itself is not returned.
     */
    @HttpPath("usercenter/client/GenerateEmailCaptcha")
    fun usercenterClientGenerateEmailCaptcha(req: UsercenterClientGenerateEmailCaptchaReqBean): ITask<RespBean>

    @HttpPath("usercenter/dcsdk/BindMailAndType")
    fun usercenterDcsdkBindMailAndType(req: UsercenterDcsdkBindMailAndTypeReqBean): ITask<RespBean>

    @HttpPath("usercenter/dcsdk/ChangeBindEmailAndType")
    fun usercenterDcsdkChangeBindEmailAndType(req: UsercenterDcsdkChangeBindEmailAndTypeReqBean): ITask<RespBean>

    @HttpPath("usercenter/dcsdk/CheckOldMailCaptcha")
    fun usercenterDcsdkCheckOldMailCaptcha(req: UsercenterDcsdkCheckOldMailCaptchaReqBean): ITask<RespBean>

    /**
     * Login, register, reset-password, cancel-cancellation and fast-login all reply with
     * TokenResp, so the caller reads uid, longe_token and refresh_token the same way for each.
     */
    @HttpPath("usercenter/dcsdk/LoginKowloonPavilionByMail")
    fun usercenterDcsdkLoginKowloonPavilionByMail(req: UsercenterDcsdkLoginKowloonPavilionByMailReqBean): ITask<TokenResp>

    @HttpPath("usercenter/dcsdk/RegisterEmail")
    fun usercenterDcsdkRegisterEmail(req: UsercenterDcsdkRegisterEmailReqBean): ITask<TokenResp>

    @HttpPath("usercenter/dcsdk/ResetPasswordByEmailAndType")
    fun usercenterDcsdkResetPasswordByEmailAndType(req: UsercenterDcsdkResetPasswordByEmailAndTypeReqBean): ITask<TokenResp>

    /**
     * Replies with UserTokenResp, whose data holds a single user_token rather than the full token
     * set.
     */
    @HttpPath("usercenter/client/RefreshUserToken")
    fun usercenterClientRefreshUserToken(req: UsercenterClientRefreshUserTokenReqBean): ITask<UserTokenResp>

    @HttpPath("usercenter/client/SocialBind")
    fun usercenterClientSocialBind(req: UsercenterClientSocialBindReqBean): ITask<RespBean>

    @HttpPath("usercenter/dcsdk/GameCancelCancellationUser")
    fun usercenterDcsdkGameCancelCancellationUser(req: UsercenterDcsdkGameCancelCancellationUserReqBean): ITask<TokenResp>

    @HttpPath("usercenter/dcsdk/GetUserInfo")
    fun usercenterDcsdkGetUserInfo(req: UsercenterDcsdkGetUserInfoReqBean): ITask<UserInfoResp>

    @HttpPath("usercenter/dcsdk/GameCancellationUser")
    fun usercenterDcsdkGameCancellationUser(req: UsercenterDcsdkGameCancellationUserReqBean): ITask<RespBean>

    @HttpPath("usercenter/dcsdk/CheckMailBinded")
    fun usercenterDcsdkCheckMailBinded(req: UsercenterDcsdkCheckMailBindedReqBean): ITask<MailBindedResp>

    @HttpPath("usercenter/dcsdk/MailListByDeviceId")
    fun usercenterDcsdkMailListByDeviceId(req: UsercenterDcsdkMailListByDeviceIdReqBean): ITask<MailListResp>

    @HttpPath("usercenter/client/FastLogin")
    fun usercenterClientFastLogin(req: UsercenterClientFastLoginReqBean): ITask<TokenResp>

    /**
     * mail is sent under the key source; mailType and langType become mail_type and lang_type.
     */
    @JSONType(naming = PropertyNamingStrategy.SnakeCase)
    data class UsercenterClientGenerateEmailCaptchaReqBean(@get:JSONField(name = "source") val mail: String, val mailType: Int, val langType: String)

    /**
     * The token goes out as longe_token, mail as email and mailCaptcha as captcha; mailType keeps
     * SnakeCase as mail_type.
     */
    @JSONType(naming = PropertyNamingStrategy.SnakeCase)
    data class UsercenterDcsdkBindMailAndTypeReqBean(@get:JSONField(name = "longe_token") val token: String, @get:JSONField(name = "email") val mail: String, @get:JSONField(name = "captcha") val mailCaptcha: String, val mailType: Int)

    /**
     * Only the token is renamed; the other fields follow SnakeCase, giving new_mail, mail_captcha,
     * old_mail and old_mail_captcha.
     */
    @JSONType(naming = PropertyNamingStrategy.SnakeCase)
    data class UsercenterDcsdkChangeBindEmailAndTypeReqBean(
        @get:JSONField(name = "longe_token") val token: String, val newMail: String, val mailCaptcha: String, val mailType: Int,
        val oldMail: String, val oldMailCaptcha: String
    )

    @JSONType(naming = PropertyNamingStrategy.SnakeCase)
    data class UsercenterDcsdkCheckOldMailCaptchaReqBean(@get:JSONField(name = "longe_token") val token: String, val mail: String, val mailCaptcha: String, val mailType: Int)

    /**
     * No JSONField names here, so the keys are mail, password and device_number.
     */
    @JSONType(naming = PropertyNamingStrategy.SnakeCase)
    data class UsercenterDcsdkLoginKowloonPavilionByMailReqBean(val mail: String, val password: String, val deviceNumber: String)

    /**
     * mail and mailCaptcha are renamed to email and captcha; realName and realCard go out as
     * real_name and real_card.
     */
    @JSONType(naming = PropertyNamingStrategy.SnakeCase)
    data class UsercenterDcsdkRegisterEmailReqBean(
        @get:JSONField(name = "email") val mail: String, val password: String, val deviceNumber: String, val deviceType: String,
        val deviceOs: String, @get:JSONField(name = "captcha") val mailCaptcha: String, val realName: String, val realCard: String
    )

    /**
     * newPassword is sent under the plain key password.
     */
    @JSONType(naming = PropertyNamingStrategy.SnakeCase)
    data class UsercenterDcsdkResetPasswordByEmailAndTypeReqBean(
        @get:JSONField(name = "longe_token") val token: String, @get:JSONField(name = "email") val mail: String,
        @get:JSONField(name = "captcha") val mailCaptcha: String, val mailType: Int, @get:JSONField(name = "password") val newPassword: String
    )

    /**
     * Sent as refresh_token.
     */
    @JSONType(naming = PropertyNamingStrategy.SnakeCase)
    data class UsercenterClientRefreshUserTokenReqBean(val refreshToken: String)

    /**
     * longeToken reaches longe_token through SnakeCase, while deviceNumber, other and socialType
     * are renamed to device_id, attach and login_type_id.
     */
    @JSONType(naming = PropertyNamingStrategy.SnakeCase)
    data class UsercenterClientSocialBindReqBean(
        val longeToken: String, val socialToken: String, val socialUid: String, @get:JSONField(name = "device_id") val deviceNumber: String,
        @get:JSONField(name = "attach") val other: String, @get:JSONField(name = "login_type_id") val socialType: String
    )

    /**
     * appealToken is sent under longe_token, the key other beans use for the session token;
     * deviceSystem goes out as device_os.
     */
    @JSONType(naming = PropertyNamingStrategy.SnakeCase)
    data class UsercenterDcsdkGameCancelCancellationUserReqBean(
        @get:JSONField(name = "longe_token") val appealToken: String, val deviceId: String, val deviceType: String,
        @get:JSONField(name = "device_os") val deviceSystem: String
    )

    @JSONType(naming = PropertyNamingStrategy.SnakeCase)
    data class UsercenterDcsdkGetUserInfoReqBean(@get:JSONField(name = "longe_token") val token: String)

    @JSONType(naming = PropertyNamingStrategy.SnakeCase)
    data class UsercenterDcsdkGameCancellationUserReqBean(@get:JSONField(name = "longe_token") val token: String)

    @JSONType(naming = PropertyNamingStrategy.SnakeCase)
    data class UsercenterDcsdkCheckMailBindedReqBean(val mail: String, val mailType: Int)

    /**
     * appId is sent as the number app_id, not a string.
     */
    @JSONType(naming = PropertyNamingStrategy.SnakeCase)
    data class UsercenterDcsdkMailListByDeviceIdReqBean(val deviceNumber: String, val appId: Int)

    @JSONType(naming = PropertyNamingStrategy.SnakeCase)
    data class UsercenterClientFastLoginReqBean(val refreshToken: String, val deviceNumber: String)

    /** A reply: code 0 is success, info the server's message; the subclasses add its data. */
    open class RespBean {
        /**
         * Starts at 0, the success value, until the reply sets it.
         */
        @JvmField var code: Int = 0
        @JvmField var info: String? = null
    }

    class TokenResp : RespBean() {
        /**
         * Defaults to a TokenData with empty strings, so a reply without data yields an empty uid,
         * not null.
         */
        @JvmField var data = TokenData()
    }

    class UserTokenResp : RespBean() {
        @JvmField var data = UserTokenData()
    }

    class UserInfoResp : RespBean() {
        @JvmField var data = UserInfoBean()
    }

    class MailBindedResp : RespBean() {
        @JvmField var data = MailBindedData()
    }

    class MailListResp : RespBean() {
        @JvmField var data = MailListData()
    }

    /** The tokens a login, register or token refresh gives. */
    @JSONType(naming = PropertyNamingStrategy.SnakeCase)
    class TokenData {
        @JvmField var uid: String = ""
        /**
         * Read from longe_token.
         */
        @JvmField var longeToken: String = ""
        @JvmField var refreshToken: String = ""
    }

    @JSONType(naming = PropertyNamingStrategy.SnakeCase)
    class UserTokenData {
        /**
         * Read from user_token.
         */
        @JvmField var userToken: String = ""
    }

    /** The account's details; socialTypeList holds the new social type ids. */
    @JSONType(naming = PropertyNamingStrategy.SnakeCase)
    class UserInfoBean {
        /**
         * The nullable fields stay null when the reply omits them; the booleans default to false.
         */
        @JvmField var registryDevice: String? = null
        @JvmField var socialTypeList: List<String> = emptyList()
        @JvmField var mailInfoList: List<MailInfo> = emptyList()
        @JvmField var isExtraBonus: Boolean = false
        @JvmField var isAdult: Boolean = false
        @JvmField var phone: String? = null
        @JvmField var email: String? = null
        @JvmField var passwordSet: Boolean = false
        /**
         * Defaults to 0 when the reply lacks registry_type.
         */
        @JvmField var registryType: Int = 0
    }

    @JSONType(naming = PropertyNamingStrategy.SnakeCase)
    class MailInfo {
        @JvmField var mail: String? = null
        @JvmField var mailType: Int = 0
    }

    @JSONType(naming = PropertyNamingStrategy.SnakeCase)
    class MailBindedData {
        /**
         * Defaults to false when the reply lacks it.
         */
        @JvmField var registered: Boolean = false
    }

    @JSONType(naming = PropertyNamingStrategy.SnakeCase)
    class MailListData {
        /**
         * Read from mail_list; stays empty when absent.
         */
        @JvmField var mailList: List<String> = emptyList()
    }
}
