/*
 * Defines the third-party login contract. login resolves to a UidAndToken holding the uid, the
 * token, an attach string, the login type and a UserInfo, and getLoginInfo returns the same type.
 * registerUserStateListener hands back an Action0. SocialExFactory builds SocialEx errors with
 * fixed codes and messages.
 */
package com.dc.angry.api.service.external;

import android.app.Activity;
import android.text.TextUtils;

import com.dc.angry.base.arch.action.Action0;
import com.dc.angry.base.ex.DcEx;
import com.dc.angry.base.ex.IExFactory;
import com.dc.angry.base.proxy.IUserStateListener;
import com.dc.angry.base.task.ITask;
import com.dc.angry.utils.common.MapUtils;

public interface ISocialLoginService {

    class UserInfo {
        private int userAge;
        private String userEmail;

        public int getUserAge() { return userAge; }
        public String getUserEmail() { return userEmail; }
        public void setUserAge(int age) { userAge = age; }
        /**
         * An empty or null email is stored as "", so after any call to this setter the getter
         * returns a non-null string. Before the first call it still returns null.
         */
        public void setUserEmail(String email) { userEmail = TextUtils.isEmpty(email) ? "" : email; }
    }
    class UidAndToken {
        /**
         * userInfo is final and always created here, so getUserInfo never returns null. Callers
         * fill in age and email through its setters instead of replacing it.
         */
        public UidAndToken(String loginType, String uid, String token, String attach) {
            this.uid = uid;
            this.token = token;
            this.userInfo = new UserInfo();
            this.attach = attach;
            this.loginType = loginType;
        }

        /**
         * Delegates to the four-argument constructor with attach set to "".
         */
        public UidAndToken(String loginType, String uid, String token) {
            this(loginType, uid, token, "");
        }

        public final String uid;
        public final String token;
        public final String attach;
        private final UserInfo userInfo;
        private final String loginType;

        /**
         * With oldTypeId true, the stored type is mapped through MapUtils before it is returned.
         * With false, it is returned exactly as it was stored.
         */
        public String getLoginType(boolean oldTypeId) {
            if (oldTypeId) {
                return MapUtils.INSTANCE.newLoginTypeIdConvertToOld(loginType);
            }
            return loginType;
        }

        public UserInfo getUserInfo() {
            return userInfo;
        }
    }

    UidAndToken getLoginInfo();

    boolean isTourist();

    void logout(Activity activity);

    ITask<UidAndToken> login(Activity activity);

    Action0 registerUserStateListener(IUserStateListener listener);

    /**
     * The constructor is private, so within this file only SocialExFactory creates these
     * exceptions.
     */
    class SocialEx extends DcEx {
        private SocialEx(String message, int code, Throwable cause, Integer subErrorCode, String subErrorMsg) {
            super(message, code, cause, subErrorCode, subErrorMsg);
        }
    }

    enum SocialExFactory implements IExFactory<SocialEx> {

        SOCIAL_ERROR(998001, "第三方出现错误"),
        SOCIAL_CANCEL(998002, "第三方操作被取消"),
        SOCIAL_PHONE_ONE_KEY_ERROR(998003, "手机一键登录异常");
        private final int code;
        private final String message;

        SocialExFactory(int code, String message) {
            this.code = code;
            this.message = message;
        }

        @Override
        public SocialEx create(Throwable cause, Integer subErrorCode, String errorMsg) {
            return new SocialEx(message, code, cause, subErrorCode, errorMsg);
        }

        /**
         * Unlike the payment factory, this overload fills the sub-message from
         * DcEx.extractSubMessage(cause) instead of leaving it null.
         */
        @Override
        public SocialEx create(Throwable cause) {
            return create(cause, null, DcEx.extractSubMessage(cause));
        }

        public SocialEx create(Integer subErrorCode) {
            return create(null, subErrorCode, null);
        }

        @Override
        public SocialEx create() {
            // The cast picks create(Throwable) over create(Integer). As a result, the no-argument
            // path also calls extractSubMessage, with a null cause.
            return create((Throwable) null);
        }
    }
}
