package com.dc.angry.inner.service.helper.account;

import com.dc.angry.api.service.external.IAccountService;

/**
 * The account operations against one version of the user center.
 */
public interface IAccountOperator extends IAccountService {

    /** Injects the operator's services and builds its remote API; call once before any request. */
    void inject();
}
