/*
 * Keeps login state in volatile fields that onServiceLoad fills from preferences and that change
 * only through the update methods, each of which sets memory and then persists. Login checks are
 * plain null checks on those fields, and getUserId prefers the game user over the longe user.
 * Readers that copy a field to a local see one consistent object while another thread replaces it.
 */
package com.dc.angry.inner.service.internal;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.dc.angry.api.service.IServiceLifecycle;
import com.dc.angry.api.service.external.ILoginService;
import com.dc.angry.api.service.internal.IUserService;
import com.dc.angry.base.apt.ano.ServiceProvider;
import com.dc.angry.utils.sp.PreferManager;

/**
 * Holds the session. The game user, the longe user and the unregistered account are stored as
 * JSON in the SDK's preferences and read back on load; the gateway token lives in memory only.
 */
@ServiceProvider(IUserService.class)
public class UserService implements IUserService, IServiceLifecycle<Object> {

    /**
     * Each key names where one user's JSON lives; changing a key strands data saved under the old
     * one.
     */
    private static final String KEY_GAME_USER = "dc_game_user_info";
    private static final String KEY_LONGE_USER = "dc_longe_user_info";
    private static final String KEY_UNREGISTER_USER = "dc_unregister_user_info";

    /**
     * Volatile so that a value set on one thread is seen by readers on other threads. Null means
     * that kind of user is logged out.
     */
    private volatile ILoginService.UserInfo gameUserInfo;
    private volatile ILoginService.UserInfo longeUserInfo;
    private volatile UnregisterUserInfo unregisterUserInfo;
    /**
     * Starts as "" and never holds null, because updateGWToken maps null to "".
     */
    private volatile String gwToken = "";

    @Override
    public void onServiceLoad(Object config) {
        // Until this runs, every login check reports false and the getters return null.
        gameUserInfo = restore(KEY_GAME_USER, ILoginService.UserInfo.class);
        longeUserInfo = restore(KEY_LONGE_USER, ILoginService.UserInfo.class);
        unregisterUserInfo = restore(KEY_UNREGISTER_USER, UnregisterUserInfo.class);
    }

    @Override
    public void onServiceStart() {
    }

    @Override
    public void onServiceUnload() {
    }

    @Override
    public boolean isGameUserLogin() {
        return gameUserInfo != null;
    }

    @Override
    public boolean isLongeUserLogin() {
        return longeUserInfo != null;
    }

    @Override
    public boolean isCurrentUnregisterUser() {
        return unregisterUserInfo != null;
    }

    @Override
    public String getUserId() {
        // Copied to a local so the null check and getUid see the same object. Example: with no
        // game user and a longe user whose uid is "42", the result is "42"; with neither user, it
        // is "".
        ILoginService.UserInfo game = gameUserInfo;
        if (game != null) return game.getUid();
        ILoginService.UserInfo longe = longeUserInfo;
        return longe == null ? "" : longe.getUid();
    }

    @Override
    public String getGWToken() {
        return gwToken;
    }

    @Override
    public void updateGWToken(String token) {
        gwToken = token == null ? "" : token;
    }

    @Override
    public String getLongeToken() {
        ILoginService.UserInfo longe = longeUserInfo;
        return longe == null ? "" : longe.getToken();
    }

    @Override
    public ILoginService.UserInfo getGameUserInfo() {
        return gameUserInfo;
    }

    @Override
    public void updateGameUserInfo(ILoginService.UserInfo userInfo) {
        // Memory is set before the preference write; null also removes the stored entry.
        gameUserInfo = userInfo;
        save(KEY_GAME_USER, userInfo);
    }

    @Override
    public ILoginService.UserInfo getLongeUserInfo() {
        return longeUserInfo;
    }

    @Override
    public void updateLongeUserInfo(ILoginService.UserInfo userInfo) {
        longeUserInfo = userInfo;
        save(KEY_LONGE_USER, userInfo);
    }

    @Override
    public UnregisterUserInfo getUnregisterUserInfo() {
        return unregisterUserInfo;
    }

    @Override
    public void updateUnregisterUserInfo(UnregisterUserInfo info) {
        unregisterUserInfo = info;
        save(KEY_UNREGISTER_USER, info);
    }

    @Override
    public void cleanUserCache() {
        // Each step clears both the field and its stored entry; gwToken is left as it is.
        updateGameUserInfo(null);
        updateLongeUserInfo(null);
        updateUnregisterUserInfo(null);
    }

    private static <T> T restore(String key, Class<T> cls) {
        String json = PreferManager.get(key, "");
        // The "" default makes a missing key look like an empty one, so both give null.
        return TextUtils.isEmpty(json) ? null : JSON.parseObject(json, cls);
    }

    private static void save(String key, Object value) {
        // Null removes the key instead of storing JSON text, so a later restore sees it as
        // missing.
        if (value == null) {
            PreferManager.remove(key, "");
        } else {
            PreferManager.set(key, JSON.toJSONString(value));
        }
    }
}
