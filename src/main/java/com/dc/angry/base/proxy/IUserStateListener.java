package com.dc.angry.base.proxy;

/**
 * Told when a platform account logs in or out outside of a login call, for example from the
 * platform's own account switcher.
 */
public interface IUserStateListener {
    void onLogin(AccessToken token);

    /** type tells how the logout happened; its values are the platform's own. */
    void onLogout(int type);

    /**
     * The account that logged in. Fields that the platform does not give are null, or false.
     */
    class AccessToken {
        public final String uid;
        public final String token;
        public final String refreshToken;
        public final String loginType;
        public final String attach;
        public final boolean isTourist;

        public AccessToken(String uid, String token, String refreshToken, String loginType,
                           String attach, boolean isTourist) {
            this.uid = uid;
            this.token = token;
            this.refreshToken = refreshToken;
            this.loginType = loginType;
            this.attach = attach;
            this.isTourist = isTourist;
        }
    }
}
