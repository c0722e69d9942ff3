/*
 * Initialises the TapTap SDK once the host activity is created, using client credentials that come
 * from plugin config. The provider calls onServiceLoad to store the Config, then onServiceStart to
 * subscribe to the activity's onCreate. That callback builds the SDK options on the UI thread.
 * When a TapTap channel login service was injected, the SDK is initialised with compliance
 * options. The concrete channel service is then unwrapped and asked to register its compliance
 * callback.
 */
package com.dc.angry.plugin_lsr_taptap_v4.core;

import com.alibaba.fastjson.annotation.JSONCreator;
import com.alibaba.fastjson.annotation.JSONField;
import com.dc.angry.api.service.IServiceLifecycle;
import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.external.ILoginService;
import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.api.service.internal.IThirdSdkService;
import com.dc.angry.base.apt.ano.ServiceProvider;
import com.dc.angry.plugin_lsr_taptap_v4.login.ChannelComplianceRegistrar;
import com.dc.angry.utils.common.UIHandler;
import com.dc.angry.utils.log.Agl;
import com.taptap.sdk.compliance.option.TapTapComplianceOptions;
import com.taptap.sdk.core.TapTapSdk;
import com.taptap.sdk.core.TapTapSdkOptions;

@ServiceProvider(extra = "taptap", value = IThirdSdkService.class)
public class TaptapV4ThirdSdkService implements IThirdSdkService, IServiceLifecycle<TaptapV4ThirdSdkService.Config> {
    @Override
    public void onServiceStart() {
        // SDK init waits for onCreate and is posted to the UI thread, because it needs
        // mAndroidService.getActivity() to return the live activity.
        mAndroidService.getLifeCycle().getOnCreate().subscribe((bundle) -> UIHandler.INSTANCE.runOnUiThread(() -> {
            TapTapSdkOptions tapTapSdkOptions = new TapTapSdkOptions(mTaptapV4Config.clintId, mTaptapV4Config.clintToken, 0);
            // SDK logging follows the app's own debug flag.
            tapTapSdkOptions.setEnableLog(Agl.isDebugMode());
            if (mTaptapChannelService != null) {
                // compliance is only enabled when the TapTap channel login service is present
                TapTapComplianceOptions tapTapComplianceOptions = new TapTapComplianceOptions(true, true);
                TapTapSdk.init(mAndroidService.getActivity(), tapTapSdkOptions, tapTapComplianceOptions);
                // revertService unwraps the injected proxy to reach the concrete object, which is
                // then cast to ChannelComplianceRegistrar. The cast works for
                // TaptapV4ChannelLoginService, which implements that interface. Any other
                // ILoginService registered as "taptap" would throw ClassCastException.
                ChannelComplianceRegistrar taptapChannelService = (ChannelComplianceRegistrar) ServiceFinderProxy.revertService(mTaptapChannelService);
                if (taptapChannelService != null) {
                    // The compliance callback is registered only after TapTapSdk.init with
                    // compliance options has run in the same block.
                    taptapChannelService.registerChannelCompliance();
                }
            } else {
                TapTapSdk.init(mAndroidService.getActivity(), tapTapSdkOptions);
            }
        }));
    }

    /**
     * Both of these fields are written by the provider's findings, not by this class.
     */
    IAndroidService mAndroidService;

    ILoginService mTaptapChannelService;

    /**
     * This is set in onServiceLoad and read only inside the onCreate callback.
     */
    private Config mTaptapV4Config;

    @Override
    public void onServiceLoad(Config config) {
        this.mTaptapV4Config = config;
    }

    /**
     * The JSON keys are spelled "clintId" and "clintToken", so the plugin config must use exactly
     * these names for fastjson to fill the constructor.
     */
    public static class Config {
        public String clintId;
        public String clintToken;

        @JSONCreator
        public Config(@JSONField(name = "clintId") String clintId, @JSONField(name = "clintToken") String clintToken) {
            this.clintId = clintId;
            this.clintToken = clintToken;
        }
    }


    /**
     * Nothing is torn down, so the SDK stays initialised after unload.
     */
    @Override
    public void onServiceUnload() {

    }

}
