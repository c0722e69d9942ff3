package com.dc.angry.api.service.external;

import com.dc.angry.api.bean.service.login.UserInfoData;
import com.dc.angry.base.arch.AngryVoid;
import com.dc.angry.base.ex.DcEx;
import com.dc.angry.base.ex.IExFactory;
import com.dc.angry.base.task.ITask;

import java.util.List;

/**
 * Account service: social binding, token login, the email account and unregistering. AccountService
 * hands each call to the account operator of the user center in use (AccountOperatorV3 or V4).
 */
public interface IAccountService {

    /** Binds the social account of platform (an ISocialLoginService extra) to the user. */
    ITask<AngryVoid> bind(String platform);

    ITask<AngryVoid> unBind(String platform);

    /** Logs in again with the stored refresh token. */
    ITask<ILoginService.UserInfo> tokenLogin();

    /** Login types of the bound social accounts. */
    ITask<List<String>> getBindingList();

    ITask<UserInfoData> queryUserInfo();

    ITask<ILoginService.UserInfo> emailLogin(String email, String password);

    ITask<AngryVoid> accountBindEmail(String email, String captcha);

    ITask<AngryVoid> checkOldMailCaptcha(String email, String captcha);

    /** flag 0 sends the current longe token along. */
    ITask<AngryVoid> resetPasswordByEmail(String email, String captcha, String password, int flag);

    ITask<ILoginService.UserInfo> registerAccountFromEmail(String email, String captcha, String password, String name, String idCard);

    ITask<Boolean> checkEmailIsBind(String email);

    ITask<List<String>> getEmailListByDeviceId(String deviceId);

    ITask<AngryVoid> getCaptchaFromEmail(String email, int captchaType);

    ITask<AngryVoid> changeBindEmail(String email, String captcha, String oldEmail, String oldEmailCaptcha);

    ITask<AngryVoid> unregisterAccount();

    ITask<AngryVoid> revokeUnregisterAccount();

    /** Refreshes the game user's token. */
    ITask<ILoginService.UserInfo> refreshUserToken();

    /** Drops the stored users; nothing is sent. */
    void deleteToken();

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
        ACCOUNT_UNREGISTER_DEVICE_MISMATCH(902006, "注销账号时设备不一致"),
        ACCOUNT_UCENTER_ERROR(902007, "账号操作时，用户中心返回了失败的结果"),
        ACCOUNT_GATEWAY_ERROR(902008, "账号操作时，网关请求出现了异常"),
        ACCOUNT_UNKNOWN(902999, "SDK发生了未知异常");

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
