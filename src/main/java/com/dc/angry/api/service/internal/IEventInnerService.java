package com.dc.angry.api.service.internal;

import com.dc.angry.api.service.external.IPayService;
import com.dc.angry.base.arch.action.Action2;

/**
 * The SDK side of the event service.
 */
public interface IEventInnerService {

    /** The listener gets each role event the game reports: its type and the role. */
    void addRoleEventListener(Action2<String, IPayService.Role> listener);
}
