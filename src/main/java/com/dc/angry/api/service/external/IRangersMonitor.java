/*
 * Declares reporting hooks for a named event with parameters, a purchase amount and a registration
 * method.
 */
package com.dc.angry.api.service.external;

import java.util.Map;

public interface IRangersMonitor {

    void onEvent3(String eventName, Map<String, Object> params);

    void onEventPurchase(int amount);

    void onEventRegister(String method);

}
