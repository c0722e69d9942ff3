/*
 * Delivers a SocialLoginBean with its ISocialLoginService once social authorisation completes, or
 * signals that it was cancelled.
 */
package com.dc.angry.plugin_lp_dianchu.dc_plus.interfaces;

import com.dc.angry.api.service.external.ISocialLoginService;
import com.dc.angry.plugin_lp_dianchu.bean.SocialLoginBean;

public interface SocialAuthCallback {

    void onSocialAuth(SocialLoginBean bean, ISocialLoginService isMain);

    void onCancelled();
}
