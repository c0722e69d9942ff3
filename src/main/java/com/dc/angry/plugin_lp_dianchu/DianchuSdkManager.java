/*
 * Holds the process-wide state of the login and payment plugin: one instance created by init, the
 * region-dependent login configuration, lazily found platform services, the current account, and
 * UI helpers for dialogs, toasts, text and locale. The constructor creates two handlers. One runs
 * on the main thread and sends messages to MessageHandler; the other runs on a single worker
 * thread and sends messages to LoginAccountHelper. postInitTasks then queues resource setup, a
 * device-login-id cleanup and markInitialized on the worker thread, in that order. The host
 * activity's events reach sdkLifecycleCallback, which reapplies the locale, passes each event on
 * to the static lifecycleCallbacks list and, on destroy, tears down floating UI and pending
 * main-thread work. getInstance must not be called before init.
 */
package com.dc.angry.plugin_lp_dianchu;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dc.angry.abstraction.impl.log.operator.LoginEventDelegate;
import com.dc.angry.api.bean.service.pay.data.OrderInfo;
import com.dc.angry.api.bean.service.pay.data.PayOrderInfo;
import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.external.IBigDataMonitorService;
import com.dc.angry.api.service.external.ICustomerService;
import com.dc.angry.api.service.external.IDcMonitor;
import com.dc.angry.api.service.external.IDeviceService;
import com.dc.angry.api.service.external.IGatewayService;
import com.dc.angry.api.service.external.IPayService;
import com.dc.angry.api.service.external.ISocialLoginService;
import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.api.service.internal.ICustomerInnerService;
import com.dc.angry.api.service.internal.IDCUpdateAPPInnerService;
import com.dc.angry.api.service.internal.IDeviceInnerService;
import com.dc.angry.api.service.internal.IGameInfoCacheService;
import com.dc.angry.api.service.internal.IPackageInnerService;
import com.dc.angry.api.service.internal.IProtocolInnerService;
import com.dc.angry.api.service.internal.ISocialPayService;
import com.dc.angry.api.service.internal.IWYDataMigrateInnerService;
import com.dc.angry.base.arch.AngryVoid;
import com.dc.angry.base.arch.action.Action1;
import com.dc.angry.base.arch.action.Action2;
import com.dc.angry.base.arch.func.Func0;
import com.dc.angry.base.task.IAwait;
import com.dc.angry.base.task.ITask;
import com.dc.angry.base.task.Tasker;
import com.dc.angry.base.task.api.IDisposable;
import com.dc.angry.plugin_lp_dianchu.base.FloatBall;
import com.dc.angry.plugin_lp_dianchu.base.LoadingDialog;
import com.dc.angry.plugin_lp_dianchu.bean.ResultBean;
import com.dc.angry.plugin_lp_dianchu.bean.SocialListBean;
import com.dc.angry.plugin_lp_dianchu.behavior.BehaviorBean;
import com.dc.angry.plugin_lp_dianchu.behavior.BehaviorReporter;
import com.dc.angry.plugin_lp_dianchu.comm.AccountErrorListener;
import com.dc.angry.plugin_lp_dianchu.comm.AccountSelectListener;
import com.dc.angry.plugin_lp_dianchu.comm.ActivityLifecycle;
import com.dc.angry.plugin_lp_dianchu.comm.EmptyActivityLifecycle;
import com.dc.angry.plugin_lp_dianchu.comm.ResultSubscriber;
import com.dc.angry.plugin_lp_dianchu.db.AppDatabase;
import com.dc.angry.plugin_lp_dianchu.db.GameAccountBean;
import com.dc.angry.plugin_lp_dianchu.dc_plus.bean.LoginBean;
import com.dc.angry.plugin_lp_dianchu.help.AntiAddictionHelper;
import com.dc.angry.plugin_lp_dianchu.help.MessageHandler;
import com.dc.angry.plugin_lp_dianchu.help.RequestHelper;
import com.dc.angry.plugin_lp_dianchu.language.ContextLocale;
import com.dc.angry.plugin_lp_dianchu.language.LocaleUtil;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseErrBean;
import com.dc.angry.plugin_lp_dianchu.response.AddicationBean;
import com.dc.angry.plugin_lp_dianchu.response.UserNriclinfoBean;
import com.dc.angry.plugin_lp_dianchu.service.DianchuLoginService;
import com.dc.angry.plugin_lp_dianchu.service.PayOrderManager;
import com.dc.angry.plugin_lp_dianchu.tools.DialogManager;
import com.dc.angry.plugin_lp_dianchu.tools.LoginConstants;
import com.dc.angry.utils.common.StringUtils;
import com.dc.angry.utils.common.UIHandler;
import com.dc.angry.utils.common.UIUtils;
import com.dc.angry.utils.log.Agl;
import com.dc.angry.utils.sp.PreferManager;
import com.dc.angry.utils.time.SingleThread;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DianchuSdkManager {

    /**
     * Static, so it is shared by the whole process; addLifecycleCallback and
     * removeLifecycleCallback change it, and each forwarding method in sdkLifecycleCallback walks
     * it in insertion order.
     */
    public static final List<ActivityLifecycle> lifecycleCallbacks = new ArrayList<>();
    public String notifyUrl = "";
    /**
     * In-memory cache read through getCachedValue; getCachedDeviceLoginId stores an accepted
     * device login id here under "dianchu_device_login_id", so later calls skip the preference
     * read.
     */
    public final Map<String, Object> cacheMap = new HashMap<>();
    public String publisher = "";
    public String gameId = "";
    public final IAndroidService androidService;
    public final IProtocolInnerService protocolService;
    public IPackageInnerService packageInnerService;
    public IDeviceInnerService deviceInnerService;
    public IWYDataMigrateInnerService migrateService = null;
    /**
     * Fixed at construction; it picks the default login template, enables the anti-addiction check
     * and disables the unconsumed-order list in getAvailableOrders.
     */
    public final boolean isChineseMainland;

    public String getGameId() {
        return gameId;
    }

    /**
     * The lookup runs only while the field is null, so a null result is not cached and the next
     * call tries ServiceFinderProxy again; the other lazy service getters below follow the same
     * pattern.
     */
    public IGameInfoCacheService getGameInfoCacheService() {
        if (gameInfoCacheService == null) {
            gameInfoCacheService = ServiceFinderProxy.findService(IGameInfoCacheService.class);
        }
        return gameInfoCacheService;
    }

    public IGatewayService getGatewayService() {
        if (gatewayService == null) {
            gatewayService = ServiceFinderProxy.findService(IGatewayService.class);
        }
        return gatewayService;
    }

    public IDcMonitor getDcMonitor() {
        if (dcMonitor == null) {
            dcMonitor = ServiceFinderProxy.findService(IDcMonitor.class);
        }
        return dcMonitor;
    }

    public String getPublisher() {
        return publisher;
    }

    public IDcMonitor dcMonitor;
    public IGatewayService gatewayService;
    public final DianchuLoginService loginService;
    public final PayOrderManager payService;
    /**
     * Plain holder written by setCheckAccountUid; starts as "" rather than null.
     */
    public String checkAccountUid = "";
    public final Application application;
    /**
     * Derived by setAccountName from the current account name and login type; it is never written
     * directly elsewhere in this class.
     */
    public String maskedAccountName = "";
    /**
     * -2 means not yet measured; getCutoutWidth adds one before each lookup, so any value of 0 or
     * more is a cached result.
     */
    public int cutoutWidth = -2;
    /**
     * Cached active account; getCurrentAccount fills it from the database while it is null, and
     * setCurrentAccount replaces it.
     */
    public GameAccountBean currentAccount;
    public List<OrderInfo> unconsumedOrders;
    public IAwait<Integer> integerAwait;
    public boolean needResetUiAdapter;
    public Resources resources;
    public AddicationBean.DataEntity addictionInfo;
    public UserNriclinfoBean.DataEntity realNameInfo;
    public ICustomerService customerService;
    public ICustomerInnerService customerInnerService;
    public LoadingDialog loadingDialog;
    public AccountSelectListener accountStateCallback;
    public List<String> socialLoginServices;
    public List<String> socialPayServices;
    public IDCUpdateAPPInnerService updateAppService;
    public String token;
    public LoginBean loginBean;
    public String accountType = "";
    public String currentAccountName;
    public IDeviceService deviceService;
    public IBigDataMonitorService bigDataMonitorService;
    public IAwait<String> stringAwait = null;
    /**
     * Captured from the activity in onActivityReady, so it stays 0 until that event arrives.
     */
    public int requestedOrientation;
    /**
     * Pending result for a social flow; onResume completes it with null and clears it, so each
     * await set here is signalled at most once.
     */
    public IAwait<Void> socialAwait;
    public IGameInfoCacheService gameInfoCacheService;
    public List<UserNriclinfoBean.ChangePhoneLimitBean> changePhoneLimits = null;
    public final int screenOrientation;
    /**
     * Static handlers assigned by the constructor; any use before init runs meets null.
     */
    public static Handler mainHandler;
    public static Handler workHandler;
    /**
     * Set true by onDestroy and back to false by onResume; showLoadingDialog reads it to decide
     * whether to rebuild its dialog.
     */
    public static boolean activityDestroyed;
    /**
     * Volatile so that other threads see the true value written inside the migrateLegacyCache
     * callback of markInitialized.
     */
    public volatile boolean initialized = false;

    public boolean isCompatible(){
        return true;
    }
    /**
     * The host forwards activity events to this object; apart from the locale work and teardown
     * below, it only relays each event to every registered ActivityLifecycle.
     */
    public final ActivityLifecycle sdkLifecycleCallback = new EmptyActivityLifecycle() {
        @Override
        public void onResume() {
            Agl.i("dianchuSDK>>>: Gameactivity onResume");
            activityDestroyed = false;
            // The locale is re-attached to the activity's base context before updateLanguage, so
            // both the activity and the private Resources use the resolved locale after the game
            // returns to the foreground.
            ContextLocale.attachLocale(androidService.getActivity().getBaseContext());
            updateLanguage();
            for (ActivityLifecycle callback : lifecycleCallbacks) {
                callback.onResume();
            }
            // A pending social await is completed on resume and then cleared, so a later resume
            // does not signal the same await again.
            IAwait<Void> await = getInstance().getSocialAwait();
            if (await != null) {
                await.onSuccess(null);
                getInstance().setSocialAwait(null);
            }
        }

        @Override
        public void onActivityReady(Activity activity) {
            // The orientation is recorded before the callbacks run, so anything they read through
            // getRequestedOrientation is already current; the event is relayed as onCreate2.
            requestedOrientation = activity.getRequestedOrientation();
            for (ActivityLifecycle callback : lifecycleCallbacks) {
                callback.onCreate2();
            }
        }

        public void onConfigurationChanged() {
            ContextLocale.attachLocale(androidService.getActivity().getBaseContext());
        }

        @Override
        public void onPause() {
            for (ActivityLifecycle callback : lifecycleCallbacks) {
                callback.onPause();
            }
        }

        @Override
        public void onDestroy() {
            Agl.i("dianchuSDK>>>: Gameactivity onDestory");
            // The flag is set before the callbacks run, so they and any later showLoadingDialog
            // call already treat the activity as gone.
            activityDestroyed = true;
            for (ActivityLifecycle callback : lifecycleCallbacks) {
                callback.onDestroy();
            }
            FloatBall.getInstance().destroy();
            DialogManager.getInstance().dismissAll();
            // Every queued message and runnable on the main handler is dropped, including dialog
            // show and dismiss posts, so none of them runs against the destroyed activity.
            mainHandler.removeCallbacksAndMessages(null);
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                // Clearing the reference makes the next showLoadingDialog build a fresh dialog
                // instead of reusing one tied to this activity.
                loadingDialog = null;
            }

            // startLogin and startPay set currentEvent; if a behavior is still open when the
            // activity dies, it is closed with the "behavior_0098" id.
            if (!TextUtils.isEmpty(BehaviorReporter.currentEvent)) {
                BehaviorBean bean = new BehaviorBean();
                bean.behavior_id = "behavior_0098";
                BehaviorReporter.endBehavior(bean);
            }
        }

        @Override
        public void attachBaseContext(Context newBase) {
            ContextLocale.attachLocale(newBase);
        }

        @Override
        public void onActivityForResult(int requestCode, int resultCode, Intent data) {
            for (ActivityLifecycle callback : lifecycleCallbacks) {
                callback.onActivityForResult(requestCode, resultCode, data);
            }
        }

        @Override
        public void onStart() {
            for (ActivityLifecycle callback : lifecycleCallbacks) {
                callback.onStart();
            }
        }

        @Override
        public void onStop() {
            for (ActivityLifecycle callback : lifecycleCallbacks) {
                callback.onStop();
            }
        }
    };

    /**
     * No lazy creation: until init has assigned instance this throws IllegalStateException,
     * including calls made from the lifecycle callback before init.
     */
    public static DianchuSdkManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("dianchusdk not init...");
        }
        return instance;
    }

    public ActivityLifecycle getLifecycleCallback() {
        return sdkLifecycleCallback;
    }

    public LoginBean getLoginBean() {
        // Creates an empty bean on demand so the login-type checks that go through this getter
        // always have an object to read.
        if (loginBean == null) {
            loginBean = new LoginBean();
        }
        return loginBean;
    }

    public IWYDataMigrateInnerService getMigrateService() {
        if (migrateService == null) {
            migrateService = ServiceFinderProxy.findService(IWYDataMigrateInnerService.class);
        }
        return migrateService;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public int getScreenOrientation() {
        return screenOrientation;
    }

    public IPackageInnerService getPackageInnerService() {

        if (packageInnerService == null) {
            packageInnerService = ServiceFinderProxy.findService(IPackageInnerService.class);
        }
        return packageInnerService;
    }

    public IProtocolInnerService getProtocolService() {
        return protocolService;
    }

    public String getCurrentAccountName() {
        return currentAccountName;
    }

    public int getRequestedOrientation() {
        return requestedOrientation;
    }

    /**
     * initResources runs first because updateLanguage calls setLocale, which calls getResources
     * again; with resources already set, that inner call returns at once instead of recursing. The
     * application's own locale is then updated as well.
     */
    public Resources getResources() {
        if (null == resources) {
            initResources();
            updateLanguage();
            ContextLocale.updateAppLocale(application);
        }
        return resources;
    }

    public IAwait<Void> getSocialAwait() {
        return socialAwait;
    }

    /**
     * The list field is created on first use, so fillServiceProviders always gets a non-null list.
     */
    public List<String> getSocialLoginServices() {
        if (socialLoginServices == null) socialLoginServices = new ArrayList<>();
        // The field itself is passed in, so whatever fillServiceProviders returns is based on the
        // same list object across calls.
        return LoginAccountHelper.fillServiceProviders(socialLoginServices, "SocialLoginService");
    }

    /**
     * Same lazy-list pattern with the "SocialPayService" key; gotoSubscribeManagePage and
     * queryPurchaseStatus pick their provider name from this result.
     */
    public List<String> getSocialPayServices() {
        if (socialPayServices == null) socialPayServices = new ArrayList<>();
        return LoginAccountHelper.fillServiceProviders(socialPayServices, "SocialPayService");
    }

    public Handler getWorkHandler() {
        return workHandler;
    }

    public List<OrderInfo> getAvailableOrders() {
        // Orders are offered only outside the mainland and only when the template is not "quick";
        // isDefaultEnabled always returns true here, so it does not narrow the case. Otherwise a
        // new empty list is returned, unlike getUnconsumedOrders, which returns the raw field and
        // is null until set.
        if (!isChineseMainland() && !isQuickLogin() && getInstance().isDefaultEnabled()) {
            return LoginAccountHelper.getUnconsumedOrders();
        }
        return new ArrayList<>();
    }

    public List<OrderInfo> getUnconsumedOrders() {
        return unconsumedOrders;
    }

    public IAwait<Integer> getIntegerAwait() {
        return integerAwait;
    }

    public void checkUserAddiction() {
        Agl.i("dianchuSDK>>>: getUserAddictionStatus :Get whether the user can play and play time");
        // Pending tick and timer messages are removed before the region check, so a call outside
        // the mainland still clears them; only the mainland goes on to a new play-allowed check.
        getInstance().getMainHandler().removeMessages(MessageHandler.MSG_AWAIT_TICK);
        getInstance().getMainHandler().removeMessages(MessageHandler.MSG_ANTI_ADDICTION_TIMER);
        if (!isChineseMainland()) {
            return;
        }
        AntiAddictionHelper.checkPlayAllowed();
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    public ITask<AngryVoid> gotoSubscribeManagePage() {
        List<String> serviceProviders = getSocialPayServices();
        if (serviceProviders.size() != 1) {
            throw new IllegalStateException("todo implemented");
        }
        // The provider is looked up by the name returned from getSocialPayServices; a missing
        // service yields an error task carrying PAY_OPEN_SUBS_MANAGER_PAGE_FAILED rather than an
        // exception.
        ISocialPayService service = ServiceFinderProxy.findService(ISocialPayService.class,
                serviceProviders.get(0));
        if (service == null) {
            return Tasker.error(IPayService.PayExFactory.PAY_OPEN_SUBS_MANAGER_PAGE_FAILED.create());
        }
        return service.gotoSubscribeManagerPage();
    }

    public boolean hasAccountLogin() {

        // True when "account" is the primary or secondary login or appears in the other_login
        // list.
        return "account".equals(loginBean.primary_login) || "account".equals(loginBean.secondary_login) || loginBean.other_login.contains("account");
    }

    /**
     * Volatile static singleton; init assigns it once and getInstance reads it.
     */
    public static volatile DianchuSdkManager instance;

    /**
     * When bean is null a default is built. Mainland gives template "domestic" and primary
     * "phone"; otherwise it is "abroad" and "quick". Secondary is "none", other_login is ["none"],
     * and four advanced flags are false. For example, the default abroad bean has primary "quick"
     * but template "abroad", so isQuickLogin returns false.
     */
    public DianchuSdkManager(IAndroidService androidService,
                             boolean isChineseMainland,
                             LoginBean bean,
                             int screenOrientation, IGatewayService mGatewayService, IProtocolInnerService protocolService) {
        if (bean == null) {
            this.loginBean = new LoginBean();
            loginBean.login_template = isChineseMainland ? "domestic" : "abroad";
            loginBean.primary_login = isChineseMainland ? "phone" : "quick";
            loginBean.secondary_login = "none";
            loginBean.other_login = new ArrayList<>();
            loginBean.other_login.add("none");
            loginBean.advancedFunction = new LoginBean.AdvanceFunctionBean();
            loginBean.advancedFunction.is_need_set_password = false;
            loginBean.advancedFunction.is_hide_loginType_dynamically = false;
            loginBean.advancedFunction.user_silent_login = false;
            loginBean.advancedFunction.is_plate_code = false;
        } else {
            this.loginBean = bean;
        }
        this.application = androidService.getApplication();
        // The database receives the application before any DAO use in postInitTasks or
        // getCurrentAccount.
        AppDatabase.initApplication(application);
        this.androidService = androidService;
        this.isChineseMainland = isChineseMainland;
        this.gatewayService = mGatewayService;
        this.screenOrientation = screenOrientation;
        this.protocolService = protocolService;
        // With no protocol service, publisher and gameId stay "" and the weixin adjustment below
        // is skipped.
        if (protocolService != null) {
            publisher = protocolService.getPublisher();
            gameId = protocolService.getGameId();
            // Unless the game id is "104", the shared "weixin" entry in
            // LoginConstants.SOCIAL_LOGIN_LIST gets loginType "161"; the map is static, so every
            // later reader sees the change.
            if (!"104".equals(gameId)) {
                SocialListBean wechatBean = LoginConstants.SOCIAL_LOGIN_LIST.get("weixin");
                if (wechatBean != null) {
                    wechatBean.loginType = "161";
                }
            }
        }
        loginService = new DianchuLoginService();
        payService = new PayOrderManager();
        // Bound to the main looper; every message sent to it is handled by MessageHandler on the
        // UI thread.
        mainHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                MessageHandler.handleMessage(msg);
            }
        };
        // Bound to the SingleThread looper, so posted runnables run one at a time in post order;
        // postInitTasks relies on that ordering.
        workHandler = new Handler(SingleThread.INSTANCE.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                LoginAccountHelper.handleSyncMessage(msg);
            }

        };

        Log.i("dianchuSDK>>>: ", "DianchuSDK init success ...");
    }

    public String getToken() {
        return token;
    }

    /**
     * Returns "" when no package service is registered, so callers never receive null from the
     * lookup failure.
     */
    public String getEngineLanguage() {
        IPackageInnerService service = getPackageInnerService();
        if (service == null) {
            return "";
        }
        return getPackageInnerService().getEngineLanguage();
    }

    public void setAccountName(String account, String loginType) {
        // A null account is stored as "", so later length checks and getCurrentAccountName never
        // see null.
        currentAccountName = account == null ? "" : account;
        this.accountType = loginType;
        // Only login type "100" with exactly 11 characters is masked, keeping the first three and
        // last four: "12345678901" becomes "123****8901". Any other type or length is copied
        // unchanged.
        if ("100".equals(accountType) && currentAccountName.length() == 11) {
            maskedAccountName = currentAccountName.substring(0, 3) + "****" + currentAccountName.substring(7, 11);
        } else {
            maskedAccountName = currentAccountName;
        }
    }

    public static void postInitTasks(final DianchuSdkManager sInstance) {
        // Resource and database setup runs on the worker thread.
        workHandler.post(() -> {
            // Building resources here means getResources callers usually find them ready;
            // initResources is synchronized and null-checked, so a race with getResources still
            // builds them once.
            sInstance.initResources();
            //处理未登陆时产生的device_login_id
            String cached_device_login_id = (String) PreferManager.useDevice().get("dianchu_device_login_id", "");
            // A non-empty cached id that isDirtyDeviceId rejects causes account rows of type "-2"
            // to be deleted and the preference to be cleared, so getCachedDeviceLoginId will not
            // read that id again.
            if (!TextUtils.isEmpty(cached_device_login_id) && StringUtils.isDirtyDeviceId(cached_device_login_id)) {
                AppDatabase.getInstance().getAccountDao().deleteAccountByaccountType("-2");
                PreferManager.useDevice().set("dianchu_device_login_id", "");
            }
        });

        // Posted as a second runnable, so on the single worker thread it runs only after resource
        // setup and the device-id cleanup have finished.
        workHandler.post(sInstance::markInitialized);
    }

    public void setLocale(Locale locale) {
        // The configuration is copied and applied through updateConfiguration on the plugin's
        // private Resources; each getResources call returns the same object once it is built.
        Configuration configuration = new Configuration(getResources().getConfiguration());
        configuration.setLocale(locale);

        getResources().updateConfiguration(
                configuration,
                getResources().getDisplayMetrics()
        );
    }

    /**
     * Synchronized with an early return, so calls after the flag is set do nothing. The flag turns
     * true only when migrateLegacyCache invokes its callback, so readers of initialized see false
     * until that migration reports back.
     */
    public synchronized void markInitialized() {
        if (initialized) {
            return;
        }

        LoginAccountHelper.migrateLegacyCache(() -> initialized = true);
    }

    public void setToken(String token) {
        this.token = token;
    }

    public boolean canChangePhone() {
        return loginBean.advancedFunction.is_can_change_phone_bind;
    }

    public com.dc.angry.plugin_lp_dianchu.comm.AccountSelectListener getAccountStateCallback() {
        return accountStateCallback;
    }

    public boolean isChineseMainland() {
        return isChineseMainland;
    }

    public String getAccountType() {
        return accountType;
    }

    public boolean hasEmailLogin() {
        // Goes through getLoginBean, so a null bean is replaced with an empty one before checking
        // for "email" in the primary, secondary and other logins.
        if ("email".equals(getLoginBean().primary_login)) return true;
        if ("email".equals(getLoginBean().secondary_login)) return true;
        return getLoginBean().other_login.contains("email");
    }

    public AddicationBean.DataEntity getAddictionInfo() {
        return addictionInfo;
    }

    /**
     * This and the other advanced-flag getters read loginBean.advancedFunction; the constructor's
     * default bean sets only four of those flags explicitly.
     */
    public boolean isHideFloatButton() {
        return loginBean.advancedFunction.is_hide_float_button;
    }

    public Application getApplication() {
        return application;
    }

    public IBigDataMonitorService getBigDataMonitorService() {
        if (bigDataMonitorService == null) {
            bigDataMonitorService = ServiceFinderProxy.findService(IBigDataMonitorService.class);
        }
        return bigDataMonitorService;
    }

    public boolean hasPhoneLogin() {
        return "phone".equals(loginBean.primary_login) || "phone".equals(loginBean.secondary_login) || loginBean.other_login.contains("phone");
    }

    public IAwait<String> getStringAwait() {
        return stringAwait;
    }

    public boolean isNeedResetUiAdapter() {
        return needResetUiAdapter;
    }

    public boolean isNeedSetPassword() {
        return loginBean.advancedFunction.is_need_set_password;
    }

    public List<UserNriclinfoBean.ChangePhoneLimitBean> getChangePhoneLimits() {
        return changePhoneLimits;
    }

    public String getMaskedAccountName() {
        return maskedAccountName;
    }

    public boolean isQuickLogin() {
        return "quick".equals(loginBean.login_template);
    }

    public String getCheckAccountUid() {
        return checkAccountUid;
    }

    public boolean isUserSilentLogin() {
        return loginBean.advancedFunction.user_silent_login;
    }

    public ICustomerInnerService getCustomerInnerService() {
        if (customerInnerService == null) {
            customerInnerService = ServiceFinderProxy.findService(ICustomerInnerService.class);
        }
        return customerInnerService;
    }

    public boolean isGame115() {
        // isGame115 gates the cached-account migration path in startLogin.
        return "115".equals(getGameId());
    }

    public IDCUpdateAPPInnerService getUpdateAppService() {
        if (updateAppService == null) {
            updateAppService = ServiceFinderProxy.findService(IDCUpdateAPPInnerService.class);
        }
        return updateAppService;
    }

    public boolean isGame104() {
        return "104".equals(gameId);
    }

    public UserNriclinfoBean.DataEntity getRealNameInfo() {
        return realNameInfo;
    }

    public String getDeviceId() {
        // Returns "" when the device service cannot be found.
        if (getDeviceService() == null) return "";
        return getDeviceService().getDcDeviceId();
    }

    public boolean isLegacyMode() {
        return false;
    }

    public boolean isDefaultEnabled() {
        return true;
    }

    public IDeviceInnerService getDeviceInnerService() {
        if (deviceInnerService == null) {
            deviceInnerService = ServiceFinderProxy.findService(IDeviceInnerService.class);
        }
        return deviceInnerService;
    }

    public String getCachedDeviceLoginId() {
        // The in-memory cache is checked first, then the device preference. A value that passes
        // isDirtyDeviceId is copied into cacheMap; a dirty one returns "" and is not cached, so
        // the next call reads the preference again.
        String inMemoryId = getCachedValue("dianchu_device_login_id", String.class);
        if (!TextUtils.isEmpty(inMemoryId)) {
            return inMemoryId;
        }
        String cached = (String) PreferManager.useDevice().get("dianchu_device_login_id", "");
        if (!StringUtils.isDirtyDeviceId(cached)) {
            cacheMap.put("dianchu_device_login_id", cached);
            return cached;
        }
        return "";
    }

    public ITask<GameAccountBean> startLogin() {
        Agl.i("dianchuSDK>>>: start login ...");
        // The behavior event is tagged before login starts; onDestroy closes it if it is still
        // open when the activity dies.
        BehaviorReporter.currentEvent = "login";
        BehaviorReporter.reportPageBehavior("", "behavior_0000");

        // Migration runs only for game "115", only while the "vj_account_cache" preference is
        // still false, and only when the migrate service exists. With cached tourist accounts
        // present, they are migrated first and login follows; an empty list falls through to a
        // direct login.
        if (getInstance().isGame115()) {
            IWYDataMigrateInnerService migrateInnerService = getMigrateService();
            if (!((boolean) PreferManager.get("vj_account_cache", false))
                    && migrateInnerService != null) {
                migrateInnerService.init();
                List beans = migrateInnerService.getVKCacheTouristAccount();
                if (!beans.isEmpty()) {
                    // taskMap ignores the integer from migrateVkAccounts, so login runs whatever
                    // value the migration reports.
                    return Tasker.from(loginService.migrateVkAccounts(beans))
                            .taskMap(integer -> loginService.login())
                            .toTask();
                }
            }
        }
        return loginService.login();
    }

    public IDeviceService getDeviceService() {
        if (deviceService == null) {
            deviceService = ServiceFinderProxy.findService(IDeviceService.class);
        }
        return deviceService;
    }

    public void logout() {
        // The anti-addiction request counter is reset before simulateLoginSuccess, and all dialogs
        // are closed afterwards.
        AntiAddictionHelper.requestCount = 0;
        loginService.simulateLoginSuccess();
        DialogManager.getInstance().dismissAll();

    }

    /**
     * Only the first call creates the instance; later calls ignore their arguments but still post
     * the init tasks again, and markInitialized then returns early once initialized is true.
     */
    public static void init(final IAndroidService androidService,
                            final boolean isChineseMainland,
                            final LoginBean bean,
                            int screenOrientation, IGatewayService gatewayService, IProtocolInnerService protocolService) {


        if (instance == null) {
            instance = new DianchuSdkManager(androidService,
                    isChineseMainland,
                    bean,
                    screenOrientation,
                    gatewayService, protocolService);
        }

        postInitTasks(instance);
    }

    /**
     * Private Resources are built from the application's assets and display metrics with a copied
     * Configuration, so setLocale never changes the application's own Configuration object. The
     * synchronized null check builds them once even if the worker thread and getResources race.
     */
    public final synchronized void initResources() {
        if (resources == null) {
            Application application = this.application;
            AssetManager assets = application.getAssets();
            Resources superResources = application.getResources();
            Configuration configuration = new Configuration(superResources.getConfiguration());
            resources = new Resources(assets, superResources.getDisplayMetrics(), configuration);
        }
    }


    /**
     * Does nothing when no customer service is registered. The info comes from the game-info
     * cache, or is a new empty object when the cache service is missing or returns null, and
     * isFromCache is always set to true.
     */
    public void showCustomerService() {
        if (customerService == null) {
            customerService = ServiceFinderProxy.findService(ICustomerService.class);
        }

        if (customerService != null) {
            IGameInfoCacheService gameInfoCacheService = getGameInfoCacheService();
            ICustomerService.CustomerInfo info;
            if (gameInfoCacheService == null) info = new ICustomerService.CustomerInfo();
            else info = gameInfoCacheService.getCachedCustomerInfo();
            if (info == null) info = new ICustomerService.CustomerInfo();
            info.isFromCache = true;
            customerService.showCustomer(info, null);
        }
    }

    /**
     * An unchecked cast: type only fixes T, so a stored value of another type fails with
     * ClassCastException where the caller uses it, and a missing key returns null.
     */
    public final <T> T getCachedValue(String key, Class<T> type) {
        return (T) cacheMap.get(key);
    }

    public ITask<ResultBean> requestUserCenter(Map<String, Object> params, String httpPath) {
        // Fixes the service path to "usercenter-v4" and otherwise passes through to
        // requestService.
        return requestService(params, httpPath, "usercenter-v4");
    }

    public ITask<ResultBean> requestService(Map<String, Object> params, String httpPath, String servicePath) {
        return RequestHelper.requestWithService(params, httpPath, servicePath);
    }

    public void setAccountStateCallback(AccountSelectListener accountStateCallback) {
        this.accountStateCallback = accountStateCallback;
    }

    public static void addLifecycleCallback(ActivityLifecycle callback) {
        lifecycleCallbacks.add(callback);
    }

    public com.dc.angry.plugin_lp_dianchu.service.PayOrderManager getPayService() {
        return payService;
    }

    public static void removeLifecycleCallback(ActivityLifecycle callback) {
        lifecycleCallbacks.remove(callback);
    }

    /**
     * Drops every pending main-handler message and runnable, including those meant for
     * MessageHandler.
     */
    public void cancelMainHandlerCallbacks() {
        mainHandler.removeCallbacksAndMessages(null);
    }

    public ITask<PayOrderInfo> startPay(IPayService.ClientProduct clientProduct, IPayService.Role role, String payload, Map<String, Object> bigDataPayload, boolean consumedOrder) {
        Agl.i("dianchuSDK>>>: start pay..");
        BehaviorReporter.currentEvent = "pay";
        // The behavior event is switched to "pay" before delegating, so onDestroy can close it if
        // the activity dies during payment.
        BehaviorReporter.reportPageBehavior("", "behavior_0001");
        return payService.startPay(clientProduct, role, payload, bigDataPayload, consumedOrder);
    }

    public void showLoadingDialog() {
        // Runs on the main thread. A dialog is created when none exists, and again whenever
        // activityDestroyed is set, because the old one belongs to a destroyed activity; until
        // onResume clears the flag, every call builds a new dialog.
        mainHandler.post(() -> {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(androidService.getActivity());
            }
            if (activityDestroyed) {
                loadingDialog = new LoadingDialog(androidService.getActivity());
            }
            loadingDialog.show();
        });
    }

    public GameAccountBean getCurrentAccount() {
        // A null result from the database is not cached, so the query repeats on each call until
        // an account exists or setCurrentAccount is used.
        if (currentAccount == null) {
            currentAccount = AppDatabase.getInstance().getAccountDao().getCurrentAccount();
        }
        return currentAccount;
    }

    public void exitAccount(int exitAccountType) {
        // The login state is set synchronously before the callback is posted, so code running
        // ahead of the post already sees 3.
        DianchuLoginService.loginState = 3;
        getMainHandler().post(() -> {
            if (accountStateCallback != null) {
                accountStateCallback.onPositionSelected(exitAccountType);
            }

        });
    }

    public void setCurrentAccount(GameAccountBean account) {
        currentAccount = account;
    }

    /**
     * 刷新浮标红点
     */
    public void updateFloatRedPoint() {
        Agl.i("dianchuSDK>>>: updateFloatRedPoint:  Update the little red dots on the float ball");
        LoginAccountHelper.checkUserInfoComplete();
    }

    public void setNeedResetUiAdapter(boolean isNeedResetUiAdapter) {
        needResetUiAdapter = isNeedResetUiAdapter;
    }


    public int getCutoutWidth() {
        // Only landscape screens are measured; in any other orientation this returns 0 without
        // touching the cached field.
        if (getInstance().getScreenOrientation() != Configuration.ORIENTATION_LANDSCAPE) {
            return 0;
        }

        if (cutoutWidth >= 0) {
            return cutoutWidth;
        }

        // Starting from -2, the first unsuccessful lookup leaves -1 and returns 0; the second
        // leaves 0, which is then cached, so at most two lookups happen unless a cutout is found.
        cutoutWidth++;
        // DisplayCutout exists only from API 28; older devices skip to the final return and get 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            DisplayCutout displayCutout = getActivity().getWindow().getDecorView()
                    .getRootWindowInsets().getDisplayCutout();
            if (displayCutout != null) {
                List<Rect> rects = displayCutout.getBoundingRects();
                int offset = UIUtils.getUIUtils().getWidth(59);
                // 凹槽左边位置
                int leftLimit = UIUtils.getUIUtils().getWidth(94);
                for (int i = 0; i < rects.size(); i++) {
                    Rect rect = rects.get(i);
                    int top = rect.top;
                    int bottom = rect.bottom;
                    int left = rect.left;
                    int right = rect.right;

                    int width = right - left;
                    // The first rectangle with positive width and height, whose left edge is
                    // within leftLimit and whose top is within offset, counts; its width is cached
                    // and returned.
                    if (width > 0 && bottom - top > 0 && left <= leftLimit && top <= offset) {
                        cutoutWidth = width;
                        return width;
                    }
                }
            }
        }
        return Math.max(cutoutWidth, 0);
    }

    public Activity getActivity() {
        return androidService.getActivity();
    }

    /**
     * 查询当前的订阅状态
     */
    public ITask<IPayService.PurchaseStatus>
    queryPurchaseStatus(String productId) {
        // Same provider lookup as gotoSubscribeManagePage; a missing service yields an error task
        // with PAY_QUERY_SUBS_STATUS_FAILED.
        List<String> serviceProviders = getSocialPayServices();
        if (serviceProviders.size() != 1) {
            throw new IllegalStateException("todo implemented");
        }
        ISocialPayService service =
                ServiceFinderProxy.findService(ISocialPayService.class,
                        serviceProviders.get(0));
        if (service == null) {
            return Tasker.error(IPayService.PayExFactory.PAY_QUERY_SUBS_STATUS_FAILED.create());
        }
        return service.querySubscribePurchaseStatus(productId);
    }

    public void setLoginBean(LoginBean loginBean) {
        this.loginBean = loginBean;
    }

    public void setCheckAccountUid(String checkAccountUid) {
        this.checkAccountUid = checkAccountUid;
    }

    public void setSocialAwait(IAwait<Void> socialAwait) {
        this.socialAwait = socialAwait;
    }

    public void setIntegerAwait(IAwait<Integer> integerAwait) {
        this.integerAwait = integerAwait;
    }


    public void loginAliPhone() {

        // Logs in through the "ali_phone" provider; the outcome is only logged, and no token or
        // state is stored.
        ServiceFinderProxy.findService(ISocialLoginService.class, "ali_phone")
                .login(getActivity()).await(new IAwait<ISocialLoginService.UidAndToken>() {
            @Override
            public void onSubscribe(IDisposable disposable) {

            }

            @Override
            public void onSuccess(ISocialLoginService.UidAndToken token) {
                Agl.i("dianchuSDK>>>: ali_phone login success");
            }

            @Override
            public void onError(Throwable throwable) {
                Agl.i("dianchuSDK>>>: " + throwable.getMessage());
            }
        });
    }

    public void setChangePhoneLimits(List<UserNriclinfoBean.ChangePhoneLimitBean> changePhoneLimits) {
        this.changePhoneLimits = changePhoneLimits;
    }

    public void underlineText(final View view) {
        // Underlining is on by default.
        underlineText(view, true);
    }

    public void underlineText(final View view, boolean haveUnderline) {
        if (null == view) {
            return;
        }
        // Fast path when the customer service is already known: the whole text is underlined and
        // the lookup is skipped.
        if (null != customerService && view instanceof TextView && haveUnderline) {
            TextView textView = (TextView) view;
            CharSequence stringCharSequence = textView.getText();
            if (stringCharSequence == null || stringCharSequence.length() < 0) {
                return;
            }
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(stringCharSequence);
            // SPAN_EXCLUSIVE_INCLUSIVE over the full text means characters later appended at the
            // end are underlined too.
            spannableStringBuilder.setSpan(new UnderlineSpan(), 0, stringCharSequence.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            textView.setText(spannableStringBuilder);
            return;
        }

        // Otherwise the service is looked up again; if it is absent the view is hidden, and if
        // haveUnderline is false the view is left unchanged.
        customerService = ServiceFinderProxy.findService(ICustomerService.class);
        if (null == customerService) {
            view.setVisibility(View.GONE);
            return;
        }
        if (view instanceof TextView && haveUnderline) {
            TextView textView = (TextView) view;
            CharSequence stringCharSequence = textView.getText();
            if (stringCharSequence == null || stringCharSequence.length() < 0) {
                return;
            }
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(stringCharSequence);
            spannableStringBuilder.setSpan(new UnderlineSpan(), 0, stringCharSequence.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            textView.setText(spannableStringBuilder);
        }
    }

    public void showAccountDialog(String account, Activity activity) {
        // Posted so that showSuccessTips runs on the main thread whatever thread calls this.
        mainHandler.post(() -> LoginAccountHelper.showSuccessTips(account, activity));
    }

    public void updateLanguage() {
        setLocale(LocaleUtil.resolveLocale());
    }

    public <T> void runOnSubThread(Func0<T> thread, Action1<T> main) {
        // thread.call runs on a UIHandler sub-thread and its result is handed to main on the main
        // thread; if thread.call throws, main is never called.
        UIHandler.INSTANCE.runOnSubThread(() -> {
            T result = thread.call();
            mainHandler.post(() -> main.call(result));
        });
    }


    public synchronized void saveAccount(String uid, String longToken, String refreshToken, String userName, String loginType) {
        // The short form fills account and password with "". Both overloads lock the same monitor,
        // and Java locks are reentrant, so this nested call does not block.
        saveAccount(uid, longToken, refreshToken, userName, loginType, "", "");
    }

    public void registerDeviceId(Action2<String, com.dc.angry.plugin_lp_dianchu.bean.ResultBean> action2) {
        Log.i("dianchuSDK>>>: ", "getRegisterDeviceId start");
        // The device-id fetch runs on a sub-thread; LoginAccountHelper.fetchDeviceId decides when
        // and how action2 is invoked.
        UIHandler.INSTANCE.runOnSubThread(() -> {
            LoginAccountHelper.fetchDeviceId(action2);
        });

    }

    public String[] getStringArray(int stringKey) {
        return LoginAccountHelper.getLocalizedStringArray(stringKey);
    }

    public String getStringRes(int stringKey) {
        return LoginAccountHelper.getLocalizedString(stringKey);
    }

    public void setTextFromRes(WeakReference<TextView> view, int stringKey) {
        // The weak reference lets a view that has since gone be collected before the post runs; in
        // that case nothing happens, and the string is resolved only when the post executes.
        mainHandler.post(() -> {
            TextView view1 = view.get();
            if (view1 == null) {
                return;
            }
            view1.setText(getStringRes(stringKey));
        });
    }

    public void showToastRes(int stringKey) {
        String text = getStringRes(stringKey);
        showToastText(text);
    }

    public void showToastText(String text) {
        LoginAccountHelper.showToast(text, application);
    }


    public void syncDeviceAccounts() {
        LoginAccountHelper.syncDeviceAccounts();
    }

    public void showMessageDialog(String title, String message) {
        LoginAccountHelper.showToast(title, message, application);
    }

    public synchronized void saveAccount(String uid, String longToken, String refreshToken, String userName, String loginType, String account, String password) {
        LoginAccountHelper.saveAccount(uid, longToken, refreshToken, userName, loginType, account, password);
    }

    public void setNotifyUrl(String url) {
        // A null or empty url is ignored and the previous value is kept.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        this.notifyUrl = url;

    }

    public void setAddictionInfo(AddicationBean.DataEntity data) {
        addictionInfo = data;
    }

    public void setUnconsumedOrders(List<OrderInfo> orders) {
        unconsumedOrders = orders;
    }

    public void setStringAwait(IAwait<String> phoneBindAwait) {
        stringAwait = phoneBindAwait;
    }

    public void setRealNameInfo(UserNriclinfoBean.DataEntity realNameInfo) {
        this.realNameInfo = realNameInfo;
    }

    public void verifyAccount(GameAccountBean account, Action1<com.dc.angry.plugin_lp_dianchu.bean.ResultBean> listener, AccountErrorListener errorListener) {
        // Logs in with the account's refresh token and passes a successful result to listener. An
        // error bean is logged as a login error only when errorListener is non-null, and
        // errorListener is also handed to ResultSubscriber.
        com.dc.angry.plugin_lp_dianchu.LoginAccountHelper.loginWithRefreshToken(account).await(new ResultSubscriber<com.dc.angry.plugin_lp_dianchu.bean.ResultBean>(errorListener) {
            @Override
            public void onResult(com.dc.angry.plugin_lp_dianchu.bean.ResultBean verifyResult) {
                listener.call(verifyResult);
            }

            @Override
            public void onErrorBean(ResponseErrBean err) {
                if (errorListener != null) {
                    LoginEventDelegate.logLoginThirdError(err.detail, "dc_login_error", "token");
                }
            }
        });
    }

    public void dismissLoadingDialog() {
        mainHandler.post(() -> {
            // Only a dialog that is showing is dismissed and cleared; one that is not showing
            // stays referenced and is reused by showLoadingDialog.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        });
    }
}
