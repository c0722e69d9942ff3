/*
 * Dispatches main-thread Messages by their what code for the anti-addiction flow, the app update
 * check and deferred actions. Several cases reschedule themselves on DianchuSdkManager's main
 * handler, first removing any pending message with the same code so only one stays queued: the
 * await tick and the anti-addiction timer after 1 s, the addiction check after 5 s, and the update
 * check after 64 ms. Remaining play time is kept in the static awaitTime, recomputed as the
 * addiction info's away_time minus the seconds elapsed since its realtime stamp, minus one.
 * lastSeenAwait and abnormalWarned carry state from one call to the next. Dialog decisions read
 * DialogManager's top dialog so the same kind of dialog is not stacked.
 */
package com.dc.angry.plugin_lp_dianchu.help;

import android.app.Dialog;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.dc.angry.abstraction.impl.log.AKLogger;
import com.dc.angry.abstraction.ui.TipsDialog;
import com.dc.angry.api.R;
import com.dc.angry.api.service.internal.IDCUpdateAPPInnerService;
import com.dc.angry.base.arch.action.Action0;
import com.dc.angry.base.task.IAwait;
import com.dc.angry.plugin_lp_dianchu.DianchuSdkManager;
import com.dc.angry.plugin_lp_dianchu.behavior.BehaviorBean;
import com.dc.angry.plugin_lp_dianchu.behavior.BehaviorReporter;
import com.dc.angry.plugin_lp_dianchu.db.GameAccountBean;
import com.dc.angry.plugin_lp_dianchu.dc_plus.dialog.AddictionRealnameTipsDialog;
import com.dc.angry.plugin_lp_dianchu.dc_plus.dialog.AddictionTipsDialog;
import com.dc.angry.plugin_lp_dianchu.dc_plus.dialog.AddictionTipsDialog2;
import com.dc.angry.plugin_lp_dianchu.dc_plus.dialog.CheckAccountDialog;
import com.dc.angry.plugin_lp_dianchu.dc_plus.dialog.IdVerificationDialog;
import com.dc.angry.plugin_lp_dianchu.dc_plus.dialog.InterceptBackDialog;
import com.dc.angry.plugin_lp_dianchu.dc_plus.dialog.RealnameConfirmDialog;
import com.dc.angry.plugin_lp_dianchu.language.ContextLocale;
import com.dc.angry.plugin_lp_dianchu.response.AddicationBean;
import com.dc.angry.plugin_lp_dianchu.tools.DialogManager;
import com.dc.angry.plugin_lp_dianchu.tools.DialogUtil;
import com.dc.angry.utils.log.Agl;

import java.util.HashMap;
import java.util.Map;

public class MessageHandler {

    public static final int MSG_SERVICE_INIT = 1;
    public static final int MSG_SHOW_INTRO_DIALOG = 7;
    public static final int MSG_SHOW_REALNAME_TIPS = 8;
    public static final int MSG_AWAIT_TICK = 9;

    /**
     * Remaining-time thresholds in seconds for the anti-addiction warnings; zero is tested by
     * equality and the others through reached().
     */
    public static final int ZERO_SECONDS = 0;
    public static final int SECONDS_5_MIN = 5 * 60;
    public static final int SECONDS_10_MIN = 10 * 60;
    public static final int SECONDS_30_MIN = 30 * 60;

    public static final int MSG_ANTI_ADDICTION_TIMER = 16;
    public static final int MSG_ADDICTION_CHECK = 17;
    public static final int MSG_RUN_ACTION = 18;


    //检查版本更新
    public static final int MSG_UPDATE_APP_CHECK = 19;

    /**
     * 还有多少秒
     */
    public static int awaitTime;

    /**
     * awaitTime as seen by the previous MSG_ANTI_ADDICTION_TIMER tick
     */
    private static int lastSeenAwait;

    /**
     * 已经上报过异常了
     */
    public static boolean abnormalWarned = false;

    /**
     * True when the countdown lands on the threshold exactly, or has skipped past it since the
     * previous timer tick. Example: lastSeenAwait 601, awaitTime 598 after a late tick, threshold
     * 600 gives 598 < 600 < 601, so the 10-minute warning still fires; on the next tick
     * lastSeenAwait is 598 and it no longer matches. lastSeenAwait starts at 0, so on the first
     * tick only exact hits count.
     */
    private static boolean reached(int threshold) {
        return awaitTime == threshold || (awaitTime < threshold && threshold < lastSeenAwait);
    }

    public static void handleMessage(Message msg) {
        // Codes without a case are ignored.
        switch (msg.what) {
            case MSG_SERVICE_INIT: {
                DianchuSdkManager.getInstance().checkUserAddiction();
                break;
            }
            case MSG_AWAIT_TICK: {
                // The countdown is over: stop ticking and show the blocking dialog for this
                // identity type instead of rescheduling.
                if (awaitTime <= 0) {
                    DianchuSdkManager.getInstance().getMainHandler().removeMessages(MessageHandler.MSG_AWAIT_TICK);

                    AddicationBean.DataEntity info = DianchuSdkManager.getInstance().getAddictionInfo();
                    BehaviorBean behaviorBean = new BehaviorBean();
                    Dialog dialog = DialogManager.getInstance().getTopDialog();
                    // If an AddictionTipsDialog2 or IdVerificationDialog is already on top,
                    // nothing is shown; the tick has been removed, so this message stops here. The
                    // comparison is on the exact class, so subclasses do not match.
                    if (dialog != null && dialog.getClass() == AddictionTipsDialog2.class) {
                        return;
                    }
                    if (dialog != null && dialog.getClass() == IdVerificationDialog.class) {
                        return;
                    }
                    // For identity type 2, behavior_0011 is reported, starting a new "addiction"
                    // behavior when none is in progress, or added to the current one otherwise;
                    // then dialog type 1 is shown.
                    if (info.getIdentity_type() == 2) {
                        behaviorBean.behavior_id = "behavior_0011";
                        if (TextUtils.isEmpty(BehaviorReporter.currentEvent)) {
                            BehaviorReporter.currentEvent = "addiction";
                            BehaviorReporter.startBehavior(behaviorBean);
                        } else {
                            BehaviorReporter.processBehavior(behaviorBean);
                        }

                        DialogUtil.showDialogType(1);

                    } else {
                        // For any other identity type, a single-button tips dialog is shown; its
                        // confirm button exits the account with argument 1, shows the primary
                        // dialog and closes itself.
                        new TipsDialog
                                .Builder(DianchuSdkManager.getInstance().getActivity())
                                .setDialogModel(3)
                                .setContentRes(com.dc.angry.plugin_lp_dianchu.R.string.sdk_id_verification_tips1)
                                .setTitleRes(com.dc.angry.plugin_lp_dianchu.R.string.sdk_id_verification_tips1_title)
                                .checkBoxIsHide(true)
                                .showSingleButton(true)
                                .setSingleButton(R.string.a_sdk_common_confirm_mainland, (tipsDialog, view, which) -> {
                                    DianchuSdkManager.getInstance().exitAccount(1);
                                    DialogUtil.showPrimaryDialog();
                                    tipsDialog.dismiss();
                                })
                                .create()
                                .show();
                    }
                    // Returns without reposting, so no further ticks run until something sends
                    // MSG_AWAIT_TICK again.
                    return;
                }
                // Seconds since the addiction info was stamped. Example: away_time 1800 and
                // run_time 100 give awaitTime 1800 - 100 - 1 = 1699; a negative result is clamped
                // to 0 below, so the next tick takes the expiry branch.
                int run_time = (int) (SystemClock.elapsedRealtime() / 1000 - DianchuSdkManager.getInstance().getAddictionInfo().getRealtime());//防沉迷启动到现在时间差
                Agl.i("exampleSDK>>>: runTime: " + run_time);
                awaitTime = DianchuSdkManager.getInstance().getAddictionInfo().getAway_time() - run_time - 1;//剩余时间
                if (awaitTime <= 0) awaitTime = 0;

                // Removing before posting keeps a single pending tick, even if MSG_AWAIT_TICK was
                // sent from elsewhere as well.
                DianchuSdkManager.getInstance().getMainHandler().removeMessages(MessageHandler.MSG_AWAIT_TICK);
                DianchuSdkManager.getInstance().getMainHandler().sendEmptyMessageDelayed(MessageHandler.MSG_AWAIT_TICK, 1000);
                break;
            }

            case MSG_SHOW_INTRO_DIALOG: {
                DialogManager.getInstance().postShowDialog(new RealnameConfirmDialog());
                break;
            }
            case MSG_SHOW_REALNAME_TIPS: {
                DialogManager.getInstance().postShowDialog(new AddictionRealnameTipsDialog(AddictionTipsDialog2.TYPE_FIRST_LOGIN));
                break;
            }
            case MSG_ANTI_ADDICTION_TIMER: {
                // The timer is reposted only while awaitTime is above zero, using the value from
                // before this tick's recomputation, so the tick that sees 0 is the last one.
                DianchuSdkManager.getInstance().getMainHandler().removeMessages(MSG_ANTI_ADDICTION_TIMER);
                if (awaitTime > 0) DianchuSdkManager.getInstance().getMainHandler().sendEmptyMessageDelayed(MSG_ANTI_ADDICTION_TIMER, 1000);
                // The zero case warns on the tick that observes 0. Because the timer is not
                // reposted at 0, this happens once per run of the timer.
                boolean warn = reached(SECONDS_30_MIN) || reached(SECONDS_10_MIN) || reached(SECONDS_5_MIN) || awaitTime == ZERO_SECONDS;
                // Stored before awaitTime is recomputed, so the next reached() call compares
                // against the value this tick started with.
                lastSeenAwait = awaitTime;
                if (warn) {
                    // Same recomputation as the await tick: away_time minus elapsed seconds minus
                    // one, clamped at 0.
                    int run_time = (int) (SystemClock.elapsedRealtime() / 1000 - DianchuSdkManager.getInstance().getAddictionInfo().getRealtime());//防沉迷启动到现在时间差
                    Agl.i("exampleSDK>>>: runTime: " + run_time);
                    awaitTime = DianchuSdkManager.getInstance().getAddictionInfo().getAway_time() - run_time - 1;//剩余时间
                    if (awaitTime <= 0) awaitTime = 0;
                    Agl.i("exampleSDK>>>: await_time: " + awaitTime);
                    Dialog dialog = DialogManager.getInstance().getTopDialog();
                    if (dialog != null) {
                        // An AddictionTipsDialog already on top means this warning is showing, so
                        // a second one is not posted.
                        if (dialog.getClass() == AddictionTipsDialog.class) {
                            Agl.i("exampleSDK>>>: await_time: " + awaitTime + "已经弹了不处理");
                            return;
                        }
                    }
                    Agl.i("exampleSDK>>>: await_time: " + awaitTime + "没有弹过 开始弹窗");
                    DialogManager.getInstance().postShowDialog(new AddictionTipsDialog());
                } else {
                    // With no threshold reached, the countdown is only refreshed.
                    int run_time = (int) (SystemClock.elapsedRealtime() / 1000 - DianchuSdkManager.getInstance().getAddictionInfo().getRealtime());//防沉迷启动到现在时间差
                    Agl.i("exampleSDK>>>: runTime: " + run_time);
                    awaitTime = DianchuSdkManager.getInstance().getAddictionInfo().getAway_time() - run_time - 1;//剩余时间
                    if (awaitTime <= 0) awaitTime = 0;
                    Agl.i("exampleSDK>>>: await_time: " + awaitTime);
                }
                break;
            }
            case MSG_ADDICTION_CHECK: {
                // 如果check出现问题 弹对应的弹窗
                AddicationBean.DataEntity dataEntity = DianchuSdkManager.getInstance().getAddictionInfo();
                // 不管出现什么问题都过5s再次检测
                DianchuSdkManager.getInstance().getMainHandler().removeMessages(MSG_ADDICTION_CHECK);
                // Rescheduled before any check, so polling continues every 5 s even when a branch
                // below returns early; only identity type 3 cancels it.
                DianchuSdkManager.getInstance().getMainHandler().sendEmptyMessageDelayed(MSG_ADDICTION_CHECK, 5000);
                // Without addiction info, dialog type 2 is shown, and the check runs again in 5 s.
                if (dataEntity == null) {
                    //报错
                    DialogUtil.showDialogOfType(2);
                    return;
                }
                int type = dataEntity.getIdentity_type();
                // Identity type 3 ends the periodic check entirely by removing the message that
                // was just queued.
                if (type == 3) {
                    DianchuSdkManager.getInstance().getMainHandler().removeMessages(MSG_ADDICTION_CHECK);
                    Agl.i("AddictionCheck: identityType == 3");
                    return;
                }
                // While the user may still play, no dialog is expected.
                if (dataEntity.isCan_still_play()) {
                    // 用户在可玩状态
                    Agl.i("AddictionCheck: can_still_play == true");
                    return;
                }
                // 去查看现在弹出的窗口是否符合预期
                Dialog topDialog = DialogManager.getInstance().getTopDialog();
                // Any of these dialogs showing on top is an expected state, so nothing is done.
                // instanceof also matches subclasses, unlike the exact class checks used in the
                // other cases.
                if (topDialog != null && topDialog.isShowing()) {
                    if (topDialog instanceof AddictionRealnameTipsDialog) {
                        Agl.i("AddictionCheck topDialog: PlusAddictionTipsRealNameDialog");
                        return;
                    }
                    if (topDialog instanceof InterceptBackDialog) {
                        Agl.i("AddictionCheck topDialog: PlusInterceptBackDialog");
                        return;
                    }
                    if (topDialog instanceof IdVerificationDialog) {
                        Agl.i("AddictionCheck topDialog: PlusIdVerificationDialog");
                        return;
                    }
                    if (topDialog instanceof AddictionTipsDialog2) {
                        Agl.i("AddictionCheck topDialog: PlusAddictionTipsDialog");
                        return;
                    }
                    if (topDialog instanceof CheckAccountDialog) {
                        Agl.i("AddictionCheck topDialog: PlusCheckAccountDialog");
                        return;
                    }
                }
                // 如果当前不是特殊弹窗，这种情况非预期，进行补弹
                Agl.i("AddictionCheck:check error");
                // Reaching here means play is blocked but no expected dialog is visible. The
                // abnormal event is logged only while abnormalWarned is false; it is set after the
                // dialog below, so later mismatches show the dialog again without logging again.
                if (!abnormalWarned) {
                    Map<String, Object> eventParams = new HashMap<>();
                    GameAccountBean currentAccount2 = DianchuSdkManager.getInstance().getCurrentAccount();
                    if (currentAccount2 != null) {
                        eventParams.put("uid", currentAccount2.getUid());
                    }
                    eventParams.put("can_still_play", dataEntity.isCan_still_play());
                    eventParams.put("identity_type", type);
                    eventParams.put("server_time", dataEntity.getServer_time());
                    eventParams.put("away_time", dataEntity.getAway_time());
                    AKLogger.event("anti_addiction_warn", "abnormal_warn", eventParams);
                }
                // Identity type 2 gets showDialogType(1); every other type gets
                // showDialogOfType(2).
                if (type == 2) {
                    DialogUtil.showDialogType(1);
                } else {
                    DialogUtil.showDialogOfType(2);
                }
                abnormalWarned = true;
                break;
            }
            case MSG_RUN_ACTION: {
                // Only an Action0 in obj is run; any other obj, or none, is ignored. The current
                // activity gets its locale attached before the action is called.
                Object obj = msg.obj;
                if (obj instanceof Action0) {
                    ContextLocale.attachLocale(DianchuSdkManager.getInstance().getActivity());
                    ((Action0) obj).call();
                }
                break;
            }
            case MSG_UPDATE_APP_CHECK: {
                // With no update service, polling stops and the integer await is left pending.
                IDCUpdateAPPInnerService helper = DianchuSdkManager.getInstance().getUpdateAppService();
                if (helper == null) return;
                int status = helper.getUpdateAppStatus();
                IAwait<Integer> await = DianchuSdkManager.getInstance().getIntegerAwait();
                // Status 3 completes the stored await with 1 and clears it, so a later message
                // cannot complete it twice.
                if (status == 3) {
                    if (await != null) {
                        await.onSuccess(1);
                        DianchuSdkManager.getInstance().setIntegerAwait(null);
                    }
                    return;
                }
                // Status 0 or 1 is promoted to 3 and then completes the await the same way; any
                // other status keeps polling.
                if (status == 0 || status == 1) {
                    helper.setUpdateAppStatus(3);
                    if (await != null) {
                        await.onSuccess(1);
                        DianchuSdkManager.getInstance().setIntegerAwait(null);
                    }
                    return;
                }
                DianchuSdkManager.getInstance().getMainHandler().removeMessages(MSG_UPDATE_APP_CHECK);
                // Every 64 ms until the status becomes 0, 1 or 3.
                DianchuSdkManager.getInstance().getMainHandler().sendEmptyMessageDelayed(MSG_UPDATE_APP_CHECK, 64);
                break;
            }

        }
    }

}
