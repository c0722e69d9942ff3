package com.dc.angry.api.service.external;

import com.dc.angry.base.ex.DcEx;
import com.dc.angry.base.ex.IExFactory;

/**
 * Account service. Nothing in the project implements it or calls a method on it; the account
 * operators and ChannelService only use its error types, and ILoginHelper.wrapperException
 * returns an AccountEx.
 */
public interface IAccountService {

    /**
     * Account errors. The 902xxx codes are assigned here: no file in the project fixes them.
     * 902002 is skipped because plugin_lp_dianchu's RequestHelper already reports user-center
     * failures under that code.
     */
    enum AccountExFactory implements IExFactory<AccountEx> {
        ACCOUNT_NOT_LOGIN(902001, "用户未登录"),
        ACCOUNT_PLATFORM_NOT_FOUND(902003, "找不到对应平台的服务"),
        ACCOUNT_REFRESH_TOKEN_INVALID(902004, "refresh token无效"),
        ACCOUNT_NOT_UNREGISTER(902005, "账号不处于注销状态"),
        ACCOUNT_UNREGISTER_DEVICE_MISMATCH(902006, "注销账号时设备不一致");

        private final int code;
        private final String message;

        AccountExFactory(int code, String message) {
            this.code = code;
            this.message = message;
        }

        @Override
        public AccountEx create(Throwable cause, Integer subCode, String subMessage) {
            return new AccountEx(message, code, cause, subCode, subMessage);
        }

        @Override
        public AccountEx create(Throwable cause) {
            return create(cause, null, DcEx.extractSubMessage(cause));
        }

        public AccountEx create(Integer subCode) {
            return create(null, subCode, null);
        }

        @Override
        public AccountEx create() {
            // The cast picks the Throwable overload; a bare null would be ambiguous.
            return create((Throwable) null);
        }
    }

    /**
     * Account error. Built only through AccountExFactory.
     */
    class AccountEx extends DcEx {
        private AccountEx(String message, int code, Throwable cause, Integer subCode,
                          String subMessage) {
            super(message, code, cause, subCode, subMessage);
        }
    }
}
