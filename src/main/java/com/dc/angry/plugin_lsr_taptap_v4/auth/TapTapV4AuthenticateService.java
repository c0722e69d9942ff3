/*
 * Turns the age range reported by the TapTap compliance SDK into a RealNameInfo. Both entry points
 * return an already-completed task. No network call or user prompt is involved.
 */
package com.dc.angry.plugin_lsr_taptap_v4.auth;

import com.dc.angry.abstraction.abs.auth.AbsAntiAuthService;
import com.dc.angry.api.service.external.IAuthenticateService;
import com.dc.angry.api.service.helper.ILoginHelper;
import com.dc.angry.api.service.internal.IAuthenticateInnerService;
import com.dc.angry.base.apt.ano.ServiceProvider;
import com.dc.angry.base.apt.ano.ServiceProviders;
import com.dc.angry.base.task.ITask;
import com.dc.angry.base.task.Tasker;
import com.taptap.sdk.compliance.TapTapCompliance;

@ServiceProviders({
        @ServiceProvider(extra = "taptap", value = IAuthenticateService.class),
        @ServiceProvider(extra = "taptap", value = IAuthenticateInnerService.class)
})

public class TapTapV4AuthenticateService extends AbsAntiAuthService {
    // The login result is ignored. Authentication here only reflects what the compliance SDK
    // currently knows.
    @Override
    public ITask<IAuthenticateService.RealNameInfo> platformAuthenticate(ILoginHelper.LoginResultInfo loginResultInfo) {
        return queryThirdAuthInfo();
    }

    @Override
    public ITask<IAuthenticateService.RealNameInfo> queryThirdAuthInfo() {
        IAuthenticateService.RealNameInfo result = new IAuthenticateService.RealNameInfo(false, 0);
        // A value of -1 means the SDK has no range, and the result stays unverified with
        // realNameType 0. Otherwise, 20 gives type 2 and 12 gives type 1. In both of those cases
        // the raw range value is stored as age.
        int ageRange = TapTapCompliance.getAgeRange();
        if (ageRange == -1) {
            result.isVerify = false;
            result.realNameType = 0;

        } else {
            result.isVerify = true;

            if (ageRange >= 18) {
                result.realNameType = 2;
            } else {
                result.realNameType = 1;
            }
            result.age = ageRange;
        }
        // This always succeeds, even when the user is unverified, so callers must check isVerify
        // rather than rely on the task failing.
        return Tasker.success(result);
    }
}
