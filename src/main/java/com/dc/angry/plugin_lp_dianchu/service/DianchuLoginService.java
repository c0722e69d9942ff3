/*
 * Runs the game login flow. login and autoLogin either verify a saved account directly through
 * fastLogin, or return a task whose await is parked in pendingAwait while a dialog or account
 * chooser is shown. The chooser's success arrives in onActivityForResult with request 10020 and
 * LOGIN_SUCCESS_CODE, which marks the user logged in, shows the float ball and resolves
 * pendingAwait or the account-state callback. The static loginState and floatBallStage are shared
 * by every instance and are read again in onCreate2.
 */
package com.dc.angry.plugin_lp_dianchu.service;

import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dc.angry.api.bean.service.pay.data.OrderInfo;
import com.dc.angry.api.service.external.ILoginService;
import com.dc.angry.api.service.internal.IWYDataMigrateInnerService;
import com.dc.angry.base.task.IAwait;
import com.dc.angry.base.task.ITask;
import com.dc.angry.base.task.Tasker;
import com.dc.angry.plugin_lp_dianchu.DianchuSdkManager;
import com.dc.angry.plugin_lp_dianchu.LoginAccountHelper;
import com.dc.angry.plugin_lp_dianchu.base.FloatBall;
import com.dc.angry.plugin_lp_dianchu.bean.ResultBean;
import com.dc.angry.plugin_lp_dianchu.behavior.BehaviorBean;
import com.dc.angry.plugin_lp_dianchu.behavior.BehaviorReporter;
import com.dc.angry.plugin_lp_dianchu.comm.EmptyActivityLifecycle;
import com.dc.angry.plugin_lp_dianchu.db.AppDatabase;
import com.dc.angry.plugin_lp_dianchu.db.GameAccountBean;
import com.dc.angry.plugin_lp_dianchu.dc_plus.dialog.ConsumptionTipsDialog;
import com.dc.angry.plugin_lp_dianchu.dc_plus.dialog.QuickLoginTipsDialog;
import com.dc.angry.plugin_lp_dianchu.help.AntiAddictionHelper;
import com.dc.angry.plugin_lp_dianchu.help.MessageHandler;
import com.dc.angry.plugin_lp_dianchu.response.AddicationBean;
import com.dc.angry.plugin_lp_dianchu.tools.DialogManager;
import com.dc.angry.plugin_lp_dianchu.tools.DialogUtil;
import com.dc.angry.utils.common.UIHandler;
import com.dc.angry.utils.log.Agl;
import com.dc.angry.utils.sp.PreferManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 登录服务
 * 第一次登录
 * 自动登录
 * 游戏帐号切换服务
 */
public class DianchuLoginService extends EmptyActivityLifecycle {
    //登录成功的处理逻辑
    public static final int LOGIN_SUCCESS_CODE = 10030;
    /**
     * 悬浮球状态 0：不在展示
     * 1:已启动，展示
     * 2:重新登录后，展示并切换到新帐号
     */
    public static int floatBallStage = 0;
    /**
     * 游戏登录状态
     */
    public static final int STATE_LOGGED_IN = 1;
    public static final int STATE_AWAITING_LOGIN = 2;
    public static final int STATE_ACCOUNT_SWITCH = 3;
    public static final int STATE_BALL_SHOWN = 4;
    public static final int STATE_RETRY = 5;
    public static final int STATE_PENDING_LOGIN = 6;
    public static final int STATE_LOGIN_CANCELLED = 7;
    // 未登录
    public static final int STATE_LOGGED_OUT = 0;
    /**
     * Static and shared. Within this class it is set to STATE_LOGGED_IN by onActivityForResult and
     * fastLogin, and to STATE_PENDING_LOGIN by the game-specific branches of autoLogin.
     */
    public static int loginState = STATE_LOGGED_OUT;
    /**
     * Await of the task handed back to the game while a dialog-driven login is open.
     * onActivityForResult completes it and sets it to null, and each new deferred branch replaces
     * whatever it held.
     */
    public IAwait<GameAccountBean> pendingAwait;

    public DianchuLoginService() {
        // Registering with the manager is what makes onCreate2 and onActivityForResult get called
        // on this instance.
        DianchuSdkManager.addLifecycleCallback(this);
    }


    @Override
    public void onCreate2() {
        // The ball is re-added only if it had been shown before (stage not 0) and the user is
        // still logged in.
        if (floatBallStage != 0 && loginState == STATE_LOGGED_IN) {
            Agl.i("dianchuSDK>>>: add float ball form on resume");
            addFloatBall();
        }

        if (loginState == STATE_LOGGED_IN) {
            AddicationBean.DataEntity addictionInfo = DianchuSdkManager.getInstance().getAddictionInfo();
            // Assumes the manager already holds addiction info. Identity type 3 and accounts that
            // may no longer play get no repeat check; the others are checked again 1000 ms later
            // on the main handler.
            if (addictionInfo.getIdentity_type() != 3 && addictionInfo.isCan_still_play()) {
                DianchuSdkManager.getInstance().getMainHandler().postDelayed(() -> {
                    DianchuSdkManager.getInstance().checkUserAddiction();
                }, 1000);
            }
        }

    }

    public final ITask<GameAccountBean> autoLogin() {
        // The current account is read on the calling thread, before the sync task is handed to the
        // worker thread.
        GameAccountBean account = DianchuSdkManager.getInstance().getCurrentAccount();
        //  关闭系统提示
        UIHandler.INSTANCE.runOnSubThread(() -> {
            // Runs on a worker thread. The device accounts are synced only when an account is
            // already logged in.
            if (DianchuSdkManager.getInstance().hasAccountLogin()) {
                DianchuSdkManager.getInstance().syncDeviceAccounts();
            }
        });
        //如果存在账户，则自动登录
        if (account != null) {
            // The display name falls back from phone to user name to account. For example, an
            // empty phone and the user name "abc" give "abc".
            String userName = account.getPhoneNum();
            if (TextUtils.isEmpty(userName)) {
                userName = account.getUser_name();
            }
            if (TextUtils.isEmpty(userName)) {
                userName = account.getAccount();
            }
            DianchuSdkManager.getInstance().setAccountName(userName, account.getType());
            return fastLogin(account);
        }
        //MA
        if (DianchuSdkManager.getInstance().isGame104()) {
            // For game 104, if any saved account has type "1003", no fast login runs. The task
            // stays open while the primary dialog is shown and completes only when
            // onActivityForResult resolves pendingAwait.
            List<GameAccountBean> ma = AppDatabase.getInstance().getAccountDao().getAccountByType("1003");
            if (ma != null && !ma.isEmpty()) {
                return Tasker.empty().<GameAccountBean>hookMap((o, await) -> {
                    pendingAwait = await;
                    DianchuSdkManager.getInstance().dismissLoadingDialog();
                    loginState = STATE_PENDING_LOGIN;
                    DianchuSdkManager.getInstance().getMainHandler().post(DialogUtil::showPrimaryDialog);
                }).toTask();
            }
        } else if (DianchuSdkManager.getInstance().isGame115()) {
            // Game 115 follows the same path for type "1009", the type that migrateVkAccounts
            // gives to migrated accounts, and shows the template login dialog instead.
            List<GameAccountBean> ma = AppDatabase.getInstance().getAccountDao().getAccountByType("1009");
            if (ma != null && !ma.isEmpty()) {
                return Tasker.empty().<GameAccountBean>hookMap((o, await) -> {
                    pendingAwait = await;
                    DianchuSdkManager.getInstance().dismissLoadingDialog();
                    loginState = STATE_PENDING_LOGIN;
                    DianchuSdkManager.getInstance().getMainHandler().post(() -> DialogUtil.showLoginByTemplate(true, true));
                }).toTask();
            }
        }
        List<GameAccountBean> ac = AppDatabase.getInstance().getAccountDao().getAccountByTimeSort();
        // Any saved account, or silent login turned off, opens the account chooser. Only when
        // there are no saved accounts and silent login is on does the code fall through to the
        // quick-login tips below.
        if ((ac != null && !ac.isEmpty()) || !DianchuSdkManager.getInstance().isUserSilentLogin()) {
            return Tasker.empty().<GameAccountBean>hookMap((o, await) -> {
                pendingAwait = await;
                DianchuSdkManager.getInstance().dismissLoadingDialog();
                DianchuSdkManager.getInstance().getMainHandler().post(() -> LoginAccountHelper.notifyAccountChanged(false));
            }).toTask();
        }

        return Tasker.empty().<GameAccountBean>hookMap((o, await) -> {
            pendingAwait = await;
            DianchuSdkManager.getInstance().dismissLoadingDialog();
            // The dialog gets a null callback here, unlike in login(), so this path sets no error
            // handler on the task.
            DianchuSdkManager.getInstance().getMainHandler().post(() -> DialogManager.getInstance().postShowDialog(new QuickLoginTipsDialog(DianchuSdkManager.getInstance().getActivity(), null)));
        }).toTask();
    }

    /**
     * 展示未消耗订单
     */
    public final void showUnsettledOrders() {
        // Returns at once unless the manager reports the device as compatible.
        if (!DianchuSdkManager.getInstance().isCompatible()) return;
        UIHandler.INSTANCE.runOnSubThread(() -> {
            List<OrderInfo> orders = DianchuSdkManager.getInstance().getAvailableOrders();
            // Assumes the order query returns a list and not null. The dialog is posted only when
            // at least one unconsumed order exists.
            if (orders.size() > 0) {
                DianchuSdkManager.getInstance().setUnconsumedOrders(orders);
                // 展示订单
                DianchuSdkManager.getInstance().getMainHandler().post(() -> {
                    DialogManager.getInstance().postShowDialog(new ConsumptionTipsDialog());
                });
            }
        });
    }


    /**
     * 用户登录成功回调处理这部分事件
     */
    @Override
    public void onActivityForResult(int requestCode, int resultCode, Intent data) {
        Agl.i("dianchuSDK>>> DianchuLoginService-onActivityForResult():");
        // simulateLoginSuccess sends this same pair of values, so both the real and the simulated
        // success take this path.
        if (requestCode == 10020 && resultCode == LOGIN_SUCCESS_CODE) {
            loginState = STATE_LOGGED_IN;
            LoginAccountHelper.cachedLoginStarted.set(false);
            GameAccountBean curAccount = DianchuSdkManager.getInstance().getCurrentAccount();
            String display = curAccount.getPhoneNum();
            if (TextUtils.isEmpty(display)) {
                display = curAccount.getUser_name();
            }
            if (TextUtils.isEmpty(display)) {
                display = curAccount.getAccount();
            }
            DianchuSdkManager.getInstance().setAccountName(display, curAccount.getType());
            MessageHandler.awaitTime = 0;
            // The cancellation-cancel event is sent only when loginCacheChecked is set and a
            // monitor service exists. The flag is then cleared, so each check reports at most
            // once. The IP stays "" if no device service is available.
            if (LoginAccountHelper.loginCacheChecked && DianchuSdkManager.getInstance().getBigDataMonitorService() != null) {
                Map<String, String> params = new HashMap<>();
                String ip = "";
                if (null != DianchuSdkManager.getInstance().getDeviceService()) {
                    ip = DianchuSdkManager.getInstance().getDeviceService().getIpAddress();
                }
                JSONObject payload = new JSONObject();
                payload.put("user_id", curAccount.getUid());
                payload.put("ip", ip);
                params.put("event_name", "user_cancellation_cancel");
                params.put("event_payload", payload.toJSONString());
                DianchuSdkManager.getInstance().getBigDataMonitorService().doMonitor("client_sdk_event", params);
            }
            LoginAccountHelper.loginCacheChecked = false;
            // 添加防沉迷检测
            Agl.i("dianchuSDK>>>" + curAccount.getAccount() + " request addication and show login success tips");
            DianchuSdkManager.getInstance().checkUserAddiction();
            // Quick login skips the float ball, the pending-order prompt and the account dialog.
            // The unconsumed-order prompt and account dialog appear only outside mainland China,
            // with orders checked 5000 ms after login.
            if (!DianchuSdkManager.getInstance().isQuickLogin()) {
                Agl.i("dianchuSDK>>>add float ball for activity result");
                addFloatBall();
                if (!DianchuSdkManager.getInstance().isChineseMainland()) {
                    DianchuSdkManager.getInstance().getMainHandler().postDelayed(() -> showUnsettledOrders(), 5000);
                    display = LoginAccountHelper.getCachedAccountName(curAccount);
                    DianchuSdkManager.getInstance().showAccountDialog(display, DianchuSdkManager.getInstance().getActivity());
                }
            }
            // Clearing this flag sends the next login() call through autoLogin instead of straight
            // to the chooser.
            PreferManager.set("dc_logout_btn_flag", false);
            // A game-initiated login resolves the parked await, which is set to null so a later
            // result cannot complete it twice. Without an await, an account switch is reported
            // through the account-state callback. If neither exists, only the state changes above
            // take effect.
            if (pendingAwait != null) {
                Agl.i("dianchuSDK>>>" + curAccount.getUser_name() + " notification game login success");
                pendingAwait.onSuccess(curAccount);
                pendingAwait = null;

                BehaviorBean bean = new BehaviorBean();
                bean.uid = curAccount.getUid();
                BehaviorReporter.endBehavior(bean);
            } else if (DianchuSdkManager.getInstance().getAccountStateCallback() != null) {
                Agl.i("dianchuSDK>>>checkout account is success...");
                BehaviorBean bean = new BehaviorBean();
                bean.uid = curAccount.getUid();
                BehaviorReporter.endBehavior(bean);
                DianchuSdkManager.getInstance().getAccountStateCallback().onAccountSelected(curAccount);
            }
        }
    }

    /**
     * 手动发起登录
     */
    public ITask<GameAccountBean> login() {
        // In quick-login mode the task waits on the tips dialog, whose error callback fails the
        // task with LOGIN_UCENTER_ERROR built from the dialog's plugin code.
        if (DianchuSdkManager.getInstance().isQuickLogin()) {
            return Tasker.empty().<GameAccountBean>hookMap((o, await) -> {
                pendingAwait = await;
                DianchuSdkManager.getInstance().dismissLoadingDialog();
                DianchuSdkManager.getInstance().getMainHandler().post(() -> {
                    DialogManager.getInstance().postShowDialog(new QuickLoginTipsDialog(DianchuSdkManager.getInstance().getActivity(),
                            errBean -> await.onError(ILoginService.LoginExFactory.LOGIN_UCENTER_ERROR.create(errBean.pluginCode))));
                });
            }).toTask();
        }
        DianchuSdkManager.getInstance().showLoadingDialog();
        // The stored logout flag, which onActivityForResult clears, makes login open the account
        // chooser directly instead of attempting an automatic login.
        if (PreferManager.get("dc_logout_btn_flag", false)) {
            return Tasker.empty().<GameAccountBean>hookMap((o, greatAwaiter) -> {
                this.pendingAwait = greatAwaiter;
                DianchuSdkManager.getInstance().dismissLoadingDialog();
                LoginAccountHelper.notifyAccountChanged(false);
            }).toTask();
        }
        // The manager is marked initialized before autoLogin runs.
        DianchuSdkManager.getInstance().markInitialized();
        return autoLogin();
    }


    public void simulateLoginSuccess() {
        // A null Intent is passed, and onActivityForResult never reads its data argument.
        onActivityForResult(10020, LOGIN_SUCCESS_CODE, null);
    }

    public void addFloatBall() {
        // The stage moves 0 to 1 on the first call, 1 to 2 on the next, and then stays at 2. The
        // ball itself is shown 16 ms later on the main handler, together with its red-point
        // refresh.
        if (floatBallStage == 0) {
            floatBallStage = 1;
        } else if (floatBallStage == 1) {
            floatBallStage = 2;
        }
        DianchuSdkManager.getInstance().getMainHandler().postDelayed(() -> {
            FloatBall.getInstance().showBall();
            DianchuSdkManager.getInstance().updateFloatRedPoint();
        }, 16);
    }

    public ITask<Integer> migrateVkAccounts(List<IWYDataMigrateInnerService.VKUserInfo> users) {
        // Always yields 1. Only for game 115 is each user saved as a type "1009" account, using
        // its account value as both name and account, and the vj_account_cache preference set;
        // other games save nothing.
        return Tasker.empty().map(o -> {
            if (DianchuSdkManager.getInstance().isGame115()) {
                for (IWYDataMigrateInnerService.VKUserInfo userInfo : users) {
                    DianchuSdkManager.getInstance().saveAccount(userInfo.account, "", "", userInfo.account, "1009", "", "");
                }
                PreferManager.set("vj_account_cache", true);
            }
            return 1;
        }).toTask();
    }

    public final ITask<GameAccountBean> fastLogin(final GameAccountBean currentAccount) {
        // Opens the behavior record that the success branch closes with endBehavior for the same
        // account's uid.
        BehaviorReporter.reportRequestWithLogin("", "usercenter/client/FastLogin", "behavior_0100", "-3", currentAccount.getAccount());
        return Tasker.empty().<ResultBean>hookMap((o, greatAwaiter) -> {
            // verifyAccount's success callback feeds the result straight into the task; null is
            // passed as its other callback.
            DianchuSdkManager.getInstance().verifyAccount(currentAccount, greatAwaiter::onSuccess, null);
        }).<GameAccountBean>taskMap(result -> {
            DianchuSdkManager.getInstance().dismissLoadingDialog();
            // Code 0 means success. The body must be JSON with a data object, and its longe_token
            // replaces the saved account's token.
            if (result.getCode() == 0) {
                AntiAddictionHelper.requestCount = 0;
                JSONObject jsonObject = JSON.parseObject(result.getBody());
                String value = jsonObject.getJSONObject("data").getString("longe_token");
                currentAccount.setLonge_token(value);
                currentAccount.setLast_login_time(System.currentTimeMillis());
                currentAccount.setDelete(false);
                // Setting the current account and writing it back refreshes last_login_time, which
                // getAccountByTimeSort uses to order accounts on later launches.
                DianchuSdkManager.getInstance().setCurrentAccount(currentAccount);
                //更新当前账号的最后登录时间
                AppDatabase.getInstance().getAccountDao().updateAccount(currentAccount);
                loginState = STATE_LOGGED_IN;
                addFloatBall();
                Agl.i("dianchuSDK>>>add float ball ... from first login success");
                String display = LoginAccountHelper.getCachedAccountName(currentAccount);
                if (!DianchuSdkManager.getInstance().isChineseMainland()) {
                    DianchuSdkManager.getInstance().showAccountDialog(display, DianchuSdkManager.getInstance().getActivity());
                }
                Agl.i("dianchuSDK>>>auto login success and request addication api");
                DianchuSdkManager.getInstance().checkUserAddiction();

                BehaviorBean behaviorBean = new BehaviorBean();
                behaviorBean.uid = currentAccount.getUid();
                BehaviorReporter.endBehavior(behaviorBean);

                DianchuSdkManager.getInstance().getMainHandler().postDelayed(() -> showUnsettledOrders(), 5000);
                return greatAwaiter -> greatAwaiter.onSuccess(currentAccount);
            } else if (result.getCode() == 389 || result.getCode() == 341 || result.getCode() == 343 || result.getCode() == 344 || result.getCode() == 345 || result.getCode() == 346 || result.getCode() == 347) {
                // 这些错误码只保留等待，不弹出登录界面
                return Tasker.empty().<GameAccountBean>hookMap((o, greatAwaiter) -> {
                    this.pendingAwait = greatAwaiter;
                }).toTask();
            } else {
                //说明登录错误
                return Tasker.empty().<GameAccountBean>hookMap((o, greatAwaiter) -> {
                    this.pendingAwait = greatAwaiter;
                    LoginAccountHelper.notifyAccountChanged(false);
                }).toTask();
            }
        }).toTask();
    }

}
