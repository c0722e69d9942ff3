package com.reyun.solar.engine.infos;

import org.json.JSONObject;

/**
 * Stand-in for SolarEngine's login event (not served by any registry): the account and
 * the type the app passes.
 */
public class SELoginEventModel extends SEBaseEventModel {

    public final String accountId;
    public final String type;

    public SELoginEventModel(String accountId, String type, JSONObject customProperties) {
        this.accountId = accountId;
        this.type = type;
        this.customProperties = customProperties;
    }
}
