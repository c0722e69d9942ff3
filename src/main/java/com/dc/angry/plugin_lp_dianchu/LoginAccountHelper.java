/*
 * Static helpers for the login plugin. They show a timed success banner after login and write
 * accounts to the local account database, keeping at most one row marked as the current login.
 * They also find a device login id by checking several device identifiers against the user-center
 * server, and import accounts from a legacy JSON cache file and from the server's per-device
 * account list. The id lookup is an async chain: fetchDeviceId, then fetchLoginId, then
 * fetchLoginAccount, with checkRegisteredDevice moving to the next source whenever the server
 * reports an id as unregistered. The device account sync shares the static syncCount and
 * deviceAccounts with handleSyncMessage, which saves the collected names only after both lookups
 * have signalled MSG_SYNC_ACCOUNTS on the work handler.
 */
package com.dc.angry.plugin_lp_dianchu;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dc.angry.api.bean.service.pay.data.OrderInfo;
import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.external.IPackageService;
import com.dc.angry.api.service.internal.IDeviceInnerService;
import com.dc.angry.api.service.internal.IProtocolInnerService;
import com.dc.angry.api.service.internal.ISocialPayService;
import com.dc.angry.base.arch.action.Action0;
import com.dc.angry.base.arch.action.Action2;
import com.dc.angry.base.task.IAwait;
import com.dc.angry.base.task.ITask;
import com.dc.angry.base.task.Tasker;
import com.dc.angry.base.task.api.IDisposable;
import com.dc.angry.plugin_lp_dianchu.base.FloatBall;
import com.dc.angry.plugin_lp_dianchu.bean.OldAccountBean;
import com.dc.angry.plugin_lp_dianchu.bean.ResultBean;
import com.dc.angry.plugin_lp_dianchu.behavior.BehaviorBean;
import com.dc.angry.plugin_lp_dianchu.behavior.BehaviorReporter;
import com.dc.angry.plugin_lp_dianchu.comm.ResultSubscriber;
import com.dc.angry.plugin_lp_dianchu.db.AccoutDao;
import com.dc.angry.plugin_lp_dianchu.db.AppDatabase;
import com.dc.angry.plugin_lp_dianchu.db.GameAccountBean;
import com.dc.angry.plugin_lp_dianchu.language.ContextLocale;
import com.dc.angry.plugin_lp_dianchu.response.UserNriclinfoBean;
import com.dc.angry.plugin_lp_dianchu.help.RequestHelper;
import com.dc.angry.plugin_lp_dianchu.service.DianchuLoginService;
import com.dc.angry.plugin_lp_dianchu.tools.DecryptUtil;
import com.dc.angry.plugin_lp_dianchu.tools.DeviceIdUtil;
import com.dc.angry.plugin_lp_dianchu.tools.DialogUtil;
import com.dc.angry.plugin_lp_dianchu.tools.LoginConstants;
import com.dc.angry.plugin_lp_dianchu.tools.UiUtils;
import com.dc.angry.plugin_lp_dianchu.ui.UserCenterActivity;
import com.dc.angry.utils.common.DeviceUtil;
import com.dc.angry.utils.common.StringUtils;
import com.dc.angry.utils.common.UIHandler;
import com.dc.angry.utils.common.UIUtils;
import com.dc.angry.utils.common.ViewCalculateUtil;
import com.dc.angry.utils.log.Agl;
import com.dc.angry.utils.sp.PreferManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class LoginAccountHelper {

    public static boolean loginCacheChecked;

    /**
     * Message code posted to the work handler by syncDeviceAccounts and collectDeviceAccounts, and
     * counted by handleSyncMessage.
     */
    public static final int MSG_SYNC_ACCOUNTS = 7;

    /**
     * Number of MSG_SYNC_ACCOUNTS messages seen in the current sync. syncDeviceAccounts resets it
     * to 0, and handleSyncMessage sets it to -1 after the second message so that later messages
     * are ignored.
     */
    public static int syncCount;

    /**
     * Account names gathered from the per-device lookups. collectDeviceAccounts appends to it
     * under the class lock, and handleSyncMessage saves the entries and then clears the list.
     */
    public static final List<String> deviceAccounts = new ArrayList<>();

    /**
     * Guard for loginCachedAccount so the account dialog opens once. This class only ever sets it
     * to true.
     */
    public static AtomicBoolean cachedLoginStarted = new AtomicBoolean(false);

    /**
     * Shown only when the content view is a FrameLayout. The language is updated first so that
     * getLocalizedString returns the current locale's text.
     */
    public static void showSuccessTips(String account,Activity activity) {
        View content = activity.findViewById(android.R.id.content);
        DianchuSdkManager.getInstance().updateLanguage();
        if(content instanceof FrameLayout) {
            FrameLayout rootView = (FrameLayout) content;
            final View view = View.inflate(activity, R.layout.tips_success_into_game, null);
            TextView tips = view.findViewById(R.id.tip_success_into_game_tv);
            ViewCalculateUtil.setTextSize(tips, 28);
            String string = getLocalizedString(R.string.sdk_success_info_game_tips);
            tips.setText(StringUtils.safeFormat(string,account));
            // The height uses the width-based scale of 54 design units, while the top margins
            // below use the height-based scale.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, UIUtils.getUIUtils().getWidth(54));
            layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            // Portrait gets a top margin of 43 design units and landscape gets 23, so the banner
            // clears different top insets in each orientation.
            if (DianchuSdkManager.getInstance().getScreenOrientation() == Configuration.ORIENTATION_PORTRAIT) {
                layoutParams.topMargin = UIUtils.getUIUtils().getHeight(43);
            } else {
                layoutParams.topMargin = UIUtils.getUIUtils().getHeight(23);
            }
            view.setLayoutParams(layoutParams);
            rootView.addView(view);
            // Runs after addView, with 679 by 84 as the design size passed to the scaling helper.
            ViewCalculateUtil.setViewGroupLayoutParam(view, 679, 84);
            // The nine keyframes split the 3000 ms into eight equal 375 ms steps. The banner fades
            // in during 0 to 375 ms, stays fully opaque until 2625 ms, and fades out during the
            // last 375 ms.
            ObjectAnimator animator = ObjectAnimator.ofFloat(view, "Alpha", 0.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 0.0f);
            animator.setDuration(3000);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Android also calls onAnimationEnd after onAnimationCancel, so the banner is
                    // detached from the root view whether the animation finishes or is cancelled.
                    rootView.removeView(view);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            animator.start();
        }
    }


    /**
     * Puts the login service back into pending-login state and reopens a login UI on the main
     * thread. The primary dialog appears when the database holds any account, and the full login
     * dialog appears when it holds none. The account list is read before exitAccount(1) runs for a
     * safe reset, so the dialog choice reflects the rows that existed before that call.
     */
    public static void notifyAccountChanged(boolean isSafeReset){
        DianchuLoginService.loginState = DianchuLoginService.STATE_PENDING_LOGIN;
        List<GameAccountBean> storedAccounts = AppDatabase.getInstance().getAccountDao().getAccountByTimeSort();
        if(isSafeReset){
            DianchuSdkManager.getInstance().exitAccount(1);
        }
        if (null!=storedAccounts&&storedAccounts.size()>0){
            DianchuSdkManager.getInstance().getMainHandler().post(() -> {
                DialogUtil.showPrimaryDialog();
            });
        }else {
            DianchuSdkManager.getInstance().getMainHandler().post(() -> {
                DialogUtil.showLoginDialog();
            });
        }
    }


    /**
     * Upserts one account keyed by uid. It loads the existing row or creates a new one, and keeps
     * the stored account and password when the new values are empty. It then increments the login
     * count, stamps the current time and saves the row with refreshed tokens and the delete flag
     * cleared.
     */
    public static void saveAccount(String uid, String longe_token, String refresh_token, String user_name, String account_type, String account
        , String password) {
        AccoutDao accountDao = AppDatabase.getInstance().getAccountDao();
        GameAccountBean bean = accountDao.getAccountToUid(uid);
        if(null == bean) {
            bean = new GameAccountBean(uid);
        }
        if(!TextUtils.isEmpty(account)) {
            bean.setAccount(account);
        }
        if(!TextUtils.isEmpty(password)) {
            bean.setPassword(password);
        }
        int count = bean.getCount();
        bean.setCount(++count);
        bean.setLast_login_time(System.currentTimeMillis());
        // Type 1005 is stored as 1003. Its login time is set 60,000 ms before that of the first
        // 1003 row the DAO returns. For example, a 1003 row at 1,000,000 ms gives this row 940,000
        // ms.
        if("1005".equals(account_type)){
            List<GameAccountBean> accountToType = accountDao.getAccountByType("1003");
            if (null!=accountToType&&accountToType.size()>0){
                bean.setLast_login_time(accountToType.get(0).getLast_login_time()-60*1000);
            }
            account_type = "1003";
        }
        bean.setRefresh_token(refresh_token);
        bean.setLonge_token(longe_token);
        bean.setType(account_type);
        bean.setDelete(false);
        // With no new name, the stored name is kept, or the name becomes an empty string. This
        // guarantees user_name is non-null before the length check below.
        if(TextUtils.isEmpty(user_name)) {
            if (!TextUtils.isEmpty(bean.getUser_name())) {
                user_name = bean.getUser_name();
            }else {
                user_name = "";
            }
        }
        // An 11-character name on type 100 is masked and saved as both user name and phone number.
        // For example, 12345678901 becomes 123****8901. Names of any other length are stored as
        // given.
        if("100".equals(account_type) && user_name.length() == 11) {
            String maskedName = user_name.substring(0, 3) +
                    "****" +
                    user_name.substring(7, 11);
            bean.setUser_name(maskedName);
            bean.setPhoneNum(maskedName);
        } else {
            bean.setUser_name(user_name);
        }

        // 1003 and 1009 accounts do not become the current login account
        if (!"1003".equals(account_type)&&!"1009".equals(account_type)){
            bean.setCurrentLoginAccount(true);
            DianchuSdkManager.getInstance().setCurrentAccount(bean);
            // Every row loaded here is written back with the current flag cleared, and only
            // afterwards is this bean inserted with the flag set. The order matters because the
            // bean's own stored row can be in this list.
            List<GameAccountBean> accountToUids = accountDao.getAccount();
            if (null!= accountToUids&&accountToUids.size()>0){
                for (GameAccountBean accountBean:accountToUids) {
                    accountBean.setCurrentLoginAccount(false);
                }
                accountDao.updateAll(accountToUids);
            }
        }
        // Runs for every type, including 1003 and 1009, which are saved without touching the
        // current-login flags.
        accountDao.insertAccount(bean);
    }

    /**
     * Last step of the id chain. A non-empty device id is checked as platform 2; otherwise the
     * caller gets getDeviceLoginId directly, with a null result meaning no server call was made.
     */
    public static void fetchLoginAccount(Action2<String, ResultBean> resultAction) {
        String deviceId = DeviceIdUtil.getDeviceId();
        if(!TextUtils.isEmpty(deviceId)) {
            checkRegisteredDevice(deviceId, 2, resultAction);
        } else {
            resultAction.call(DeviceIdUtil.getDeviceLoginId(), null);
        }
    }

    /**
     * Outside the Chinese mainland, the cached ad id is tried first as platform 1. On the
     * mainland, or when that id is empty, the chain goes straight to fetchLoginAccount.
     */
    public static void fetchLoginId(Action2<String, ResultBean> resultAction) {
        if(!DianchuSdkManager.getInstance().isChineseMainland()) {
            String googleAdId = DeviceIdUtil.getCachedGoogleAdId();
            if (!TextUtils.isEmpty(googleAdId)) {
                checkRegisteredDevice(googleAdId, 1, resultAction);
            } else {
                fetchLoginAccount(resultAction);
            }
        }else {
            fetchLoginAccount(resultAction);
        }
    }

    /**
     * Entry point of the id chain. A cached device login id answers at once with a null
     * ResultBean. Otherwise an OAID from the device service is checked as platform 0, and a
     * missing service, an empty OAID or an error all fall back to fetchLoginId.
     */
    public static void fetchDeviceId(Action2<String, ResultBean> resultAction) {
        String cachedDeviceLoginId = DianchuSdkManager.getInstance().getCachedDeviceLoginId();
        if(!TextUtils.isEmpty(cachedDeviceLoginId)) {
            resultAction.call(cachedDeviceLoginId, null);
        } else {
            IDeviceInnerService deviceService = DianchuSdkManager.getInstance().getDeviceInnerService();
            if(null != deviceService) {
                // The OAID arrives asynchronously, so resultAction may be called on a later
                // callback rather than before this method returns.
                deviceService.wrapperOaid().await(new Tasker.StubAwait<String>() {
                    @Override
                    public void onSuccess(String value) {
                        if (!TextUtils.isEmpty(value)) {
                            checkRegisteredDevice(value, 0, resultAction);
                        } else {
                            LoginAccountHelper.fetchLoginId(resultAction);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        LoginAccountHelper.fetchLoginId(resultAction);
                    }
                });
            } else {
                fetchLoginId(resultAction);
            }
        }

    }

    /**
     *
     * @param platform 0 oaid, 1 {@link DeviceIdUtil#getCachedGoogleAdId()}, 2 {@link DeviceIdUtil#getDeviceId()}
     */
    public static void checkRegisteredDevice(String deviceId, int platform, Action2<String, ResultBean> resultAction) {
        Map<String, Object> params = new HashMap<>();
        // The id is normalised by removing hyphens and lowercasing, so AB-CD-12 becomes abcd12.
        // The caller receives this same normalised form, and it is also the form sent and cached.
        String loginId = deviceId.replace("-", "").toLowerCase();
        params.put("device_id", loginId);
        DianchuSdkManager.getInstance().requestUserCenter(params, "usercenter/dcsdk/CheckDeviceRegistered").
            await(new ResultSubscriber<ResultBean>() {
                @Override
                public void onResult(ResultBean resultBean) {
                    // A non-zero server code stops the chain and answers with an empty id plus the
                    // server result, without trying later sources.
                    if(resultBean.getCode() == 0) {
                        JSONObject jsonObject = JSON.parseObject(resultBean.getBody());
                        JSONObject object = jsonObject.getJSONObject("data");
                        boolean exists = object.getBoolean("registered");
                        if(exists) {
                            // A registered id goes to the caller first and is then written to
                            // device preferences.
                            resultAction.call(loginId, resultBean);
                            PreferManager.useDevice().set("dianchu_device_login_id", loginId);
                        } else {
                            // An unregistered id moves to the next source. Platform 0 repeats the
                            // fetchLoginId choice inline, platform 1 goes to the device id, and
                            // platform 2 answers with getDeviceLoginId along with the server
                            // result. Other platform values produce no callback here.
                            if(platform == 0) {
                                if(!DianchuSdkManager.getInstance().isChineseMainland()) {
                                    String googleAdId = DeviceIdUtil.getCachedGoogleAdId();
                                    if (!TextUtils.isEmpty(googleAdId)) {
                                        checkRegisteredDevice(googleAdId, 1, resultAction);
                                    } else {
                                        fetchLoginAccount(resultAction);
                                    }
                                }else {
                                    fetchLoginAccount(resultAction);
                                }

                            } else if(platform == 1) {
                                fetchLoginAccount(resultAction);
                            } else if(platform == 2) {
                                String deviceLoginId = DeviceIdUtil.getDeviceLoginId();
                                resultAction.call(deviceLoginId, resultBean);
                            }
                        }
                    } else {
                        resultAction.call("", resultBean);
                    }
                }
            });
    }


    /**
     * Loads the user profile, stores its real-name data on the manager and then sets the
     * float-ball point. The point is hidden when any of these holds: a social binding exists, an
     * email exists, a phone number exists on the mainland, or, outside the mainland, the current
     * account has type -2 and no social login services exist. Otherwise the point is shown. A
     * non-zero code or missing data leaves the point as it was.
     */
    public static void checkUserInfoComplete() {
        fetchUserInfo().await(new ResultSubscriber<ResultBean>() {
            @Override
            public void onResult(ResultBean resultBean) {
                if (resultBean.getCode() == 0){
                    UserNriclinfoBean userNriclinfoBean = JSON.parseObject(resultBean.getBody(), UserNriclinfoBean.class);
                    if ( null != userNriclinfoBean && null != userNriclinfoBean.getData()) {
                        UserNriclinfoBean.DataEntity data = userNriclinfoBean.getData();
                        DianchuSdkManager.getInstance().setRealNameInfo(data);
                        if(data.getSocial_type_list() != null && data.getSocial_type_list().size() > 0) {
                            updateVisibility(false);
                            return;
                        }

                        // getUserEmail always returns an empty string for the game 104 variant, so
                        // that variant checks the plain email field instead.
                        if (!DianchuSdkManager.getInstance().isGame104()) {
                            if(!TextUtils.isEmpty(getUserEmail(data))) {
                                updateVisibility(false);
                                return;
                            }
                        }else {
                            if(!TextUtils.isEmpty(data.getEmail())) {
                                updateVisibility(false);
                                return;
                            }
                        }

                        if(DianchuSdkManager.getInstance().isChineseMainland()) {
                            if(!TextUtils.isEmpty(data.getPhone())) {
                                updateVisibility(false);
                                return;
                            }
                        } else {
                            if("-2".equals(DianchuSdkManager.getInstance().getCurrentAccount().getType()) && DianchuSdkManager.getInstance().getSocialLoginServices().size() == 0) {
                                updateVisibility(false);
                                return;
                            }
                        }
                        updateVisibility(true);
                    }
                }
            }
        });
    }

    /**
     * One-time import of accounts from a legacy JSON file, guarded by the long9_json_cache
     * preference. The flag is set, and the callback called, only when the file is missing or when
     * it parses to a non-null object. A null parse or any exception leaves the flag unset, so a
     * later call retries the import.
     */
    public static void migrateLegacyCache(Action0 tClientSucCallback){
        if (PreferManager.get("long9_json_cache",false)){
            return;
        }
        FileInputStream is = null;
        OldAccountBean obj = null;
        ByteArrayOutputStream out = null;
        // Starts a behavior event for this import. The finally block always ends it, with a fresh
        // bean.
        BehaviorBean behaviorBean = new BehaviorBean();
        BehaviorReporter.startEvent("account_cache",behaviorBean);
        try {
            // The legacy file is read from app_data/longe9.json under the application's data
            // directory.
            String dir = DianchuSdkManager.getInstance().getApplication().getApplicationInfo().dataDir + File.separator
                + "app_data" + File.separator + "longe9.json";
            File file = new File(dir);
            if (!file.exists()) {
                Agl.d("dianchuSDK>>>: 获取缓存结束");
                tClientSucCallback.call();
                PreferManager.set("long9_json_cache",true);
                return;
            }
            is = new FileInputStream(file);
            // Reads the whole file in 2048-byte chunks. ByteArrayOutputStream.toString decodes the
            // bytes with the platform default charset.
            final byte[] buffer = new byte[2048];
            out = new ByteArrayOutputStream();
            int readBytes = 0;
            while ((readBytes = is.read(buffer)) != -1) {
                out.write(buffer, 0, readBytes);
            }
            String cacheDate = out.toString();
            Agl.d("dianchuSDK>>>: cacheDate: " + cacheDate);
            // The file is parsed first as plain JSON. A failure is logged and leaves obj null,
            // which triggers decryption and a second parse. Any error in that second parse goes to
            // the outer catch.
            try{
                obj = JSON.parseObject(cacheDate, OldAccountBean.class);
            }catch (Exception e){
                Agl.e("dianchuSDK>>>: " + e.getMessage());
            }
            if (null==obj){
                cacheDate = DecryptUtil.decryptJson(cacheDate);
                Agl.d("dianchuSDK>>>: cacheDate-decryptJson: " + cacheDate);
                obj = JSON.parseObject(cacheDate, OldAccountBean.class);
            }
            if (obj!=null){
                AccoutDao accountDao = AppDatabase.getInstance().getAccountDao();
                if(null != obj.getAccounts() && obj.getAccounts().size()>0) {

                    List<List<String>> accounts = obj.getAccounts();

                    // The list is reversed in place before saving. Each save derives its uid from
                    // System.currentTimeMillis, so accounts later in the loop get later or equal
                    // stamps.
                    Collections.reverse(accounts);
                    for(List<String> account2password : accounts){
                        boolean needSave = false;
                        if(account2password == null){
                            continue;
                        }
                        // An entry needs at least an account and a secret. An optional third
                        // element takes part in the check below.
                        if(account2password.size()<2){
                            continue;
                        }
                        String account = account2password.get(0);
                        String secret = account2password.get(1);
                        // needSave is set only for exactly three elements, an account not starting
                        // with DC and a third element of 2. Failing that, it is set when the
                        // account equals the cached device login id or the device id.
                        if(account2password.size() == 3 && !account.startsWith("DC") && "2".equals(account2password.get(2))) {
                            needSave = true;
                        }
                        if (!needSave ) {
                            String deviceLoginId = DianchuSdkManager.getInstance().getCachedDeviceLoginId();
                            String cachedDeviceId = DianchuSdkManager.getInstance().getDeviceId();
                            needSave = account.equals(deviceLoginId) || cachedDeviceId.equals(account);
                        }
                        if(needSave) {
                            Agl.d("dianchuSDK>>>: account: " + account);
                            behaviorBean.account = account;
                            behaviorBean.behavior_id = "behavior_0004";
                            BehaviorReporter.processingEvent("account_cache",behaviorBean);
                            // Saved through the manager as type 1006, with a uid of the account
                            // name followed by the current time in milliseconds.
                            DianchuSdkManager.getInstance().saveAccount( account+ System.currentTimeMillis(),"","", account, "1006", account, secret);
                        } else {
                            // Other accounts are skipped when a row with this account already
                            // exists. Names prefixed device_, email_ or account_ are skipped.
                            // Names whose prefix is a known social platform are skipped unless
                            // that platform is among the current social login services. For
                            // example, abc_1 has prefix abc, and an unknown prefix like that is
                            // still saved as type 1003.
                            List<String> accountToAccount = accountDao.getAccountByAccount(account);
                            if (accountToAccount.contains(account)){
                                continue;
                            }
                            if (account.contains("_")){
                                String[] split = account.split("_");
                                if (split.length>0){
                                    String accountType = split[0];
                                    List<String> boundPlatforms = DianchuSdkManager.getInstance().getSocialLoginServices();
                                    if ("device".equals(accountType)){
                                        continue;
                                    }else if ("email".equals(accountType)){
                                        continue;
                                    }else if ("account".equals(accountType)){
                                        continue;
                                    }else if (LoginConstants.SOCIAL_LOGIN_LIST.containsKey(accountType)){
                                        if (!boundPlatforms.contains(accountType)){
                                            continue;
                                        }
                                    }
                                }
                            }
                            Agl.d("dianchuSDK>>>: account: " + account);
                            behaviorBean.account = account;
                            behaviorBean.behavior_id = "behavior_0004";
                            BehaviorReporter.processingEvent("account_cache",behaviorBean);
                            DianchuSdkManager.getInstance().saveAccount( account+ System.currentTimeMillis(),"","", account, "1003", account, secret);
                        }
                    }
                }
                // A third-party login platform other than an empty value or radical is imported as
                // the account <platform>_<thirdUid>, with type 1003 and an empty secret, unless it
                // is already stored.
                String loginPlatform = obj.getLoginPlatform();
                if (!TextUtils.isEmpty(loginPlatform) && !"radical".equals(loginPlatform)){
                    String thirdAccount = loginPlatform+"_"+obj.getThirdUid();
                    List<String> thirdAccountToAccount = accountDao.getAccountByAccount(thirdAccount);
                    if (!thirdAccountToAccount.contains(thirdAccount)){
                        behaviorBean.account = thirdAccount;
                        behaviorBean.behavior_id = "behavior_0004";
                        BehaviorReporter.processingEvent("account_cache",behaviorBean);
                        DianchuSdkManager.getInstance().saveAccount(thirdAccount+ System.currentTimeMillis(),"","", thirdAccount, "1003", thirdAccount, "");
                    }
                }
                Agl.d("dianchuSDK>>>: 获取缓存结束");
                tClientSucCallback.call();
                PreferManager.set("long9_json_cache",true);
            }
        } catch (Exception e) {
            // Exceptions are only logged. The flag and the callback are skipped, so the import
            // runs again on the next call.
            e.printStackTrace();
        } finally {
            BehaviorReporter.endEvent("account_cache",new BehaviorBean());
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs once per device until handleSyncMessage sets get_accounts. There are two lookup slots,
     * and each either queries the server or posts MSG_SYNC_ACCOUNTS at once, so a skipped slot
     * still counts toward the two messages handleSyncMessage waits for.
     */
    public static void syncDeviceAccounts() {
        Boolean get_accounts = (Boolean) PreferManager.useDevice().get("get_accounts", false);
        if(get_accounts) {
            return;
        }
        syncCount = 0;

        String deviceId = DeviceUtil.getDeviceId();
        String deviceIdType = (String) PreferManager.useDevice().get("DCDeviceIdType", "");
        // First slot: the device id, unless it is empty or the stored id type is uuid.
        if(!TextUtils.isEmpty(deviceId) && !"uuid".equals(deviceIdType)) {
            queryAccountsByDevice(deviceId);
        } else {
            Handler handler = DianchuSdkManager.getInstance().getWorkHandler();
            Message msg = handler.obtainMessage();
            msg.what = MSG_SYNC_ACCOUNTS;
            handler.sendMessage(msg);
        }
        String cachedDeviceLoginId = DeviceIdUtil.getCachedDeviceId();
        // Second slot: the cached device id, queried only when it is non-empty and differs from
        // the first id. This prevents the same id from being queried twice.
        if(!TextUtils.isEmpty(cachedDeviceLoginId) && !cachedDeviceLoginId.equals(deviceId)) {
            queryAccountsByDevice(cachedDeviceLoginId);
        } else {
            Handler handler = DianchuSdkManager.getInstance().getWorkHandler();
            Message msg = handler.obtainMessage();
            msg.what = MSG_SYNC_ACCOUNTS;
            handler.sendMessage(msg);
        }
    }

    /**
     * Asks the server for the accounts tied to deviceId. Only a zero result code passes the
     * account_list on to collectDeviceAccounts.
     */
    public static void queryAccountsByDevice(final String deviceId) {
        Map<String, Object> params = new HashMap<>();
        params.put("device_id", deviceId);
        ITask<ResultBean> task = RequestHelper.request(params, "usercenter/dcsdk/ListWSYAccountByDeviceId");
        task.await(new ResultSubscriber<ResultBean>() {
            @Override
            public void onResult(ResultBean resultBean) {
                if(resultBean.getCode() == 0) {
                    JSONObject jsonObject = JSON.parseObject(resultBean.getBody());
                    JSONObject data = jsonObject.getJSONObject("data");
                    JSONArray accountList = data.getJSONArray("account_list");
                    collectDeviceAccounts(accountList, deviceId);
                }
            }
        });
    }

    /**
     * Synchronized because both lookups append to the shared deviceAccounts and may answer on
     * different threads. The queried id itself is left out of the list. A message is posted after
     * each successful lookup.
     */
    public static synchronized void collectDeviceAccounts(JSONArray accountList, String deviceId) {
        for (Object o : accountList) {
            if (!deviceId.equals(o)){
                deviceAccounts.add((String) o);
            }
        }
        Handler handler = DianchuSdkManager.getInstance().getWorkHandler();
        handler.sendEmptyMessage(MSG_SYNC_ACCOUNTS);
    }

    /**
     * Counts sync messages while syncCount is not -1. Starting from 0, the first message makes it
     * 1 and the second makes it 2, which triggers the save and sets -1. Every collected name is
     * reported as a behavior, even one already stored. Only names with no existing row are saved,
     * as type 1005 through the manager. If an exception occurs, get_accounts stays unset and the
     * list is not cleared.
     */
    public static void handleSyncMessage(Message msg) {
        if(msg.what == MSG_SYNC_ACCOUNTS && syncCount != -1) {
            syncCount++;
            if(syncCount == 2) {
                syncCount = -1;
                try {
                    AccoutDao accountDao = AppDatabase.getInstance().getAccountDao();
                    BehaviorBean behaviorBean = new BehaviorBean();
                    for (String item : deviceAccounts) {
                        List<String> accountToAccount = accountDao.getAccountByAccount(item);

                        behaviorBean.account = item;
                        behaviorBean.behavior_id = "behavior_0096";
                        BehaviorReporter.otherBehavior("other",behaviorBean);
                        if(accountToAccount.contains(item)){
                            continue;
                        }
                        DianchuSdkManager.getInstance().saveAccount( item+System.currentTimeMillis(),"","", item, "1005", item, "");
                    }
                    PreferManager.useDevice().set("get_accounts", true);
                    deviceAccounts.clear();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * On the mainland the requested visibility is posted as given. Elsewhere, true shows the
     * point. False does nothing unless isCompatible, in which case the available orders are read
     * on a background thread and the point stays visible whenever any order exists.
     */
    public static void updateVisibility(boolean pointVisible) {
        if(DianchuSdkManager.getInstance().isChineseMainland()) {
            DianchuSdkManager.getInstance().getMainHandler().post(()-> FloatBall.getInstance().setPointVisible(pointVisible));
            return;
        }
        if(pointVisible){
            DianchuSdkManager.getInstance().getMainHandler().post(() ->
                FloatBall.getInstance().setPointVisible(true));
        } else {
            if(!DianchuSdkManager.getInstance().isCompatible()) {
                return;
            }
            UIHandler.INSTANCE.runOnSubThread(()->{
                List<?> orderInfos = DianchuSdkManager.getInstance().getAvailableOrders();
                DianchuSdkManager.getInstance().getMainHandler().post(()->
                    FloatBall.getInstance().setPointVisible(orderInfos.size() > 0));
            });
        }
    }

    /**
     * Opens the user agreement. UserCenterActivity gets the non-translucent variant and any other
     * activity gets the activity-based one. Nothing is shown when the protocol service is absent.
     */
    public static void showUserAgreement(Activity activity){
        IProtocolInnerService protocolService = DianchuSdkManager.getInstance().getProtocolService();
        if (null==protocolService){
            return;
        }
        if (activity instanceof UserCenterActivity) {
            protocolService.showUserAgreementNoTranslucent(activity);
        } else {
            protocolService.showUserAgreementFormActivity(activity);
        }
    }

    /**
     * Same dispatch as showUserAgreement, here for the player party list.
     */
    public static void showPlayerPartyList(Activity activity){
        IProtocolInnerService protocolService = DianchuSdkManager.getInstance().getProtocolService();
        if (null==protocolService){
            return;
        }
        if (activity instanceof UserCenterActivity) {
            protocolService.showPlayerPartyListNoTranslucent(activity);
        } else {
            protocolService.showPlayerPartyListFormActivity(activity);
        }
    }

    /**
     * Same dispatch as showUserAgreement, here for the third-party list.
     */
    public static void showThirdPartyList(Activity activity){
        IProtocolInnerService protocolService = DianchuSdkManager.getInstance().getProtocolService();
        if (null==protocolService){
            return;
        }
        if (activity instanceof UserCenterActivity) {
            protocolService.showThirdPartyListNoTranslucent(activity);
        } else {
            protocolService.showThirdPartyListFormActivity(activity);
        }
    }

    /**
     * Same dispatch as showUserAgreement, here for the privacy policy.
     */
    public static void showPrivacyPolicy(Activity activity){
        IProtocolInnerService protocolService = DianchuSdkManager.getInstance().getProtocolService();
        if (null==protocolService){
            return;
        }
        if (activity instanceof UserCenterActivity) {
            protocolService.showPrivacyPolicyNoTranslucent(activity);
        } else {
            protocolService.showPrivacyPolicyFormActivity(activity);
        }
    }

    public static void showToast(String msg,Context context){
        UiUtils.showToast(msg, context);
    }

    /**
     * Two-message variant, passed to the dual toast helper.
     */
    public static void showToast(String msg, String msg2, Context context){
        UiUtils.showDualToast(msg, msg2, context);
    }

    /**
     * Fills an empty list with the providers of the given social service, without "dianchu" and empty entries.
     */
    public static List<String> fillServiceProviders(List<String> data, String socialService) {
        // The given list is filled in and returned, so a list that is already non-empty comes back
        // unchanged and no lookup happens.
        if (data.size() > 0) {
            return data;
        }
        IPackageService packageService = ServiceFinderProxy.findService(IPackageService.class);
        if (null == packageService) {
            return data;
        }
        List<String> serviceProviders = packageService.getServiceProviders(socialService);
        if (null != serviceProviders) {
            // List.remove(Object) drops only the first matching entry, so a duplicated value would
            // stay in the list.
            serviceProviders.remove("dianchu");
            serviceProviders.remove("");
            data.addAll(serviceProviders);
        }
        return data;
    }

    /**
     * Blocks the calling thread while it collects unconsumed orders from each social pay service.
     * The weixin and alipay services are skipped, as are services that fail to resolve. The pay
     * services' tasks are awaited one at a time.
     */
    public static List<OrderInfo> getUnconsumedOrders() {
        Agl.i("dianchuSDK>>>: getUnconsumerOrder:start");
        List<OrderInfo> unConsumedOrders = new ArrayList<>();
        List<String> services = DianchuSdkManager.getInstance().getSocialPayServices();

        if(null == services || services.size() == 0) {
            return unConsumedOrders;
        }
        services.remove("dianchu");
        if(services.size() == 0) {
            return unConsumedOrders;
        }
        List<ITask<List<OrderInfo>>> iTasks = new ArrayList<>();

        for (String serviceType : services) {
            if ("weixin".equals(serviceType)||"alipay".equals(serviceType)){
                continue;
            }
            ISocialPayService socialPayService;
            try {
                socialPayService = ServiceFinderProxy.findService(ISocialPayService.class, serviceType);
                if(null == socialPayService) {
                    continue;
                }
            }catch (Exception e){
                Agl.i("dianchuSDK>>>: " + e.getMessage());
                continue;
            }
            ITask<List<OrderInfo>> result = socialPayService.getUnconsumedOrdersInfo();
            iTasks.add(result);

        }
        if (iTasks.size()==0){
            return unConsumedOrders;
        }
        // atomicRequestSent counts started tasks and atomicTasksReceived counts answered ones. A
        // task is started only when the two counts are equal, and while it is pending the loop
        // sleeps in 16 ms steps. With two tasks, the loop starts task 0, polls until one answer
        // arrives, starts task 1, polls until two answers arrive, and then exits.
        final AtomicInteger atomicTasksReceived = new AtomicInteger(0);
        final AtomicInteger atomicRequestSent = new AtomicInteger(0);
        // await the tasks one after another, polling until the previous one has answered
        while (atomicTasksReceived.get() <= iTasks.size()) {
            int completeCount = atomicTasksReceived.get();
            int startCount = atomicRequestSent.get();
            // The loop ends once every task has answered, or early at a null entry in the task
            // list.
            if (iTasks.size() <= completeCount || iTasks.get(completeCount) == null) {
                break;
            }

            if (completeCount!=startCount){
                SystemClock.sleep(16);
                continue;
            }
            atomicRequestSent.getAndIncrement();
            ITask<List<OrderInfo>> listITask;
            try {
                listITask = iTasks.get(atomicTasksReceived.get());
            } catch (Exception e) {
                Agl.e("dianchuSDK>>>: " + e.getMessage());
                break;
            }
            listITask.await(new IAwait<List<OrderInfo>>() {
                @Override
                public void onSubscribe(IDisposable d) {

                }

                @Override
                public void onSuccess(List<OrderInfo> value) {
                    if (null!=value && value.size()>0){
                        unConsumedOrders.addAll(value);
                    }
                    // Both onSuccess and onError advance the answered count. A failed service
                    // therefore only loses its own orders and does not stop the loop.
                    atomicTasksReceived.getAndIncrement();
                    Agl.d("dianchuSDK>>>: getUnconsumerOrder.onSuccess:" + atomicTasksReceived.get());
                }

                @Override
                public void onError(Throwable e) {
                    atomicTasksReceived.getAndIncrement();
                    Agl.e("dianchuSDK>>>: getUnconsumerOrder.onError:" +
                        "" + atomicTasksReceived.get() + e.getMessage());
                }
            });
        }
        Agl.i("dianchuSDK>>>: getUnconsumerOrder:end " + unConsumedOrders.size());
        return unConsumedOrders;
    }

    /**
     * Returns the address of the first mail entry whose type is 1. The result is an empty string
     * when no entry matches, and always an empty string for the game 104 variant.
     */
    public static String getUserEmail(UserNriclinfoBean.DataEntity dataEntity){
        String email = "";
        if (DianchuSdkManager.getInstance().isGame104()){
            return email;
        }
        List<UserNriclinfoBean.EmailData> mail_info_list = dataEntity.getMail_info_list();
        for (UserNriclinfoBean.EmailData emailData:mail_info_list ) {
            if ("1".equals(emailData.mail_type)){
                email = emailData.mail;
                break;
            }
        }
        return email;
    }

    /**
     * Returns a failed task when there is no current account. Otherwise the account's longe token
     * is sent to the user-info endpoint that matches the game variant.
     */
    public static ITask<ResultBean> fetchUserInfo() {
        GameAccountBean cachedAccount = DianchuSdkManager.getInstance().getCurrentAccount();
        if(cachedAccount == null) {
            return Tasker.error(new Throwable("无缓存账号！"));
        }
        Map<String, Object> params = new HashMap<>();
        params.put("longe_token", cachedAccount.getLonge_token());
        String authUrl = DianchuSdkManager.getInstance().isGame104() ?
            "usercenter/dcsdk/GetWSYUserInfo" : "usercenter/dcsdk/GetUserInfo";
        return RequestHelper.requestLogged( params, authUrl, "usercenter-v4", true);
    }

    /**
     * A type -2 account sends getDeviceLoginId as its device_id, and other types send the
     * manager's device id. The account name is set on the manager before the request goes out, so
     * it is set whether or not the login succeeds.
     */
    public static ITask<ResultBean> loginWithRefreshToken(GameAccountBean account) {
        Map<String, Object> params = new HashMap<>();
        String cacheType = account.getType();
        if("-2".equals(cacheType)) {
            params.put("device_id", DeviceIdUtil.getDeviceLoginId());
        } else {
            params.put("device_id", DianchuSdkManager.getInstance().getDeviceId());
        }
        params.put("refresh_token", account.getRefresh_token());
        DianchuSdkManager.getInstance().setAccountName(account.getUser_name(), account.getType());
        return RequestHelper.request(params, "usercenter/client/FastLogin");
    }

    /**
     * Attaches the locale to the current activity's base context before returning the manager's
     * resources, so a current activity must exist.
     */
    public static Resources getLocaleResources() {
        ContextLocale.attachLocale(DianchuSdkManager.getInstance().getActivity().getBaseContext());
        return DianchuSdkManager.getInstance().getResources();
    }

    /**
     * An empty localized string falls back to the application's own resources for the same id.
     */
    public static String getLocalizedString(int id) {
        String result = getLocaleResources().getString(id);
        if (TextUtils.isEmpty(result)){
            result = DianchuSdkManager.getInstance().getApplication().getResources().getString(id);
        }else {
            Agl.d("dianchuText>>>:　"+ result);
        }
        return result ;
    }

    /**
     * An empty localized array falls back to the application's resources. A non-empty array is
     * logged with each item followed by a comma.
     */
    public static String[] getLocalizedStringArray(int id) {
        String[] result  = getLocaleResources().getStringArray(id);
        if (result.length==0){
            result = DianchuSdkManager.getInstance().getApplication().getResources().getStringArray(id);
        }else {
            StringBuilder stringBuilder = new StringBuilder();
            for (String str:result) {
                stringBuilder.append(str).append(",");
            }
            Agl.d("dianchuText>>>:　"+ stringBuilder);
        }
        return result ;
    }

    /**
     * Shows the cached-account dialog for the current account only on the first call, because
     * later calls return while the flag is set. The current account must be non-null, since
     * getCachedAccountName reads its type.
     */
    public static void loginCachedAccount() {
        if(cachedLoginStarted.get()) {
            return;
        }
        cachedLoginStarted.set(true);
        GameAccountBean account = DianchuSdkManager.getInstance().getCurrentAccount();
        String accountName = getCachedAccountName(account);
        DianchuSdkManager.getInstance().showAccountDialog(accountName, DianchuSdkManager.getInstance().getActivity());
    }

    /**
     * The display name depends on type. Type 100 shows the masked phone number, and types 1002 and
     * 1003 show the account. Type -2 shows a DC name built from the uid. Any other type shows the
     * user name, or a DC name when the user name is empty.
     */
    public static String getCachedAccountName(GameAccountBean account) {
        String userName;
        if("100".equals(account.getType())) {
            userName = account.getPhoneNum();
        } else if("1002".equals(account.getType())
            || "1003".equals(account.getType())) {
            userName = account.getAccount();
        } else if("-2".equals(account.getType())) {
            userName = buildDcAccountName(account.getUid());
        } else {
            userName = account.getUser_name();
            if(TextUtils.isEmpty(userName)) {
                userName = buildDcAccountName(account.getUid());
            }
        }
        return userName;
    }

    /**
     * Ids of up to 5 characters are kept whole. Longer ids keep their last 6 characters. For
     * example, abc gives DCabc and 1234567890 gives DC567890.
     */
    public static String buildDcAccountName(String deviceId) {
        if(deviceId.length() <= 5) {
            return "DC" + deviceId;
        }
        return "DC" + deviceId.substring(deviceId.length() - 6);
    }
}
