/*
 * Strategy for running a social login from an Activity. TaptapV4SocialLoginService chooses the
 * implementation when it starts.
 */
package com.dc.angry.plugin_lsr_taptap_v4.login;

import android.app.Activity;

import com.dc.angry.api.service.external.ISocialLoginService;
import com.dc.angry.base.task.ITask;

public interface LoginSelector {
    ITask<ISocialLoginService.UidAndToken> login(Activity activity);
}
