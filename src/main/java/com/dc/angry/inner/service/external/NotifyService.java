package com.dc.angry.inner.service.external;

import com.alibaba.fastjson.JSONObject;
import com.dc.angry.api.service.external.INotifyService;
import com.dc.angry.base.apt.ano.ServiceProvider;
import com.dc.angry.base.arch.action.Action3;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The SDK's event bus: every notification goes to every listener, in the order they observed.
 */
@ServiceProvider(INotifyService.class)
public class NotifyService implements INotifyService {

    private final Map<String, Action3<String, String, JSONObject>> listeners = new LinkedHashMap<>();

    @Override
    public void notify(String id, String sender, JSONObject data) {
        // Listeners run on the notifying thread, outside the lock, so one may observe or remove.
        List<Action3<String, String, JSONObject>> current;
        synchronized (listeners) {
            current = new ArrayList<>(listeners.values());
        }
        for (Action3<String, String, JSONObject> listener : current) {
            listener.call(id, sender, data);
        }
    }

    @Override
    public String observe(Action3<String, String, JSONObject> listener) {
        String observeId = UUID.randomUUID().toString();
        synchronized (listeners) {
            listeners.put(observeId, listener);
        }
        return observeId;
    }

    @Override
    public void remove(String observeId) {
        synchronized (listeners) {
            listeners.remove(observeId);
        }
    }
}
