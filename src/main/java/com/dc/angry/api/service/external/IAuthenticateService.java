package com.dc.angry.api.service.external;

import com.dc.angry.base.ex.DcEx;
import com.dc.angry.base.ex.IExFactory;
import com.dc.angry.base.task.ITask;

/**
 * Real-name (anti-addiction) state of the current user.
 */
public interface IAuthenticateService {

    /**
     * Current real-name state. AbsAuthService serves a verified result from its cache and asks
     * the platform again otherwise.
     */
    ITask<RealNameInfo> queryAuthenticateState();

    /**
     * Real-name result. The fields are public and mutable; platforms fill them in after
     * construction.
     */
    class RealNameInfo {
        public boolean isVerify;
        /**
         * 0 unverified, 1 verified minor, 2 verified adult (as set by the TapTap service).
         */
        public int realNameType;
        /**
         * Age in years; 0 until a platform sets it.
         */
        public int age;

        public RealNameInfo(boolean isVerify, int realNameType) {
            this.isVerify = isVerify;
            this.realNameType = realNameType;
        }
    }

    /**
     * Authentication errors. The 903xxx codes are assigned here: no file in the project fixes
     * them.
     */
    enum AuthExFactory implements IExFactory<AuthEx> {
        AUTHENTICATE_GATEWAY_ERROR(903001, "实名认证时，网关请求出现异常"),
        AUTHENTICATE_UCENTER_ERROR(903002, "实名认证时，用户中心返回了失败的结果"),
        AUTHENTICATE_UNKNOWN(903999, "实名认证发生了未知异常");

        private final int code;
        private final String message;

        AuthExFactory(int code, String message) {
            this.code = code;
            this.message = message;
        }

        @Override
        public AuthEx create(Throwable cause, Integer subCode, String subMessage) {
            return new AuthEx(message, code, cause, subCode, subMessage);
        }

        @Override
        public AuthEx create(Throwable cause) {
            return create(cause, null, DcEx.extractSubMessage(cause));
        }

        public AuthEx create(Integer subCode) {
            return create(null, subCode, null);
        }

        @Override
        public AuthEx create() {
            return create((Throwable) null);
        }
    }

    /**
     * Authentication error. The anti-addiction login services let the login go on when they see
     * one.
     */
    class AuthEx extends DcEx {
        private AuthEx(String message, int code, Throwable cause, Integer subCode,
                       String subMessage) {
            super(message, code, cause, subCode, subMessage);
        }
    }
}
