/*
 * Declares the login helper contract: third-party or social login that yields a LoginResultInfo
 * task, auth-info upload, channel logout, and conversion of login and account errors.
 * LoginResultInfo carries the result of a login and is built by fastjson from named JSON fields.
 * Its only mutable part is the first-login flag. UserCenterException carries a business code and a
 * user message, and can also carry raw data and a JSON payload.
 */
package com.dc.angry.api.service.helper;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONCreator;
import com.alibaba.fastjson.annotation.JSONField;
import com.dc.angry.api.service.external.IAccountService;
import com.dc.angry.api.service.external.ILoginService;
import com.dc.angry.api.service.external.ISocialLoginService;
import com.dc.angry.base.ex.IBusinessCodeException;
import com.dc.angry.base.task.ITask;

public interface ILoginHelper {

    boolean isNeedCompareDeviceIdWhenUnregister();
    boolean isV4UserCenter();
    Boolean isThirdLoginType();

    ITask<LoginResultInfo> thirdChannelOrSocialLogin(ISocialLoginService.UidAndToken userInfo, String channelType,
                                                     boolean autoLogin, boolean uploadAuthInfo);
    /**
     * Takes the LoginResultInfo produced by a login, so it runs after thirdChannelOrSocialLogin
     * has completed.
     */
    ITask<Void> uploadAuthInfo(boolean firstLoginTag, int retryCount, int loginType, LoginResultInfo uidAndTokenEx);
    void thirdChannelLogout(boolean call);

    IAccountService.AccountEx wrapperException(Throwable throwable);

    /**
     * Returns a task typed like a login result, so it can stand in for the failed login step in a
     * task chain.
     */
    ITask<ILoginService.UserInfo> doOnErrorForLogin(Throwable throwable);

    <T> ITask<T> doOnErrorForAccount(Throwable throwable);

    /**
     * Holds the identity and tokens of one login; only firstLoginTag can change after
     * construction.
     */
    class LoginResultInfo {
        private final String uid;
        private final String token;
        private final boolean isTourist;
        private final String serviceProvider;
        private final String refreshToken;
        private final String attach;

        /**
         * Not among the constructor parameters, so it starts as false and changes only through
         * setFirstLoginTag.
         */
        private boolean firstLoginTag;

        @JSONCreator
        public LoginResultInfo(@JSONField(name = "uid") String uid,
                               @JSONField(name = "token") String token,
                               @JSONField(name = "isTourist") boolean isTourist,
                               @JSONField(name = "serviceProvider") String serviceProvider,
                               @JSONField(name = "refreshToken") String refreshToken,
                               @JSONField(name = "attach") String attach) {
            this.uid = uid;
            this.token = token;
            this.isTourist = isTourist;
            this.serviceProvider = serviceProvider;
            this.refreshToken = refreshToken;
            this.attach = attach;
        }

        public String getAttach() {
            return attach;
        }
        public boolean getFirstLoginTag() {
            return firstLoginTag;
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
        public void setFirstLoginTag(boolean firstLoginTag) {
            this.firstLoginTag = firstLoginTag;
        }
    }

    /**
     * Unchecked, so it can pass through task callbacks without being declared; the code and user
     * message come from IBusinessCodeException.
     */
    class UserCenterException extends RuntimeException implements IBusinessCodeException {
        private final String info;
        private final Integer code;
        private final String userCenterData;
        private final JSONObject payload;

        /**
         * Leaves userCenterData and payload null, so callers of getData and getPayload must handle
         * null.
         */
        public UserCenterException(String info, Integer code) {
            this.info = info;
            this.code = code;
            this.userCenterData = null;
            this.payload = null;
        }

        @Override
        public Integer getCode() {
            return code;
        }

        public String getData() {
            return userCenterData;
        }

        public JSONObject getPayload() {
            return payload;
        }

        @Override
        public String getUserMessage() {
            return info;
        }

        /**
         * Full form that also keeps the raw response string and the parsed JSON payload.
         */
        public UserCenterException(String info, Integer code, String userCenterData, JSONObject payload) {
            this.info = info;
            this.code = code;
            this.userCenterData = userCenterData;
            this.payload = payload;
        }
    }
}
