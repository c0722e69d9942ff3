/*
 * Forwards account, role and payment events to the IDataLinkService obtained from GBCommonSDK,
 * logs whether each report succeeded and returns the SDK's boolean to the caller. onServiceStart
 * ties SDK startup to host lifecycle events. GBCommonSDK.onCreate runs when the application is
 * created, and GBCommonSDK.init runs only once the user agrees to the protocol. mAndroidService
 * supplies the application, the activity and the lifecycle streams, so it must be set before
 * onServiceStart. After a successful init, a one-time game-active report is sent and remembered in
 * preferences.
 */
package com.dc.angry.plugin_m_douyin;

import com.bytedance.ttgame.tob.common.host.api.GBCommonSDK;
import com.bytedance.ttgame.tob.common.host.api.callback.InitCallback;
import com.bytedance.ttgame.tob.common.host.api.config.InitConfig;
import com.bytedance.ttgame.tob.optional.datalink.api.IDataLinkService;
import com.dc.angry.api.service.IServiceLifecycle;
import com.dc.angry.api.service.external.IDouYinMonitor;
import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.base.apt.ano.ServiceProvider;
import com.dc.angry.utils.log.Agl;
import com.dc.angry.utils.sp.PreferManager;

@ServiceProvider(IDouYinMonitor.class)
public class DouYinMonitorService implements IDouYinMonitor, IServiceLifecycle<Object> {
    /**
     * Injected through the provider's finding lambda and must be non-null by the time
     * onServiceStart runs, since its application, activity and lifecycle streams drive SDK
     * startup.
     */
    public IAndroidService mAndroidService;

    @Override
    public boolean onAccountLogin(String account) {
        // The login time is passed in whole seconds: integer division drops the milliseconds, so
        // 5,999 ms becomes 5.
        boolean success = GBCommonSDK.getService(IDataLinkService.class).onAccountLogin(account, System.currentTimeMillis() / 1000);
        if (success) {
            Agl.i("DouYinMonitorService GBCommonSDK onAccountLogin success");
        } else {
            Agl.i("DouYinMonitorService GBCommonSDK onAccountLogin failed");
        }
        return success;
    }

    @Override
    public boolean onAccountRegister(String account) {
        // Unlike login, registration sends no timestamp; only the account is passed.
        boolean success = GBCommonSDK.getService(IDataLinkService.class).onAccountRegister(account);
        if (success) {
            Agl.i("DouYinMonitorService GBCommonSDK onAccountRegister success");
        } else {
            Agl.i("DouYinMonitorService GBCommonSDK onAccountRegister failed");
        }
        return success;
    }

    @Override
    public boolean onPay(String orderId, String goodsId, String goodsName, long price, String currency, String subject, String payChannel) {
        // All seven arguments go through unchanged; price stays a long and no conversion or
        // validation happens here.
        boolean success = GBCommonSDK.getService(IDataLinkService.class).onPay(orderId, goodsId, goodsName, price, currency, subject, payChannel);
        if (success) {
            Agl.i("DouYinMonitorService GBCommonSDK onPay success");
        } else {
            Agl.i("DouYinMonitorService GBCommonSDK onPay failed");
        }
        return success;
    }

    @Override
    public boolean onRoleLogin(String serverId, String roleId) {
        // Role login, like account login, carries the current time in seconds.
        boolean success = GBCommonSDK.getService(IDataLinkService.class).onRoleLogin(serverId, roleId, System.currentTimeMillis() / 1000);
        if (success) {
            Agl.i("DouYinMonitorService GBCommonSDK onRoleLogin success");
        } else {
            Agl.i("DouYinMonitorService GBCommonSDK onRoleLogin failed");
        }
        return success;
    }

    @Override
    public boolean onRoleRegister(String serverId, String roleId) {
        boolean success = GBCommonSDK.getService(IDataLinkService.class).onRoleRegister(serverId, roleId);
        if (success) {
            Agl.i("DouYinMonitorService GBCommonSDK onRoleRegister success");
        } else {
            Agl.i("DouYinMonitorService GBCommonSDK onRoleRegister failed");
        }
        return success;
    }

    @Override
    public void onServiceStart() {
        // GBCommonSDK.onCreate needs the Application object, so it runs when the host reports
        // application creation rather than directly at service start.
        mAndroidService.getLifeCycle().getOnApplicationCreate()
                .subscribe(() -> {
                    GBCommonSDK.onCreate(mAndroidService.getApplication());
                });
        // Full SDK init waits for protocol agreement; the emitted value is ignored.
        mAndroidService.getLifeCycle().getOnAgreeProtocol()
                .subscribe(placeHolder -> {
                    // The package channel is fixed to "official" here.
                    InitConfig initConfig = new InitConfig.Builder()
                            .packageChannel("official").build();

                    GBCommonSDK.init(mAndroidService.getActivity(), new InitCallback() {
                        @Override
                        public void onFailed(int i, String s) {
                            Agl.e("DouYinMonitorService GBCommonSDK.init failed; errCode: %s;  errMsg: %s", i, s);
                        }

                        @Override
                        public void onSuccess() {
                            Agl.i("DouYinMonitorService GBCommonSDK.init success");
                            // The preference flag limits the game-active report to one success: it
                            // is set only after onGameActive returns true, so a failed report is
                            // tried again on the next successful init, and once stored the report
                            // is skipped.
                            boolean hasActive = PreferManager.get("douyin_on_game_active", false);
                            if (!hasActive) {
                                boolean success = GBCommonSDK.getService(IDataLinkService.class).onGameActive();
                                if (success) {
                                    Agl.i("DouYinMonitorService GBCommonSDK onGameActive success");
                                    PreferManager.set("douyin_on_game_active", true);
                                } else {
                                    Agl.i("DouYinMonitorService GBCommonSDK onGameActive failed");
                                }
                            }
                        }
                    }, initConfig);
                });
    }

    @Override
    public void onServiceUnload() {

    }

    @Override
    public void onServiceLoad(Object o) {
    }

}
