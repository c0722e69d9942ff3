package com.dc.angry.api.bean.log;

/**
 * Base of the beans that the backend log service writes as JSON.
 */
public abstract class AbsLogInfo {
}
