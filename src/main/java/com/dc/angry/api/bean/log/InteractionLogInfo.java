package com.dc.angry.api.bean.log;

/**
 * An interaction log, written as an event by the backend log service.
 */
public class InteractionLogInfo extends AbsLogInfo {
}
