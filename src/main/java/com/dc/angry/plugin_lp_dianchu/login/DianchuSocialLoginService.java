/*
 * Runs the Dianchu social login on top of DianchuSdkManager. login() first waits for the app
 * update check, then starts the SDK login. It maps the returned account to a UidAndToken whose
 * first argument is always "100", and installs an account-selection callback. That callback is
 * installed once; it updates the stored user info and type when another account is picked and
 * relays logins and logouts to the single registered IUserStateListener. getLoginInfo and
 * isTourist read the state left by the latest login or account switch, and give null and false
 * before any login.
 */
package com.dc.angry.plugin_lp_dianchu.login;

import android.app.Activity;

import com.dc.angry.api.service.external.ISocialLoginService;
import com.dc.angry.base.arch.action.Action0;
import com.dc.angry.base.proxy.IUserStateListener;
import com.dc.angry.base.task.ITask;
import com.dc.angry.base.task.Tasker;
import com.dc.angry.plugin_lp_dianchu.DianchuSdkManager;
import com.dc.angry.plugin_lp_dianchu.LoginAccountHelper;
import com.dc.angry.plugin_lp_dianchu.behavior.BehaviorReporter;
import com.dc.angry.plugin_lp_dianchu.comm.AccountSelectListener;
import com.dc.angry.plugin_lp_dianchu.db.GameAccountBean;
import com.dc.angry.plugin_lp_dianchu.help.MessageHandler;
import com.dc.angry.utils.log.Agl;
import com.dc.angry.utils.sp.PreferManager;

public class DianchuSocialLoginService implements ISocialLoginService {
    /**
     * Set on the first successful login and kept for the life of this instance.
     */
    private AccountSelectListener mLoginCallback;
    private IUserStateListener mUserStateListener;
    /**
     * Null until a login completes or an account is selected.
     */
    private UidAndToken userInfo;
    private String mUserType;

    /**
     * The null check makes sure the callback is built and registered with the SDK only once. Later
     * logins reuse it.
     */
    private void checkLoginCallbackRegister() {
        if (mLoginCallback == null) {
            mLoginCallback = new AccountSelectListener() {
                @Override
                public void onPositionSelected(int position) {
                    Agl.i("dianchuSDK>>>: click usercenter check accont button: listener loginOut");
                    if (mUserStateListener != null) {
                        // The selected position is passed through unchanged as the logout
                        // argument.
                        mUserStateListener.onLogout(position);
                    }
                }

                @Override
                public void onAccountSelected(GameAccountBean account) {
                    // Uses the same fixed "100" first argument as login(), so both paths produce
                    // the same shape of user info.
                    userInfo = new UidAndToken("100",
                            account.getUid(),
                            account.getLonge_token());
                    mUserType = account.getType();
                    Agl.i("dianchuSDK>>>: check account onsuccess: listener loginSuccess");
                    if (mUserStateListener != null) {
                        // Built from the just-stored userInfo with getLoginType(false). The other
                        // fields are null or false.
                        mUserStateListener.onLogin(new IUserStateListener.AccessToken(userInfo.uid, userInfo.token,
                                null, userInfo.getLoginType(false), null, false));
                    }
                }
            };
            DianchuSdkManager.getInstance().setAccountStateCallback(mLoginCallback);
        }
    }

    /**
     * 登录返回信息
     */
    @Override
    public UidAndToken getLoginInfo() {
        return userInfo;
    }

    @Override
    public boolean isTourist() {
        // A user type of "-2" marks a tourist. Before any login mUserType is null, so this returns
        // false.
        return "-2".equals(mUserType);
    }

    @Override
    public ITask<UidAndToken> login(Activity activity) {
        //登录
        return Tasker.empty()
                //等待更新检查完成
                .<Integer>hookMap((i, await) -> {
                    // With no update service, the await is completed at once with 1. Otherwise the
                    // await is handed to the SDK and MSG_UPDATE_APP_CHECK is posted after 64 ms,
                    // and the chain waits until that await completes.
                    if (DianchuSdkManager.getInstance().getUpdateAppService() == null) {
                        await.onSuccess(1);
                    } else {
                        DianchuSdkManager.getInstance().setIntegerAwait(await);
                        DianchuSdkManager.getInstance().getMainHandler().sendEmptyMessageDelayed(MessageHandler.MSG_UPDATE_APP_CHECK, 64L);
                    }
                })
                .taskMap(aVoid -> {
                    //登录操作
                    DianchuSdkManager.getInstance().setIntegerAwait(null);
                    // The stored await is cleared first because by now it has already fired.
                    return DianchuSdkManager.getInstance().startLogin();
                })
                .map(result -> {
                    // The switch callback is registered only after the first successful login.
                    checkLoginCallbackRegister();
                    mUserType = result.getType();

                    return userInfo = new UidAndToken("100",
                            result.getUid(),
                            result.getLonge_token());
                }).toTask();
    }

    @Override
    public void logout(Activity activity) {
        Agl.i("dianchuSDK>>>: user active call logout");
        // The logout flag is saved in preferences before either branch runs.
        PreferManager.set("dc_logout_btn_flag", Boolean.TRUE);
        //退出登录
        if (DianchuSdkManager.getInstance().isQuickLogin()){
            // Quick-login mode asks the SDK to exit the account. Otherwise a login page behavior
            // is reported and an account change is announced.
            DianchuSdkManager.getInstance().exitAccount(0);
        }else {
            BehaviorReporter.currentEvent = "login";
            BehaviorReporter.reportPageBehavior("", "behavior_0000");
            LoginAccountHelper.notifyAccountChanged(true);

        }
    }

    @Override
    public Action0 registerUserStateListener(IUserStateListener loginListener) {
        // Only one listener is kept; registering a new one replaces the previous one.
        mUserStateListener = loginListener;
        // The returned action clears the listener only if a later registration has not replaced
        // this one.
        return () -> {
            if (mUserStateListener == loginListener) {
                mUserStateListener = null;
            }
        };
    }
}
