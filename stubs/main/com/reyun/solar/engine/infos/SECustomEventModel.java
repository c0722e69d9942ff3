package com.reyun.solar.engine.infos;

import org.json.JSONObject;

/**
 * Stand-in for SolarEngine's custom event (not served by any registry).
 */
public class SECustomEventModel extends SEBaseEventModel {

    public final String eventName;
    public final JSONObject properties;

    public SECustomEventModel(String eventName, JSONObject properties, JSONObject customProperties) {
        this.eventName = eventName;
        this.properties = properties;
        this.customProperties = customProperties;
    }
}
