package com.dc.angry.api.service.external;

/**
 * Event service: the game reports its role events here, and IEventInnerService listeners hear
 * them.
 */
public interface IEventService {

    /** Reports a role event of the given type, e.g. creating or entering with a role. */
    void sendRoleEvent(String type, IPayService.Role role);
}
