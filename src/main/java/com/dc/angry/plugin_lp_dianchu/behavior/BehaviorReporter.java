/*
 * Sends behavior-tracking records as log events. The reporting methods fill a BehaviorBean with a
 * status (START, PROCESSING, OTHER or END), an event name, a trace id and step numbers, turn it
 * into a JSONObject and pass it to AKLogger.event under group dianchu_sdk and name
 * behavior_summary. All state is static and shared: currentEvent names the open event, stepCounter
 * counts records since the last start, and each of the five named events keeps its own step and
 * trace id. An event must be started first, because later records copy the trace id that its start
 * stored; the report* helpers add PROCESSING records to whichever event is current.
 */
package com.dc.angry.plugin_lp_dianchu.behavior;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dc.angry.abstraction.impl.log.AKLogger;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseErrBean;
import com.dc.angry.utils.log.Agl;

/**
 * 行为上报类
 */
public class BehaviorReporter {

    public static final String EVENT_GROUP = "dianchu_sdk";

    public final static String eventSummary = "behavior_summary";
    public final static String STATUS_START = "START";
    public final static String STATUS_PROCESSING = "PROCESSING";
    public final static String STATUS_OTHER = "OTHER";
    public final static String STATUS_END = "END";

    /**
     * Set by startEvent and cleared by endEvent, except for account_cache. processBehavior,
     * startBehavior, endBehavior and reportPageBehavior use it as the event name.
     */
    public static String currentEvent = "";

    public final static String EVENT_LOGIN = "login";
    public final static String EVENT_PAY = "pay";
    public final static String EVENT_USER_CENTER = "user_center";
    public final static String EVENT_ADDICTION = "addiction";
    public final static String EVENT_ACCOUNT_CACHE = "account_cache";
    public final static String EVENT_OTHER = "other";

    public final static String TYPE_REQUEST = "request";
    public final static String TYPE_BUSINESS_JUMP = "business_jump";
    public final static String TYPE_CLICK = "click";
    public final static String TYPE_UI = "ui";

    /**
     * Shared by all events: startEvent resets it to 1 and fillBehaviorStep adds one, so totalStep
     * counts records since the most recent start of any event.
     */
    public static int stepCounter;

    //登陆分步与追踪流水号
    public final static int defaultStep = 1;
    /**
     * Per-event step and trace pairs exist only for the five named events. Only that event's own
     * start resets them; endEvent leaves them as they are.
     */
    public static int loginStep = defaultStep;
    public static long loginTraceId;

    public static int payStep = defaultStep;
    public static long payTraceId;

    public static int userCenterStep = defaultStep;
    public static long userCenterTraceId;

    public static int addictionStep = defaultStep;
    public static long addictionTraceId;

    public static int accountCacheStep = defaultStep;
    public static long accountCacheTraceId;

    /**
     * 页面进入上报
     * @param page12digit     页面ID
     * @param beginBehaviorId 首个行为ID
     */
    public static synchronized void reportPageBehavior(String page12digit, String beginBehaviorId) {
        // Starts a new event under the current name, so entering a page restarts the step count
        // and replaces the trace id of the open event.
        startPageEvent(page12digit, beginBehaviorId /*页面对应的首个行为ID*/, currentEvent);
    }

    /**
     * 通用的行为上报
     * @param behaviorBean
     */
    public static synchronized void processBehavior(BehaviorBean behaviorBean) {
        //currentEvent 可能为空，此时仍继续上报
        processingEvent(currentEvent, behaviorBean);
    }

    public static synchronized void startBehavior(BehaviorBean behaviorBean) {
        //currentEvent 可能为空，此时仍继续上报
        startEvent(currentEvent, behaviorBean);
    }

    public static synchronized void startEvent(String behaviorEvent, BehaviorBean behaviorBean) {
        // Reset before totalStep is read below, so a START record carries totalStep 1.
        stepCounter = defaultStep;
        behaviorBean.behaviorStatus = STATUS_START;
        behaviorBean.behaviorEvent = behaviorEvent;
        currentEvent = behaviorEvent;

        long traceId;
        int singleStep = 1;
        int totalStep = stepCounter;
        if (EVENT_LOGIN.equals(behaviorEvent)) {
            loginStep = defaultStep;
            // The bean's identity hash, because BehaviorBean does not override hashCode, widened
            // to long; it is stored so later records of this event share it.
            traceId = behaviorBean.hashCode(); //流水号
            loginTraceId = traceId;
        } else if (EVENT_PAY.equals(behaviorEvent)) {
            payStep = defaultStep;
            traceId = behaviorBean.hashCode(); //流水号
            payTraceId = traceId;
        } else if (EVENT_USER_CENTER.equals(behaviorEvent)) { //用户中心
            userCenterStep = defaultStep;
            traceId = behaviorBean.hashCode(); //流水号
            userCenterTraceId = traceId;
        } else if (EVENT_ADDICTION.equals(behaviorEvent)) { //防沉迷
            addictionStep = defaultStep;
            traceId = behaviorBean.hashCode(); //流水号
            addictionTraceId = traceId;
        } else if (EVENT_ACCOUNT_CACHE.equals(behaviorEvent)) { //账号缓存
            accountCacheStep = defaultStep;
            traceId = behaviorBean.hashCode(); //流水号
            accountCacheTraceId = traceId;
        } else {
            // An empty or unknown event name gets a trace id on the START record only; its later
            // records get traceId 0 from fillBehaviorStep.
            traceId = behaviorBean.hashCode(); //流水号
            singleStep = 1;
        }
        behaviorBean.singleStep = singleStep;
        behaviorBean.traceId = traceId;
        behaviorBean.totalStep = totalStep;

        // Only a warning: the record is still logged with an empty event name.
        if (TextUtils.isEmpty(behaviorBean.behaviorEvent)) {
            Agl.w("dianchuSDK>>>: behaviorEvent can not be null ...");
        }
        // The round trip through a JSON string turns the bean's public fields into a JSONObject
        // for the logger.
        JSONObject extra = JSON.parseObject(JSON.toJSONString(behaviorBean));
        AKLogger.event(EVENT_GROUP, eventSummary, extra);
    }

    public static synchronized void startPageEvent(String page12digit, String beginBehaviorId, String behaviorEvent) {
        BehaviorBean bean = new BehaviorBean(page12digit);
        bean.behavior_id = beginBehaviorId;
        startEvent(behaviorEvent, bean);
    }

    public static synchronized void otherBehavior(String behaviorEnum, BehaviorBean behaviorBean) {
        behaviorBean.behaviorStatus = STATUS_OTHER;
        // behaviorEnum serves as the event name here, and no empty-name warning is logged.
        fillBehaviorStep(behaviorBean, behaviorEnum);
        JSONObject extra = JSON.parseObject(JSON.toJSONString(behaviorBean));
        AKLogger.event(EVENT_GROUP, eventSummary, extra);
    }

    public static synchronized void processingEvent(String behaviorEvent, BehaviorBean behaviorBean) {
        behaviorBean.behaviorStatus = STATUS_PROCESSING;
        fillBehaviorStep(behaviorBean, behaviorEvent);
        // Checked after fillBehaviorStep has copied the behaviorEvent argument into the bean, so
        // the warning reflects the argument.
        if (TextUtils.isEmpty(behaviorBean.behaviorEvent)) {
            Agl.w("dianchuSDK>>>: behaviorEvent can not be null ...");
        }
        JSONObject extra = JSON.parseObject(JSON.toJSONString(behaviorBean));
        AKLogger.event(EVENT_GROUP, eventSummary, extra);
    }

    public static synchronized void endBehavior(BehaviorBean behaviorBean) {
        endEvent(currentEvent, behaviorBean);
    }

    public static synchronized void endPage(String page12digit) {
        endBehavior(new BehaviorBean(page12digit));
    }

    public static synchronized void endEvent(String behaviorEvent, BehaviorBean behaviorBean) {
        behaviorBean.behaviorStatus = STATUS_END;
        behaviorBean.behavior_id = BehaviorCodes.behavior9999;
        behaviorBean.behaviorEvent = behaviorEvent;
        if (!EVENT_ACCOUNT_CACHE.equals(behaviorEvent)) {
            //账号缓存事件结束时保留当前事件
            currentEvent = "";
        }
        // Uses the argument, not the just-cleared currentEvent, so END still counts a step.
        // Example: after login's START and one PROCESSING record, END gets singleStep 3 and
        // totalStep 3.
        fillBehaviorStep(behaviorBean, behaviorEvent);
        JSONObject extra = JSON.parseObject(JSON.toJSONString(behaviorBean));
        AKLogger.event(EVENT_GROUP, eventSummary, extra);
    }

    public static void reportBusinessRequest(String page12digit, String url) {
        // Not synchronized itself; the class lock is taken inside processBehavior.
        processBehavior(new BehaviorBean(page12digit, url, TYPE_REQUEST, BehaviorCodes.behavior0200));
    }

    public static void reportBehavior(String page12digit, String behavior13digit) {
        reportBusinessJump(page12digit, behavior13digit, "");
    }

    public static void reportRequest(String page12digit, String url, String behavior13digit, String account) {
        reportRequestWithLogin(page12digit, url, behavior13digit, "", account);
    }

    public static void reportRequestWithLogin(String page12digit, String url, String behavior13digit, String loginAndPayType, String account) {
        BehaviorBean bean = new BehaviorBean(page12digit, url, TYPE_REQUEST, behavior13digit);
        bean.loginAndPayType = loginAndPayType;
        // Set even when empty or null. reportRequestWithAccount instead keeps the default empty
        // string when the account is empty.
        bean.account = account;
        processBehavior(bean);
    }

    public static void reportRequest(String page12digit, String url, String behavior13digit) {
        processBehavior(new BehaviorBean(page12digit, url, TYPE_REQUEST, behavior13digit));
    }

    /**
     * 业务点击事件
     * @param page12digit
     * @param behavior13digit
     */
    public static void reportClick(String page12digit, String behavior13digit) {
        BehaviorBean bean = new BehaviorBean(page12digit);
        bean.behavior_id = behavior13digit;
        bean.behaviorType = TYPE_CLICK;
        processBehavior(bean);
    }

    /**
     * 业务跳转事件
     * @param page12digit
     * @param behavior13digit
     */
    public static void reportBusinessJump(String page12digit, String behavior13digit, String loginAndPayType) {
        BehaviorBean bean = new BehaviorBean(page12digit);
        bean.behavior_id = behavior13digit;
        bean.behaviorType = TYPE_BUSINESS_JUMP;
        bean.loginAndPayType = loginAndPayType;
        processBehavior(bean);
    }

    public static void reportRequestWithType(String page12digit, String url, String behavior13digit, String loginAndPayType) {
        BehaviorBean bean = new BehaviorBean(page12digit, url, TYPE_REQUEST, behavior13digit);
        bean.loginAndPayType = loginAndPayType;
        processBehavior(bean);
    }

    public static void reportRequestWithAccount(String page12digit, String url, String behavior13digit, String loginAndPayType, String account) {
        BehaviorBean bean = new BehaviorBean(page12digit, url, TYPE_REQUEST, behavior13digit);
        bean.loginAndPayType = loginAndPayType;
        if (!TextUtils.isEmpty(account)) {
            bean.account = account;
        }
        processBehavior(bean);
    }

    public static long reportError(ResponseErrBean err, String page12digits) {
        // err must be non-null; its requestPath, detail, extraMessage and code fill the record.
        BehaviorBean bean = new BehaviorBean(page12digits, err.requestPath, TYPE_REQUEST, BehaviorCodes.behavior0400);
        bean.errorMsg = err.detail;
        if (!TextUtils.isEmpty(err.extraMessage)) {
            bean.loginAndPayType = err.extraMessage;
        }
        if (err.code == -3) {
            bean.behavior_id = BehaviorCodes.behavior0401;
        }
        processBehavior(bean);
        // Read after processBehavior has filled it: the trace id of the current named event, or 0
        // if currentEvent is empty or not one of the five.
        return bean.traceId;
    }

    /**
     * Not synchronized itself; otherBehavior, processingEvent and endEvent call it while holding
     * the class lock. For a name outside the five events, currentStep and traceId stay 0.
     */
    public static void fillBehaviorStep(BehaviorBean behaviorBean, String behaviorEvent) {
        int currentStep = 0;
        long traceId = 0;
        stepCounter++;
        if (EVENT_LOGIN.equals(behaviorEvent)) {
            loginStep++;
            currentStep = loginStep;
            traceId = loginTraceId;
        } else if (EVENT_PAY.equals(behaviorEvent)) { //支付
            payStep++;
            currentStep = payStep;
            traceId = payTraceId;
        } else if (EVENT_USER_CENTER.equals(behaviorEvent)) { //用户中心
            userCenterStep++;
            currentStep = userCenterStep;
            traceId = userCenterTraceId;
        } else if (EVENT_ADDICTION.equals(behaviorEvent)) { //防沉迷
            addictionStep++;
            currentStep = addictionStep;
            traceId = addictionTraceId;
        } else if (EVENT_ACCOUNT_CACHE.equals(behaviorEvent)) {
            accountCacheStep++;
            currentStep = accountCacheStep;
            traceId = accountCacheTraceId;
        }
        // totalStep runs across events. Example: if pay starts after login's START and one
        // PROCESSING record, the next processingEvent for login gets singleStep 3 but totalStep 2.
        behaviorBean.totalStep = stepCounter;
        behaviorBean.behaviorEvent = behaviorEvent;
        behaviorBean.traceId = traceId;
        behaviorBean.singleStep = currentStep;
    }
}
