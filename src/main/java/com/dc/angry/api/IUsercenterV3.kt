/*
 * Declares the V3 user-center calls as a gateway interface: the service path and each HTTP path
 * name the endpoint, and each method takes a request bean and returns an ITask of its reply bean.
 * Fastjson's SnakeCase naming turns every camel-case property into a snake-case key, so gwToken is
 * sent as gw_token. Reply beans are mutable @JvmField classes with defaults, which keep their
 * default when the reply lacks that key.
 */
package com.dc.angry.api

import com.alibaba.fastjson.PropertyNamingStrategy
import com.alibaba.fastjson.annotation.JSONType
import com.dc.angry.api.gateway.HttpPath
import com.dc.angry.api.gateway.ServicePath
import com.dc.angry.base.task.ITask

/**
 * The V3 user center over the gateway (DynamicBackend). Each request carries its act id; each reply
 * has stat (0 meaning success) and info.
 */
@ServicePath("usercenter")
interface IUsercenterV3 {

    /**
     * Answers with the plain RespBean, so the caller learns only stat and info.
     */
    @HttpPath("client/SocialBind")
    fun socialBind(req: SocialBindReqBean): ITask<RespBean>

    /**
     * Trades a refresh token for a uid, a session token and a new refresh token.
     */
    @HttpPath("client/TokenLogin")
    fun tokenLogin(req: TokenLoginReqBean): ITask<TokenLoginRespBean>

    @HttpPath("client/SocialBindList")
    fun socialBindList(req: SocialBindListReqBean): ITask<SocialBindListRespBean>

    @HttpPath("client/SocialUnbind")
    fun socialUnbind(req: SocialUnbindReqBean): ITask<RespBean>

    /**
     * Keys follow SnakeCase, so dcDeviceId becomes dc_device_id and socialType social_type.
     */
    @JSONType(naming = PropertyNamingStrategy.SnakeCase)
    data class SocialBindReqBean(
        val actId: Int, val deviceId: String, val uidType: String, val uid: String, val gwToken: String,
        val token: String, val attach: String, val dcDeviceId: String, val socialType: String, val lang: String
    )

    @JSONType(naming = PropertyNamingStrategy.SnakeCase)
    data class TokenLoginReqBean(
        val actId: Int, val dcDeviceId: String, val deviceId: String, val refreshToken: String, val lang: String
    )

    @JSONType(naming = PropertyNamingStrategy.SnakeCase)
    data class SocialBindListReqBean(val actId: Int, val gwToken: String, val lang: String)

    @JSONType(naming = PropertyNamingStrategy.SnakeCase)
    data class SocialUnbindReqBean(val actId: Int, val uidType: String, val gwToken: String, val lang: String)

    /** A reply: stat 0 is success, info the server's message. */
    @JSONType(naming = PropertyNamingStrategy.SnakeCase)
    open class RespBean {
        // Starts at 0, the success value, until the reply sets it.
        @JvmField var stat: Int = 0
        @JvmField var info: String? = null
    }

    /**
     * Extends RespBean so stat and info parse alongside the token fields; sessionToken is read
     * from session_token.
     */
    @JSONType(naming = PropertyNamingStrategy.SnakeCase)
    class TokenLoginRespBean : RespBean() {
        @JvmField var uid: String = ""
        @JvmField var sessionToken: String = ""
        @JvmField var refreshToken: String = ""
    }

    @JSONType(naming = PropertyNamingStrategy.SnakeCase)
    class SocialBindListRespBean : RespBean() {
        /**
         * Read from third_list; stays empty when the reply has no list.
         */
        @JvmField var thirdList: List<Social> = emptyList()
    }

    /** A bound social account. */
    @JSONType(naming = PropertyNamingStrategy.SnakeCase)
    class Social {
        /**
         * Read from uid_type.
         */
        @JvmField var uidType: String = ""
    }
}
