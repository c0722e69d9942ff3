/*
 * Decides whether the current account may keep playing by querying the anti-addiction service, and
 * falls back to the real-name user-info endpoint when that fails. checkPlayAllowed sends the
 * query. For the first query, awaitLogin holds the reply until onLoginResult supplies the
 * first-login flag or three seconds pass. handleResponse then stores the data on DianchuSdkManager
 * and acts on the identity type: it logs the cached account in, restarts a countdown through
 * scheduleAdultPrompt, or shows a real-name or blocking dialog. Timers run as messages and posts
 * on the SDK main Handler, and the static fields are state shared between these calls.
 */
package com.dc.angry.plugin_lp_dianchu.help;

import android.os.SystemClock;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.dc.angry.abstraction.impl.log.AKLogger;
import com.dc.angry.abstraction.ui.TipsDialog;
import com.dc.angry.api.R;
import com.dc.angry.api.service.helper.ILoginHelper;
import com.dc.angry.base.arch.action.Action1;
import com.dc.angry.base.task.IAwait;
import com.dc.angry.base.task.api.IDisposable;
import com.dc.angry.plugin_lp_dianchu.DianchuSdkManager;
import com.dc.angry.plugin_lp_dianchu.LoginAccountHelper;
import com.dc.angry.plugin_lp_dianchu.bean.ResultBean;
import com.dc.angry.plugin_lp_dianchu.behavior.BehaviorBean;
import com.dc.angry.plugin_lp_dianchu.behavior.BehaviorReporter;
import com.dc.angry.plugin_lp_dianchu.db.GameAccountBean;
import com.dc.angry.plugin_lp_dianchu.dc_plus.dialog.AddictionTipsDialog;
import com.dc.angry.plugin_lp_dianchu.response.AddicationBean;
import com.dc.angry.plugin_lp_dianchu.response.BaseResponseBean;
import com.dc.angry.plugin_lp_dianchu.response.UserNriclinfoBean;
import com.dc.angry.plugin_lp_dianchu.tools.DialogManager;
import com.dc.angry.plugin_lp_dianchu.tools.DialogUtil;
import com.dc.angry.utils.log.Agl;

import java.util.HashMap;
import java.util.Map;

public class AntiAddictionHelper {
    /**
     * Counts checkPlayAllowed calls, and nothing here resets it. Only a reply that sees the value
     * 1 waits for the login result; later replies pass firstLoginTag false.
     */
    public static int requestCount;
    /**
     * Callback parked by awaitLogin. It is set to null when it fires, so whichever comes first,
     * the login result or the timeout, delivers, and the other finds null.
     */
    public static Action1<Boolean> pendingCallback;
    /**
     * Login result not yet consumed. notifyPendingCallback clears it after use, so one result
     * answers one waiting callback, and a result that arrives early is kept until awaitLogin runs.
     */
    public static ILoginHelper.LoginResultInfo loginResultInfo;

    /**
     * Event names for logAbnormal that separate a bad identity type, bad fallback data and a
     * failed anti-addiction request.
     */
    public static final String ERROR_IDENTITY_TYPE = "identity_type_error";
    public static final String ERROR_DEMOTION_RESPONSE_DATE = "demotion_response_date_error";
    public static final String ERROR_REQUEST_ADDICTION = "request_andi_addiction_error";
        /**
         * With no current account, the request is sent with an empty map. Example: the first call
         * makes requestCount 1 and its reply waits for the login flag; a second call makes it 2
         * and its reply is handled at once as not a first login.
         */
        public static void checkPlayAllowed() {
            requestCount++;
            Map<String,Object> map = new HashMap<>();
            GameAccountBean bean = DianchuSdkManager.getInstance().getCurrentAccount();
            if (bean!=null){
                map.put("account_id", bean.getUid());
            }
            DianchuSdkManager.getInstance().requestService(map, "game/IsUserAllowToPlay", "anti-addiction").await(new IAwait<ResultBean>() {
                @Override
                public void onSubscribe(IDisposable disposable) {

                }

                @Override
                public void onSuccess(ResultBean resultBean) {
                    // requestCount is read when the reply arrives, not when the request was sent.
                    // If another check started in between, this reply also takes the
                    // non-first-login path.
                    if (requestCount == 1) {
                        awaitLogin(b -> {
                            handleResponse(resultBean, b);
                        });
                    } else {
                        handleResponse(resultBean, false);
                    }
                }
                @Override
                public void onError(Throwable throwable) {
                    // A transport failure is handled like a failed service reply: it is logged,
                    // then the real-name fallback runs with code -1.
                    logAbnormal(ERROR_REQUEST_ADDICTION, "请求防沉迷接口异常:" + throwable.getMessage());
                    handleDemotion(-1);
                }
            });
        }

    /**
     * Clears only these three message codes. Runnables queued with post or postDelayed, such as
     * the awaitLogin timeout, stay queued.
     */
    public static void cancelPendingMessages() {
        DianchuSdkManager.getInstance().getMainHandler().removeMessages(MessageHandler.MSG_AWAIT_TICK);
        DianchuSdkManager.getInstance().getMainHandler().removeMessages(MessageHandler.MSG_ANTI_ADDICTION_TIMER);
        DianchuSdkManager.getInstance().getMainHandler().removeMessages(MessageHandler.MSG_ADDICTION_CHECK);
    }

    // Waits for the login result; falls back to "not first login" after 3 seconds
    public static synchronized void awaitLogin(Action1<Boolean> callback) {
        // Storing the callback and then notifying lets a login result that has already arrived
        // answer it at once. Otherwise the delayed runnable below answers false after 3000 ms.
        pendingCallback = callback;
        notifyPendingCallback();
        DianchuSdkManager.getInstance().getMainHandler().postDelayed(() -> {
            // Takes the same class lock as the synchronized methods, so the timeout and
            // onLoginResult cannot both deliver. The callback, and with it handleResponse, runs
            // while that lock is held.
            synchronized (AntiAddictionHelper.class) {
                if (pendingCallback != null) {
                    Action1<Boolean> waiting = pendingCallback;
                    pendingCallback = null;
                    waiting.call(false);
                }
            }
        }, 3000L);
    }

    public static synchronized void notifyPendingCallback() {
        if (pendingCallback == null) {
            return;
        }
        // With no stored result, the callback stays parked until onLoginResult or the timeout.
        if (loginResultInfo != null) {
            pendingCallback.call(loginResultInfo.getFirstLoginTag());
            pendingCallback = null;
            loginResultInfo = null;
        }
    }

    /**
     * Works whether it runs before or after awaitLogin. If no callback is waiting yet, the info is
     * stored and used later.
     */
    public static synchronized void onLoginResult(ILoginHelper.LoginResultInfo info) {
        loginResultInfo = info;
        notifyPendingCallback();
    }
    /**
     * Applies one anti-addiction reply, and firstLoginTag selects the first-login branch. Any
     * exception inside, including a body that parses to null, ends in logAbnormal and
     * handleDemotion(-1).
     */
    public static void handleResponse(ResultBean value, boolean firstLoginTag) {
        try {
            AddicationBean bean = JSON.parseObject(value.getBody(), AddicationBean.class);
            AddicationBean.DataEntity dataEntity = bean.getData();
            int code = value.getCode();
            // These four codes go to the real-name fallback before dataEntity is used, so such
            // replies need no data part and nothing is stored.
            if (code ==224||code ==228||code ==110||code ==104) {//防沉迷接口请求失败
                handleDemotion(code);
                return;
            }
            // Seconds since boot, truncated to int: elapsedRealtime 7,205,300 ms gives 7205. The
            // value is stamped onto the data along with the reply code before storing.
            int realtime = (int) (SystemClock.elapsedRealtime() / 1000L);
            dataEntity.setRealtime(realtime);
            dataEntity.code = code;
            DianchuSdkManager.getInstance().setAddictionInfo(dataEntity);
            // Removing before sending leaves a single check queued 5 seconds out, however many
            // replies arrive.
            DianchuSdkManager.getInstance().getMainHandler().removeMessages(MessageHandler.MSG_ADDICTION_CHECK);
            DianchuSdkManager.getInstance().getMainHandler().sendEmptyMessageDelayed(MessageHandler.MSG_ADDICTION_CHECK, 5000L);
            Agl.i("dianchuSDK>>>: elapsedRealtime start: %s", dataEntity.getRealtime());
            // Types 0 and 1 report the behavior, post dialog type 2 and stop here, whatever
            // firstLoginTag says.
            if (dataEntity.getIdentity_type() == 0 || dataEntity.getIdentity_type() == 1) {
                BehaviorBean behaviorBean = new BehaviorBean();
                behaviorBean.errorMsg = "未实名";
                behaviorBean.behavior_id = "behavior_1020";
                BehaviorReporter.currentEvent = "PROCESSING";
                BehaviorReporter.processBehavior(behaviorBean);
                //未认证需要弹框提示去实名
                DianchuSdkManager.getInstance().getMainHandler().post(
                        () -> DialogUtil.showDialogOfType(2));
                return;
            }
            // Only types 3 and 2 are handled on a first login. Any other type falls through to the
            // shared branch below and ends in the abnormal-type path.
            if (firstLoginTag) {//首次登陆
                if (dataEntity.getIdentity_type() == 3) {//成人
                    DianchuSdkManager.getInstance().getMainHandler().sendEmptyMessage(MessageHandler.MSG_SHOW_INTRO_DIALOG);
                    LoginAccountHelper.loginCachedAccount();
                    return;
                } else if (dataEntity.getIdentity_type() == 2) {//待成年
                    // A type 2 that may still play gets the intro dialog, login, a countdown reset
                    // to away_time and the tips prompt forced on. A type 2 that may not play gets
                    // only the real-name tips message.
                    if (dataEntity.isCan_still_play()) {
                        DianchuSdkManager.getInstance().getMainHandler().sendEmptyMessage(MessageHandler.MSG_SHOW_INTRO_DIALOG);
                        LoginAccountHelper.loginCachedAccount();
                        //重置倒计时
                        MessageHandler.awaitTime = dataEntity.getAway_time();
                        // awaitTime takes away_time before scheduling, so the prompt uses
                        // the server's value.
                        LoginAccountHelper.loginCachedAccount();
                        scheduleAdultPrompt(true);

                    } else {//禁玩时间  直接禁玩
                        DianchuSdkManager.getInstance().setAddictionInfo(dataEntity);
                        DianchuSdkManager.getInstance().getMainHandler().sendEmptyMessage(MessageHandler.MSG_SHOW_REALNAME_TIPS);
                    }
                    return;
                }
            }
            //不是首登 防沉迷某些节点接口触发
            if (dataEntity.getIdentity_type() == 3) {//成人
                // On later checks, type 3 only logs the cached account in again; no timer or
                // dialog is touched.
                LoginAccountHelper.loginCachedAccount();
                Agl.i("dianchuSDK>>>: 用户已成年 code:" + dataEntity.code);
            } else if (dataEntity.getIdentity_type() == 2) {//待成年
                // The old awaitTime is read before it is overwritten with away_time, so the old
                // value alone chooses the pop flag: old 120 gives scheduleAdultPrompt(false), old
                // 0 gives true.
                if (dataEntity.isCan_still_play()) {
                    //登陆 重置倒计时 仅遍历更新信息
                    LoginAccountHelper.loginCachedAccount();
                    // A positive awaitTime means the tips dialog is not shown again. Zero
                    // or less shows it.
                    if (MessageHandler.awaitTime > 0) {
                        //重置倒计时
                        MessageHandler.awaitTime = dataEntity.getAway_time();
                        scheduleAdultPrompt(false);
                    } else {
                        //重置倒计时
                        MessageHandler.awaitTime = dataEntity.getAway_time();
                        scheduleAdultPrompt(true);
                    }
                } else {//禁玩状态  直接禁玩
                    // Sets awaitTime to zero, then removes and resends the tick. MessageHandler
                    // sees a zero countdown on the next tick, with only one tick queued.
                    MessageHandler.awaitTime = 0;
                    DianchuSdkManager.getInstance().getMainHandler().removeMessages(MessageHandler.MSG_AWAIT_TICK);
                    DianchuSdkManager.getInstance().getMainHandler().sendEmptyMessage(MessageHandler.MSG_AWAIT_TICK);
                }
            } else {
                // Reached only for identity types other than 0 to 3. The type is reported and
                // logged with its value, and the real-name tips dialog follows.
                BehaviorBean behaviorBean = new BehaviorBean();
                behaviorBean.errorMsg = "防沉迷异常 identityType:" + dataEntity.getIdentity_type();
                behaviorBean.behavior_id = "behavior_1020";
                BehaviorReporter.currentEvent = "PROCESSING";
                BehaviorReporter.processBehavior(behaviorBean);
                logAbnormal(ERROR_IDENTITY_TYPE, "用户中心返回的identityType异常:" + dataEntity.getIdentity_type());
                showRealNameTips();
            }
        } catch (Exception e) {//防沉迷接口请求失败 用户中心实名
            logAbnormal(ERROR_REQUEST_ADDICTION, "请求防沉迷接口异常:" + e.getMessage());
            handleDemotion(-1);
        }
    }

    /**
     * Real-name fallback used when the anti-addiction answer is missing or unusable. code is the
     * service code, or -1 after an exception; uid and code are added to the warning event only
     * when an account is current.
     */
    public static void handleDemotion(int code) {
        Map<String, Object> args = new HashMap<>();
        GameAccountBean bean = DianchuSdkManager.getInstance().getCurrentAccount();
        if (bean != null) {
            args.put("uid", bean.getUid());
            args.put("errorCode", code);
        }
        AKLogger.event("anti_addiction_warn", "anti_addiction_demotion", args);
        LoginAccountHelper.fetchUserInfo().await(
                new IAwait<ResultBean>() {
                    @Override
                    public void onSubscribe(IDisposable disposable) {

                    }

                    @Override
                    public void onSuccess(ResultBean value) {
                        BaseResponseBean<UserNriclinfoBean.DataEntity> mBaseRet = JSON.parseObject(value.getBody(),
                                UserNriclinfoBean.class);
                        // A null parse result or missing data goes to the else branch below
                        // instead of throwing.
                        if (mBaseRet != null && mBaseRet.getData() != null) {
                            UserNriclinfoBean.DataEntity mRet = mBaseRet.getData();
                            // The real-name info is stored before branching, so it is kept
                            // whichever dialog follows.
                            DianchuSdkManager.getInstance().setRealNameInfo(mRet);
                            // An is_adult value of 1 needs no action beyond storing the info.
                            if (mRet.getIs_adult() == 1) {//实名
                            } else if (mRet.getIs_adult() == 2) {//未成人 禁玩
                                BehaviorBean behaviorBean = new BehaviorBean();
                                behaviorBean.behavior_id = "behavior_0011";
                                // Starts a new behavior trail when none is in progress and
                                // otherwise adds to the current one; dialog type 1 is then posted.
                                if (TextUtils.isEmpty(BehaviorReporter.currentEvent)) {
                                    BehaviorReporter.currentEvent = "addiction";
                                    BehaviorReporter.startBehavior(behaviorBean);
                                } else {
                                    BehaviorReporter.processBehavior(behaviorBean);
                                }
                                DianchuSdkManager.getInstance().getMainHandler().post(
                                        () -> DialogUtil.showDialogType(1));
                            } else {
                                // For any other is_adult value, is_extra_bonus 1 leads to the
                                // real-name tips dialog, and anything else to dialog type 2.
                                if (mRet.getIs_extra_bonus() == 1) {
                                    BehaviorBean behaviorBean = new BehaviorBean();
                                    behaviorBean.errorMsg = "实名信息异常";
                                    behaviorBean.behavior_id = "behavior_1020";
                                    BehaviorReporter.currentEvent = "PROCESSING";
                                    BehaviorReporter.processBehavior(behaviorBean);
                                    showRealNameTips();
                                } else {//未实名
                                    BehaviorBean behaviorBean = new BehaviorBean();
                                    behaviorBean.errorMsg = "未实名";
                                    behaviorBean.behavior_id = "behavior_1020";
                                    BehaviorReporter.currentEvent = "PROCESSING";
                                    BehaviorReporter.processBehavior(behaviorBean);
                                    DianchuSdkManager.getInstance().getMainHandler().post(
                                            () -> DialogUtil.showDialogOfType(2));
                                }
                            }
                        } else {
                            BehaviorBean behaviorBean = new BehaviorBean();
                            behaviorBean.errorMsg = "用户中心返回数据异常";
                            behaviorBean.behavior_id = "behavior_1020";
                            BehaviorReporter.currentEvent = "PROCESSING";
                            BehaviorReporter.processBehavior(behaviorBean);
                            showRealNameTips();
                            logAbnormal(ERROR_DEMOTION_RESPONSE_DATE, "用户中心实名 降级请求返回数据异常");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed user-info request also ends in the real-name tips dialog, with
                        // the error message carried in the behavior report.
                        BehaviorBean behaviorBean = new BehaviorBean();
                        behaviorBean.errorMsg = e.getMessage();
                        behaviorBean.behavior_id = "behavior_1020";
                        BehaviorReporter.currentEvent = "PROCESSING";
                        BehaviorReporter.processBehavior(behaviorBean);
                        showRealNameTips();
                    }
                });
    }

    /**
     * Posts the build to the main Handler, so the dialog uses the activity that is current when
     * the post runs. It has one button and a hidden checkbox.
     */
    public static void showRealNameTips() {
        DianchuSdkManager.getInstance().getMainHandler().post(
                () -> new TipsDialog.Builder(DianchuSdkManager.getInstance().getActivity())
                        .setDialogModel(3)
                        .setContentRes(com.dc.angry.plugin_lp_dianchu.R.string.sdk_id_verification_tips1)
                        .setTitleRes(com.dc.angry.plugin_lp_dianchu.R.string.sdk_id_verification_tips1_title)
                        .checkBoxIsHide(true)
                        .showSingleButton(true)
                        .setSingleButton(R.string.a_sdk_common_confirm_mainland, (dialog, which, isCheck) -> {
                            // Confirming exits the account with exitAccount(1), shows the primary
                            // dialog and then dismisses this one.
                            DianchuSdkManager.getInstance().exitAccount(1);
                            DialogUtil.showPrimaryDialog();
                            dialog.dismiss();
                        }).create().show());
    }

    /**
     * Outside legacy mode, only the tick message is restarted and shouldPop is ignored. In legacy
     * mode, an AddictionTipsDialog may be queued first, then the anti-addiction timer message is
     * restarted.
     */
    public static void scheduleAdultPrompt(boolean shouldPop) {
        if (!DianchuSdkManager.getInstance().isLegacyMode()) {
            DianchuSdkManager.getInstance().getMainHandler().removeMessages(MessageHandler.MSG_AWAIT_TICK);
            DianchuSdkManager.getInstance().getMainHandler().sendEmptyMessage(MessageHandler.MSG_AWAIT_TICK);
            return;
        }
        if (shouldPop) {
            DianchuSdkManager.getInstance().getMainHandler().post(() ->
                    DialogManager.getInstance().postShowDialog(new AddictionTipsDialog()));
        }
        // Removing and then sending keeps the timer message from being queued twice.
        DianchuSdkManager.getInstance().getMainHandler().removeMessages(MessageHandler.MSG_ANTI_ADDICTION_TIMER);
        DianchuSdkManager.getInstance().getMainHandler().sendEmptyMessage(MessageHandler.MSG_ANTI_ADDICTION_TIMER);
    }

    /**
     * Reports an abnormal anti-addiction event with the platform and message attached. event is
     * one of the ERROR_ names as used in this class.
     */
    public static void logAbnormal(String event, String msg) {
        Map<String, Object> args = new HashMap<>();
        args.put("platform", "android");
        args.put("errorMsg", msg);
        AKLogger.event("anti_addiction_abnormal", event, args);
    }
}
