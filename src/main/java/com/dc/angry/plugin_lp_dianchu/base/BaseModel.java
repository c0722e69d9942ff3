/*
 * Holds what a model needs from its creator: the success callback it reports to, a page id (empty
 * by default), a per-model cache map, and a JSON parse helper.
 */
package com.dc.angry.plugin_lp_dianchu.base;

import com.alibaba.fastjson.JSON;
import com.dc.angry.utils.log.Agl;

import java.util.HashMap;
import java.util.Map;

/**
 * 向modle层提供一些支持,如有相同的支持需要,可以在此抽取并集成
 */
public abstract class BaseModel<T> {

    public Map<String, Object> cache = new HashMap<>();
    public ApiCallbacks.SuccessCallback<T> contract;
    public final String pageId;

    public BaseModel(ApiCallbacks.SuccessCallback<T> contract) {
        this(contract, "");
    }

    public BaseModel(ApiCallbacks.SuccessCallback<T> contract, String pageId) {
        this.contract = contract;
        this.pageId = pageId;

    }

    /**
     * Returns null instead of throwing when fastjson cannot parse the data, and logs only the
     * exception message.
     */
    public <J> J parseJson(String data, Class<J> clz){
        try{
            return JSON.parseObject(data, clz);
        }catch (Exception e){
            Agl.e(e.getMessage());
            return null;
        }
    }

}
