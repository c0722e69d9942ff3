/*
 * Holds one behavior-report record as public mutable fields; BehaviorReporter sets its status,
 * event name, trace id and step numbers, then serializes its public fields to JSON for logging.
 */
package com.dc.angry.plugin_lp_dianchu.behavior;

import com.dc.angry.utils.common.DeviceUtil;

public class BehaviorBean {

    /**
     * 事件状态
     */
    public String behaviorStatus = "";
    /**
     * 事件名称：如 登陆、支付等
     */
    public String behaviorEvent = "";
    public String page_id = "";
    public String behavior_id = "";

    public String behaviorType = "";
    public String errorMsg = "";

    /**
     * String fields start as empty strings, so a record that never sets one carries "" rather than
     * null.
     */
    public String requestPath = "";
    /**
     * 登陆或支付的具体类型
     */
    public String loginAndPayType = "";

    public final String platform = "android";
    /**
     * 当前登陆的账号
     */
    public String account = "";
    public String uid = "";
    /**
     * Read from DeviceUtil.appUUId when each bean is constructed and never changed afterwards.
     */
    public final String launchId = DeviceUtil.appUUId;
    /**
     * 事件流水号
     */
    public long traceId;
    /**
     * 事件内的分步序号
     */
    public int singleStep;
    /**
     * traceId, singleStep and totalStep stay 0 until BehaviorReporter fills them in.
     */
    public int totalStep;

    public BehaviorBean() {
    }

    public BehaviorBean(String pageId) {
        page_id = pageId;
    }

    /**
     * The two-String form takes the type first, unlike the one-String form, which takes a page id.
     */
    public BehaviorBean(String behaviorType, String behavior_id) {
        this.behaviorType = behaviorType;
        this.behavior_id = behavior_id;
    }

    public BehaviorBean(String page_id, String requestPath, String behaviorType, String behavior_id) {
        this.page_id = page_id;
        this.requestPath = requestPath;
        this.behavior_id = behavior_id;
        this.behaviorType = behaviorType;
    }

    /**
     * Same strings as the four-argument form minus the page id, but in a different order: type,
     * path, then id.
     */
    public BehaviorBean(String behaviorType, String requestPath, String behavior_id) {
        this.behaviorType = behaviorType;
        this.requestPath = requestPath;
        this.behavior_id = behavior_id;
    }
}
