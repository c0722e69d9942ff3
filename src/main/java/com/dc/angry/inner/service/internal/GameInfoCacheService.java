package com.dc.angry.inner.service.internal;

import com.dc.angry.api.service.IServiceLifecycle;
import com.dc.angry.api.service.external.ICustomerService;
import com.dc.angry.api.service.external.IPayService;
import com.dc.angry.api.service.internal.IEventInnerService;
import com.dc.angry.api.service.internal.IGameInfoCacheService;
import com.dc.angry.base.apt.ano.ServiceProvider;

/**
 * Keeps the last role the game reported through the event service.
 */
@ServiceProvider(IGameInfoCacheService.class)
public class GameInfoCacheService implements IGameInfoCacheService, IServiceLifecycle<Object> {

    IEventInnerService mEventInnerService;

    private volatile IPayService.Role cachedRoleInfo;

    @Override
    public IPayService.Role getCachedRoleInfo() {
        return cachedRoleInfo;
    }

    @Override
    public ICustomerService.CustomerInfo getCachedCustomerInfo() {
        // CustomerInfo carries nothing of the role yet; it is given once the game is in with one.
        return cachedRoleInfo == null ? null : new ICustomerService.CustomerInfo();
    }

    @Override
    public void onServiceLoad(Object config) {
    }

    @Override
    public void onServiceStart() {
        mEventInnerService.addRoleEventListener((type, role) -> cachedRoleInfo = role);
    }

    @Override
    public void onServiceUnload() {
    }
}
