package com.dc.angry.api.service.internal;

/**
 * Turns login notifications of INotifyService into DC monitor events.
 */
public interface IDCEventManagerService {

    /** Registers the event action with INotifyService once more. */
    void addEventAction();
}
