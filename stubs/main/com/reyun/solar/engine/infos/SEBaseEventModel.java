package com.reyun.solar.engine.infos;

import org.json.JSONObject;

/**
 * Stand-in for SolarEngine's event model base (not served by any registry): the custom properties
 * sent with every event.
 */
public class SEBaseEventModel {

    public JSONObject customProperties;

    public void setCustomProperties(JSONObject customProperties) {
        this.customProperties = customProperties;
    }
}
