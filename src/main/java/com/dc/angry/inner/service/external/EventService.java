/*
 * Both service annotations name this one class. sendRoleEvent calls every listener in
 * roleEventListeners synchronously, on the sender's thread, and passes type and role through
 * unchanged.
 */
package com.dc.angry.inner.service.external;

import com.dc.angry.api.service.external.IEventService;
import com.dc.angry.api.service.external.IPayService;
import com.dc.angry.api.service.internal.IEventInnerService;
import com.dc.angry.base.apt.ano.ServiceProvider;
import com.dc.angry.base.apt.ano.ServiceProviders;
import com.dc.angry.base.arch.action.Action2;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Passes the role events the game reports to every listener, in the order they were added.
 */
@ServiceProviders({
        @ServiceProvider(IEventService.class),
        @ServiceProvider(IEventInnerService.class)
})
public class EventService implements IEventService, IEventInnerService {

    // Copy-on-write, so a listener added while an event is being sent does not disturb the loop,
    // which sees the list as it was when iteration began. Duplicates are kept, so a listener added
    // twice is called twice.
    private final List<Action2<String, IPayService.Role>> roleEventListeners = new CopyOnWriteArrayList<>();

    @Override
    public void sendRoleEvent(String type, IPayService.Role role) {
        for (Action2<String, IPayService.Role> listener : roleEventListeners) {
            // A listener that throws ends the loop, and listeners after it do not get that event.
            listener.call(type, role);
        }
    }

    @Override
    public void addRoleEventListener(Action2<String, IPayService.Role> listener) {
        roleEventListeners.add(listener);
    }
}
