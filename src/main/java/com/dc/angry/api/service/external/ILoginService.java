/*
 * Login, logout and user-state listener registration. login resolves to a UserInfo through an
 * ITask and carries an @Aop annotation that names a handler class by string. UserInfo is an
 * immutable holder that fastjson builds through its annotated constructor. LoginExFactory turns
 * each kind of login failure into a LoginEx with a fixed code.
 */
package com.dc.angry.api.service.external;

import com.alibaba.fastjson.annotation.JSONCreator;
import com.alibaba.fastjson.annotation.JSONField;
import com.dc.angry.api.aop.ano.Aop;
import com.dc.angry.base.arch.action.Action0;
import com.dc.angry.base.ex.DcEx;
import com.dc.angry.base.ex.IExFactory;
import com.dc.angry.base.proxy.IUserStateListener;
import com.dc.angry.base.task.ITask;

/**
 * Login模块
 */
public interface ILoginService {
    /**
     * The type values are 0, 1 and 2; nothing in this interface reads them.
     */
    int DEFAULT_TYPE = 0;//默认
    int SWITCH_ACCOUNT_TYPE = 1;//切换账号
    int USER_NOT_AUTHENTICATE = 2;//认证拦截

    /**
     * The handler is named by a fully qualified string, not a class literal, so renaming that
     * class leaves this string pointing at the old name.
     */
    @Aop(useString = "com.dc.angry.inner.aop.handler.LogViewHandler")
    ITask<UserInfo> login();

    void logout();

    Action0 registerUserStateListener(IUserStateListener listener);

    /**
     * 用户登录信息
     */
    class UserInfo {
        /**
         * All fields are final and set once in the constructor; there are no setters.
         */
        private final String uid;
        private final String token;
        private final boolean isTourist;
        private final String serviceProvider;
        private final String refreshToken;

        @JSONCreator
        public UserInfo(@JSONField(name = "uid") String uid,
                        @JSONField(name = "token") String token,
                        @JSONField(name = "isTourist") boolean isTourist,
                        @JSONField(name = "serviceProvider") String serviceProvider,
                        @JSONField(name = "refreshToken") String refreshToken) {
            this.uid = uid;
            this.token = token;
            this.isTourist = isTourist;
            this.serviceProvider = serviceProvider;
            this.refreshToken = refreshToken;
        }

        public boolean getIsTourist() {
            return isTourist;
        }

        public String getRefreshToken() {
            return refreshToken;
        }

        public String getServiceProvider() {
            return serviceProvider;
        }

        public String getToken() {
            return token;
        }

        public String getUid() {
            return uid;
        }


    }

    /**
     * Factory Login错误类
     */
    enum LoginExFactory implements IExFactory<LoginEx> {
        /**
         * The codes are not in numeric order (901008 and 901009 come before 901002), so ordinal()
         * and values() order differ from code order; code is the numeric id.
         */
        LOGIN_THIRD_ERROR(901001, "获取第三方授权信息时，第三方接口返回了失败的结果"),
        LOGIN_THIRD_INIT_ING(901008, "第三方渠道初始化中"),
        LOGIN_THIRD_INIT_ERROR(901009, "第三方渠道初始化失败，请重启游戏"),
        LOGIN_THIRD_CANCEL(901002, "获取第三方授权信息时，用户取消了授权操作"),
        LOGIN_UCENTER_ERROR(901003, "SDK向用户中心请求登录时，用户中心返回了失败的结果"),
        LOGIN_GATEWAY_ERROR(901004, "SDK向网关发起请求时，网络出现了异常"),
        LOGIN_AUTHENTICATE_ERROR(901005, "实名认证出现异常"),
        LOGIN_ACCOUNT_UNREGISTER(901006, "账号处于注销状态"),
        LOGIN_UNKNOWN(901999, "SDK发生了未知异常");

        private final int code;

        private final String message;

        LoginExFactory(int code, String message) {
            this.code = code;
            this.message = message;
        }

        @Override
        public LoginEx create(Throwable cause, Integer subCode, String subMessage) {
            return new LoginEx(message, code, cause, subCode, subMessage);
        }

        @Override
        public LoginEx create(Throwable cause) {
            // No sub-code is given; the sub-message is extracted from the cause.
            return create(cause, null, DcEx.extractSubMessage(cause));
        }

        public LoginEx create(Integer subCode) {
            return create(null, subCode, null);
        }

        @Override
        public LoginEx create() {
            // The cast selects the Throwable overload, because a bare null would be ambiguous with
            // create(Integer).
            return create((Throwable) null);
        }
    }

    /**
     * Login 错误
     */
    class LoginEx extends DcEx {
        /**
         * The constructor is private, so LoginEx instances come only from LoginExFactory.
         */
        private LoginEx(String message, int code, Throwable cause, Integer subCode,
                        String subMessage) {
            super(message, code, cause, subCode, subMessage);
        }
    }


}
