/*
 * Base for login selectors that pairs each selector with an await manager for the social login
 * result. It also holds a fixed OAuth-style scope list. makeException supplies a SOCIAL_CANCEL
 * error built with code 808003.
 */
package com.dc.angry.plugin_lsr_taptap_v4.login;

import com.dc.angry.api.service.external.ISocialLoginService;
import com.dc.angry.base.arch.manager.AbstractAwaitManager;

public abstract class AbstractLoginSelector implements LoginSelector {
        public final AbstractAwaitManager<ISocialLoginService.UidAndToken> loginAwaiter = new AbstractAwaitManager<ISocialLoginService.UidAndToken>() {
            @Override
            public Throwable makeException() {
                return ISocialLoginService.SocialExFactory.SOCIAL_CANCEL.create(Integer.valueOf(808003));
            }
        };
    public final String[] scopes = {"public_profile"};
}
