package com.dc.angry.api.service.internal;

import com.alibaba.fastjson.annotation.JSONCreator;
import com.alibaba.fastjson.annotation.JSONField;
import com.dc.angry.api.service.external.ILoginService;

/**
 * The session store: the game user (the login handed to the game), the longe user (the account
 * of the user center) and the gateway token. Both users are kept across restarts.
 */
public interface IUserService {

    /** True while a game user is stored. */
    boolean isGameUserLogin();

    /** True while a longe user is stored. */
    boolean isLongeUserLogin();

    /** True while the account of an unregister request is stored. */
    boolean isCurrentUnregisterUser();

    /** Uid of the game user, else of the longe user, else "". */
    String getUserId();

    /** Token the gateway sends as Gw-Token; "" until one is set. */
    String getGWToken();

    void updateGWToken(String token);

    /** Token of the longe user, or "" when none is stored. */
    String getLongeToken();

    /** The game user, or null. */
    ILoginService.UserInfo getGameUserInfo();

    /** Stores the game user; null removes it. */
    void updateGameUserInfo(ILoginService.UserInfo userInfo);

    /** The longe user, or null. */
    ILoginService.UserInfo getLongeUserInfo();

    /** Stores the longe user; null removes it. */
    void updateLongeUserInfo(ILoginService.UserInfo userInfo);

    /** The account whose unregistering may still be revoked, or null. */
    UnregisterUserInfo getUnregisterUserInfo();

    /** Stores the unregistered account; null removes it. */
    void updateUnregisterUserInfo(UnregisterUserInfo unregisterUserInfo);

    /** Removes the game user, the longe user and the unregistered account. */
    void cleanUserCache();

    /**
     * An account being unregistered: the longe token to appeal with, its provider and whether it
     * is a tourist.
     */
    class UnregisterUserInfo {
        private final String token;
        private final String provider;
        private final boolean isTourist;

        @JSONCreator
        public UnregisterUserInfo(@JSONField(name = "token") String token,
                                  @JSONField(name = "provider") String provider,
                                  @JSONField(name = "isTourist") boolean isTourist) {
            this.token = token;
            this.provider = provider;
            this.isTourist = isTourist;
        }

        public String getToken() {
            return token;
        }

        public String getProvider() {
            return provider;
        }

        public boolean getIsTourist() {
            return isTourist;
        }
    }
}
