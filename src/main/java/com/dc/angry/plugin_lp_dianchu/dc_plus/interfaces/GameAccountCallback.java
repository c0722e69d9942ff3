/*
 * Callbacks for a saved game-account list: social login with an owning Activity, selection or
 * removal of a GameAccountBean, an error message, and an update that carries a fresh token and its
 * login type.
 */
package com.dc.angry.plugin_lp_dianchu.dc_plus.interfaces;

import android.app.Activity;

import com.dc.angry.api.service.external.ISocialLoginService;
import com.dc.angry.plugin_lp_dianchu.bean.SocialLoginBean;
import com.dc.angry.plugin_lp_dianchu.db.GameAccountBean;

public interface GameAccountCallback {

    void onSocialLogin(SocialLoginBean bean, ISocialLoginService callback, Activity owner);

    void onAccountSelected(GameAccountBean loginBean);

    void onAccountRemoved(GameAccountBean loginBean);

    void onAccountError(String msg);

    void onAccountUpdated(String token, String loginType);
}
