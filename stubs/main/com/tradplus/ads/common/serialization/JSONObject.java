/*
 * STAND-IN for the JSON object bundled in the TradPlus SDK (com.tradplus.ads), which no registry
 * here serves: fastjson's JSONObject under the SDK's name. Not the real SDK.
 */
package com.tradplus.ads.common.serialization;

import java.util.Map;

/**
 * A JSON object built from a map; toJSONString gives its text.
 */
public class JSONObject extends com.alibaba.fastjson.JSONObject {
    public JSONObject(Map<String, Object> map) {
        super(map);
    }
}
