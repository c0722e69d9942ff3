package com.dc.angry.api.service.internal;

import com.dc.angry.api.service.external.IAuthenticateService;
import com.dc.angry.api.service.helper.ILoginHelper;
import com.dc.angry.base.task.ITask;

/**
 * The real-name step of an anti-addiction login: verifies the user that logged in with the platform
 * and uploads the result.
 */
public interface IAuthenticateInnerService {
    ITask<IAuthenticateService.RealNameInfo> authenticate(ILoginHelper.LoginResultInfo loginResultInfo);
}
