/*
 * Connects the dianchu login SDK to the host service framework. onServiceLoad turns the plugin's
 * JSON config into the LoginBean. onServiceStart subscribes to Android lifecycle events; on
 * application create it passes that LoginBean and the injected services to DianchuSdkManager.init,
 * so the config must be loaded before that event. The other callbacks report background and
 * low-memory behaviour through BehaviorReporter, copy role events into the stored current account,
 * and let the exit monitor replace the host's exit with an InterceptBackDialog.
 */
package com.dc.angry.plugin_lp_dianchu.core;

import android.content.ComponentCallbacks2;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dc.angry.api.interfaces.IExitMonitor;
import com.dc.angry.api.service.IServiceLifecycle;
import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.external.IGatewayService;
import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.api.service.internal.IDeviceInnerService;
import com.dc.angry.api.service.internal.IEventInnerService;
import com.dc.angry.api.service.internal.IPackageInnerService;
import com.dc.angry.api.service.internal.IProtocolInnerService;
import com.dc.angry.api.service.internal.IThirdSdkService;
import com.dc.angry.base.apt.ano.ServiceProvider;
import com.dc.angry.plugin_lp_dianchu.DianchuSdkManager;
import com.dc.angry.plugin_lp_dianchu.behavior.BehaviorBean;
import com.dc.angry.plugin_lp_dianchu.behavior.BehaviorReporter;
import com.dc.angry.plugin_lp_dianchu.db.AppDatabase;
import com.dc.angry.plugin_lp_dianchu.db.GameAccountBean;
import com.dc.angry.plugin_lp_dianchu.dc_plus.bean.LoginBean;
import com.dc.angry.plugin_lp_dianchu.dc_plus.dialog.InterceptBackDialog;
import com.dc.angry.plugin_lp_dianchu.language.ContextLocale;
import com.dc.angry.plugin_lp_dianchu.service.DianchuLoginService;
import com.dc.angry.plugin_lp_dianchu.tools.DialogManager;
import com.dc.angry.utils.common.AppUtils;
import com.dc.angry.utils.common.Utils;
import com.dc.angry.utils.log.Agl;
import com.dc.angry.utils.sp.PreferManager;

@ServiceProvider(
        value = IThirdSdkService.class,
        extra = "dianchu"
)
public class DianchuThirdSdkService implements IThirdSdkService, IServiceLifecycle<JSONObject> {

    /**
     * Filled by onServiceLoad and handed to DianchuSdkManager.init on application create.
     */
    private final LoginBean mLoginBean = new LoginBean();

    /**
     * Static flag set by a TRIM_MEMORY_UI_HIDDEN trim and cleared by the next activity start, so a
     * return to the foreground is reported once.
     */
    private static boolean isBackground = false;
    /**
     * Keeps the role listener from being added twice when the onCreate subscription fires more
     * than once.
     */
    private boolean isAddRoleEventListener = false;

    //android 系统基础 service
    IAndroidService mAndroidService;

    //package info service
    IPackageInnerService mPackageInnerService;

    //device info service
    IDeviceInnerService mDeviceInnerService;

    //Gateway Service
    IGatewayService mGatewayService;
    /**
     * Set through the finding list of the provider class, like the service fields above.
     */
    IProtocolInnerService protocolService;

    @Override
    public void onServiceLoad(JSONObject data) {

        Agl.i("dianchuSDK>>>:  onServiceLoad ...");

        // Precondition: data must hold a login_template object, because its fields are read
        // without a null check.
        JSONObject pluginDc = data.getJSONObject("login_template");

        // 皮肤样式
        mLoginBean.login_template = pluginDc.getString("login_template");

        // 高级功能
        JSONObject advanced = pluginDc.getJSONObject("login_advanced_options");
        // Without advanced options the method stops here, and the login types and advanced flags
        // keep their LoginBean defaults.
        if (advanced == null) return;
        JSONObject func_advanced = advanced.getJSONObject("func_advanced_options");
        if (func_advanced == null) return;

        // Turned on whenever func_advanced_options exists, whatever it contains.
        mLoginBean.advancedFunction.account_cancellation_function = true;

        // Each flag follows the same rule: a missing or null key reads as false, and only an
        // explicit true enables it.
        Boolean is_need_set_password = func_advanced.getBoolean("is_need_set_password");
        mLoginBean.advancedFunction.is_need_set_password = is_need_set_password != null && is_need_set_password;

        Boolean user_silent_login = func_advanced.getBoolean("user_silent_login");
        mLoginBean.advancedFunction.user_silent_login = user_silent_login != null && user_silent_login;

        Boolean need_show_role_info = func_advanced.getBoolean("need_show_role_info");
        mLoginBean.advancedFunction.need_show_role_info = need_show_role_info != null && need_show_role_info;

        Boolean is_hide_dynamically = func_advanced.getBoolean("is_hide_loginType_dynamically");
        mLoginBean.advancedFunction.is_hide_loginType_dynamically = is_hide_dynamically != null && is_hide_dynamically;

        Boolean is_hide_float_button = func_advanced.getBoolean("is_hide_float_button");
        mLoginBean.advancedFunction.is_hide_float_button = is_hide_float_button != null && is_hide_float_button;

        Boolean is_can_change_phone_bind = func_advanced.getBoolean("is_can_change_phone_bind");
        mLoginBean.advancedFunction.is_can_change_phone_bind = is_can_change_phone_bind != null && is_can_change_phone_bind;

        mLoginBean.advancedFunction.is_plate_code = false;
        Agl.i("dianchuSDK>>>:  onServiceLoad plateCode: false");

        if (mLoginBean.advancedFunction.is_plate_code) PreferManager.set("is_agree_to_the_agreement_new", true);

        JSONObject login_type = advanced.getJSONObject("login_type");
        // A missing login_type is treated as empty, so both logins fall back to "none" and nothing
        // is added to other_login.
        if (login_type == null) login_type = new JSONObject();

        String primary_login = login_type.getString("primary_login");
        mLoginBean.primary_login = TextUtils.isEmpty(primary_login) ? "none" : primary_login;

        String secondary_login = login_type.getString("secondary_login");
        mLoginBean.secondary_login = TextUtils.isEmpty(secondary_login) ? "none" : secondary_login;

        JSONArray other_login = login_type.getJSONArray("other_login");

        if (other_login != null && other_login.size() > 0) {

            for (int i = 0; i < other_login.size(); i++) {
                // Entries are appended in array order, and the cast requires each element to be a
                // string.
                mLoginBean.other_login.add((String) other_login.get(i));
            }
        }
    }

    @Override
    public void onServiceStart() {
        //得到了系统 Application 的 OnCreate事件回调
        mAndroidService.getLifeCycle().getOnApplicationCreate().subscribe(() -> {
            //获取当前屏幕的旋转模式
            int screenOrientation = mPackageInnerService.getScreenOrientation();
            //检查 有没有获取到默认的屏幕类型
            if (screenOrientation == -404) {
                //获取屏幕旋转模式失败
                throw new IllegalArgumentException("get screen orientation failed");
            }
            //初始化参数
            DianchuSdkManager.init(mAndroidService, mDeviceInnerService.isChineseMainland(), mLoginBean, screenOrientation, mGatewayService, protocolService);

            // Sets the app locale once at start; the configuration-change subscription at the end
            // of this method applies it again later.
            ContextLocale.updateAppLocale(mAndroidService.getApplication());

            //监听应用前后台变化
            AppUtils.registerAppStatusChangedListener(this, new Utils.OnAppStatusChangedListener() {
                @Override
                public void onForeground(android.app.Activity activity) {

                }

                @Override
                public void onBackground(android.app.Activity activity) {

                }

                @Override
                public void onStart(android.app.Activity activity) {
                    // Only a start that follows a UI-hidden trim sends behavior_0097: with no
                    // current event it goes out as an "other" behaviour, otherwise it is attached
                    // to the current event.
                    if (isBackground) {
                        BehaviorBean behaviorBean = new BehaviorBean();
                        String behavior_id = BehaviorReporter.currentEvent;
                        behaviorBean.behavior_id = "behavior_0097";
                        if (TextUtils.isEmpty(behavior_id)) {
                            behaviorBean.behaviorEvent = "other";
                            BehaviorReporter.otherBehavior(behavior_id, behaviorBean);
                        } else {
                            BehaviorReporter.processingEvent(behavior_id, behaviorBean);
                        }
                    }
                    // Cleared on every start, so later starts while in the foreground do not
                    // report again.
                    isBackground = false;
                }
            });
        });

        //onCreate
        mAndroidService.getLifeCycle().getOnCreate().subscribe(savedInstanceState -> {
            IEventInnerService iEventInnerService = ServiceFinderProxy.findService(IEventInnerService.class);
            // If the event service is not found yet, the flag stays false and the lookup is
            // retried on the next onCreate.
            if (iEventInnerService != null && !isAddRoleEventListener) {
                Agl.i("dianchuSDK>>>: addRoleEventListener success");
                isAddRoleEventListener = true;
                iEventInnerService.addRoleEventListener((type, role) -> {
                    // Role updates are written to the stored current account only while logged in;
                    // otherwise they are only logged.
                    if (DianchuLoginService.STATE_LOGGED_IN == DianchuLoginService.loginState) {
                        Agl.i("dianchuSDK>>>: addRoleEventListener callback: type:" + type + " role:" + JSONObject.toJSONString(role));
                        GameAccountBean mGameAccountBean = DianchuSdkManager.getInstance().getCurrentAccount();
                        if (null != mGameAccountBean) {
                            mGameAccountBean.setRoleName(role.roleName);
                            mGameAccountBean.setServerName(role.serverName);
                            // Writes the new role and server names back to the account database.
                            AppDatabase.getInstance().getAccountDao().updateAccount(mGameAccountBean);
                        }
                    } else {
                        Agl.i("dianchuSDK>>>: 账号未登录");
                    }

                });
            }
        });

        //    当前可用内存过低
        mAndroidService.getLifeCycle().getOnTrimMemory().subscribe(level -> {


            BehaviorBean behaviorBean = new BehaviorBean();
            String behavior_id = BehaviorReporter.currentEvent;
            // For example, a trim at TRIM_MEMORY_UI_HIDDEN (20) records behavior_0099 with
            // errorMsg "level = 20" and marks the app as in the background; any other level
            // records behavior_0095.
            behaviorBean.errorMsg = "level = " + level;

            if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {

                isBackground = true;
                behaviorBean.behavior_id = "behavior_0099";
            } else {
                behaviorBean.behavior_id = "behavior_0095";
            }

            // Same routing as in onStart: with no current event the report goes out as an "other"
            // behaviour.
            if (TextUtils.isEmpty(BehaviorReporter.currentEvent)) {

                behaviorBean.behaviorEvent = "other";
                BehaviorReporter.otherBehavior(behavior_id, behaviorBean);

            } else {

                BehaviorReporter.processingEvent(behavior_id, behaviorBean);
            }
        });

        mDeviceInnerService.registerExitMonitor(new IExitMonitor() {
            @Override
            public boolean willThirdPartInvokeExit() {
                DianchuSdkManager.getInstance().getMainHandler().post(() -> {
                    // Skips posting when an InterceptBackDialog is already on top, so repeated
                    // exit requests do not stack dialogs.
                    if (DialogManager.getInstance().getTopDialog() instanceof InterceptBackDialog) {
                        return;
                    }
                    DialogManager.getInstance().postShowDialog(new InterceptBackDialog());
                });

                return true;
            }

            @Override
            public boolean isProvideUI() {
                return true;
            }
        });

        // Applies the locale to the application again on each configuration change.
        mAndroidService.getLifeCycle().getOnApplicationConfigurationChanged().subscribe(configuration -> ContextLocale.applyLocale(mAndroidService.getApplication()));
    }

    @Override
    public void onServiceUnload() {
    }
}
