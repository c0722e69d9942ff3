/*
 * Starts binding a social account from a BindSocialBean, source, login service, owning Activity
 * and open id, then reports the bound user name and open id.
 */
package com.dc.angry.plugin_lp_dianchu.dc_plus.interfaces;

import android.app.Activity;

import com.dc.angry.api.service.external.ISocialLoginService;
import com.dc.angry.plugin_lp_dianchu.bean.BindSocialBean;

public interface BindSocialCallback {

    void bindSocialAccount(BindSocialBean bean, String source, ISocialLoginService callback,
                           Activity owner, String openId);

    void onBindResult(String userName, String openId);
}
