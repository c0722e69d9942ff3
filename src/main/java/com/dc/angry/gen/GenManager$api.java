/*
 * Supplies one module's service wiring through the IGenManager contract and also, when the class
 * is initialized, passes string names with service interfaces to ExternalApiMapper.map.
 * getServiceDefines returns five interface types, each tied to a short path-like string, while
 * getServiceProviders contributes no provider instances. The static block runs once, when the JVM
 * first initializes the class, so the name mappings are made only after something instantiates
 * this class or otherwise triggers its initialization. The two instance methods share no state
 * with the static block or with each other.
 */
package com.dc.angry.gen;

import com.dc.angry.api.interfaces.ICompressHandler;
import com.dc.angry.api.service.external.IAccountService;
import com.dc.angry.api.service.external.IAdManagerService;
import com.dc.angry.api.service.external.IAdService;
import com.dc.angry.api.service.external.IAdjustMonitor;
import com.dc.angry.api.service.external.IAppsFlyer;
import com.dc.angry.api.service.external.IAuthenticateService;
import com.dc.angry.api.service.external.IBigDataMonitorService;
import com.dc.angry.api.service.external.IChannelService;
import com.dc.angry.api.service.external.IChuangKuChannelService;
import com.dc.angry.api.service.external.ICloudStorageService;
import com.dc.angry.api.service.external.ICrashService;
import com.dc.angry.api.service.external.ICustomerService;
import com.dc.angry.api.service.external.IDCOaidService;
import com.dc.angry.api.service.external.IDCShareService;
import com.dc.angry.api.service.external.IDCUpdateAPPService;
import com.dc.angry.api.service.external.IDcMonitor;
import com.dc.angry.api.service.external.IDeepLinkService;
import com.dc.angry.api.service.external.IDevicePushService;
import com.dc.angry.api.service.external.IDeviceService;
import com.dc.angry.api.service.external.IDouYinMonitor;
import com.dc.angry.api.service.external.IEngineLogService;
import com.dc.angry.api.service.external.IEventService;
import com.dc.angry.api.service.external.IFirebase;
import com.dc.angry.api.service.external.IGameGatewayService;
import com.dc.angry.api.service.external.IGatewayService;
import com.dc.angry.api.service.external.IHuaweiMonitor;
import com.dc.angry.api.service.external.IInPut;
import com.dc.angry.api.service.external.IKuaishouMonitor;
import com.dc.angry.api.service.external.ILebianService;
import com.dc.angry.api.service.external.ILocalPushService;
import com.dc.angry.api.service.external.ILoginService;
import com.dc.angry.api.service.external.IMsaMdidService;
import com.dc.angry.api.service.external.INetService;
import com.dc.angry.api.service.external.INeteaseAntiCheatService;
import com.dc.angry.api.service.external.INetworkDiagnosisService;
import com.dc.angry.api.service.external.INotifyService;
import com.dc.angry.api.service.external.IOppoExtraService;
import com.dc.angry.api.service.external.IPackageService;
import com.dc.angry.api.service.external.IPayService;
import com.dc.angry.api.service.external.IPermissionManageService;
import com.dc.angry.api.service.external.IProtocolService;
import com.dc.angry.api.service.external.IPushService;
import com.dc.angry.api.service.external.IRangersMonitor;
import com.dc.angry.api.service.external.IReviewService;
import com.dc.angry.api.service.external.ISensitiveWordService;
import com.dc.angry.api.service.external.IShareService;
import com.dc.angry.api.service.external.ISocialLoginService;
import com.dc.angry.api.service.external.ISolarEngineMonitorService;
import com.dc.angry.api.service.external.ISplashService;
import com.dc.angry.api.service.external.ITencentMobileDataNexusService;
import com.dc.angry.api.service.external.IThirdChannelService;
import com.dc.angry.api.service.external.ITranslateService;
import com.dc.angry.api.service.external.IUpdateService;
import com.dc.angry.api.service.external.IUtilityService;
import com.dc.angry.api.service.external.IWYDataMigrateService;
import com.dc.angry.api.service.external.IWebViewService;
import com.dc.angry.api.service.external.IWwise;
import com.dc.angry.api.service.external.IYouMe;
import com.dc.angry.api.service.helper.IInvokerInterceptHelper;
import com.dc.angry.api.service.helper.ILoginHelper;
import com.dc.angry.api.service.helper.IPayHelper;
import com.dc.angry.api.service.internal.IDeleteAccountService;
import com.dc.angry.api.service.internal.ILogService;
import com.dc.angry.api.service.internal.IPluginService;
import com.dc.angry.api.service.internal.ISocialPayService;
import com.dc.angry.base.apt.api.IGenManager;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.base.global.ExternalApiMapper;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * Has no fields, so instances are interchangeable and every method call starts from nothing; the
 * only lasting effect comes from the static block below, which runs once per class rather than per
 * instance.
 */
public class GenManager$api implements IGenManager {

    /**
     * Builds the result from scratch on every call, so a caller may add to or remove from the
     * returned map without changing what the next call returns. Keys are interface Class objects
     * typed as java.lang.reflect.Type, and values are the strings put below.
     */
    @Override
    public Map<Type, String> getServiceDefines() {
        // A plain HashMap keeps no insertion order, so code reading this map must not rely on the
        // five entries coming back in the order they are put.
        Map<Type, String> map = new HashMap<>();
        // The five keys are distinct classes, so no put overwrites another; a second put for a
        // class already listed would silently replace its string, since HashMap keeps only the
        // last value for each key.
        map.put(IPluginService.class, "_");
        map.put(ICompressHandler.class, "net");
        // The three helper interfaces share the helper/ prefix followed by one lowercase word:
        // IInvokerInterceptHelper gets helper/invoker, ILoginHelper gets helper/login and
        // IPayHelper gets helper/pay.
        map.put(IInvokerInterceptHelper.class, "helper/invoker");
        map.put(ILoginHelper.class, "helper/login");
        map.put(IPayHelper.class, "helper/pay");
        return map;
    }

    /**
     * Returns a new zero-length array, so this module offers no provider instances; a caller that
     * loops over the result does nothing for this module and needs no null check.
     */
    @Override
    public IGenProvider[] getServiceProviders() {
        // The provider role is filled by the other IGenManager classes in this package, each of
        // which lists its own Provider$ objects.
        return new IGenProvider[]{

        };
    }

    static {
        // Each call pairs a name with an interface class, and the name is always the interface's
        // simple name without the leading I; for example, ICrashService is passed as CrashService
        // and IDCOaidService as DCOaidService. The calls run in source order during class
        // initialization, once per class loader. An exception thrown by any of them would abort
        // initialization, and later use of GenManager$api would then fail.
        ExternalApiMapper.map("CrashService", ICrashService.class);
        ExternalApiMapper.map("DcMonitor", IDcMonitor.class);
        ExternalApiMapper.map("WYDataMigrateService", IWYDataMigrateService.class);
        ExternalApiMapper.map("PushService", IPushService.class);
        ExternalApiMapper.map("EngineLogService", IEngineLogService.class);
        ExternalApiMapper.map("AdjustMonitor", IAdjustMonitor.class);
        ExternalApiMapper.map("ChuangKuChannelService", IChuangKuChannelService.class);
        ExternalApiMapper.map("ProtocolService", IProtocolService.class);
        ExternalApiMapper.map("EventService", IEventService.class);
        ExternalApiMapper.map("SolarEngineMonitorService", ISolarEngineMonitorService.class);
        ExternalApiMapper.map("Wwise", IWwise.class);
        ExternalApiMapper.map("NetworkDiagnosisService", INetworkDiagnosisService.class);
        ExternalApiMapper.map("LebianService", ILebianService.class);
        ExternalApiMapper.map("PackageService", IPackageService.class);
        ExternalApiMapper.map("PermissionManageService", IPermissionManageService.class);
        ExternalApiMapper.map("OppoExtraService", IOppoExtraService.class);
        // This entry and the DeleteAccountService and LogService entries below take interfaces
        // from the internal service package rather than the external one, yet they go through the
        // same mapping. A name here therefore does not mean its interface lives in the external
        // package.
        ExternalApiMapper.map("SocialPayService", ISocialPayService.class);
        ExternalApiMapper.map("Firebase", IFirebase.class);
        ExternalApiMapper.map("TencentMobileDataNexusService", ITencentMobileDataNexusService.class);
        ExternalApiMapper.map("DeleteAccountService", IDeleteAccountService.class);
        ExternalApiMapper.map("LogService", ILogService.class);
        ExternalApiMapper.map("HuaweiMonitor", IHuaweiMonitor.class);
        ExternalApiMapper.map("DeepLinkService", IDeepLinkService.class);
        ExternalApiMapper.map("GatewayService", IGatewayService.class);
        ExternalApiMapper.map("DeviceService", IDeviceService.class);
        ExternalApiMapper.map("AdManagerService", IAdManagerService.class);
        ExternalApiMapper.map("DevicePushService", IDevicePushService.class);
        ExternalApiMapper.map("NotifyService", INotifyService.class);
        ExternalApiMapper.map("DCUpdateAPPService", IDCUpdateAPPService.class);
        ExternalApiMapper.map("SocialLoginService", ISocialLoginService.class);
        ExternalApiMapper.map("LoginService", ILoginService.class);
        ExternalApiMapper.map("RangersMonitor", IRangersMonitor.class);
        ExternalApiMapper.map("KuaishouMonitor", IKuaishouMonitor.class);
        ExternalApiMapper.map("NeteaseAntiCheatService", INeteaseAntiCheatService.class);
        ExternalApiMapper.map("ThirdChannelService", IThirdChannelService.class);
        ExternalApiMapper.map("AppsFlyer", IAppsFlyer.class);
        ExternalApiMapper.map("DouYinMonitor", IDouYinMonitor.class);
        ExternalApiMapper.map("MsaMdidService", IMsaMdidService.class);
        ExternalApiMapper.map("ReviewService", IReviewService.class);
        ExternalApiMapper.map("CloudStorageService", ICloudStorageService.class);
        ExternalApiMapper.map("PayService", IPayService.class);
        ExternalApiMapper.map("AdService", IAdService.class);
        ExternalApiMapper.map("NetService", INetService.class);
        ExternalApiMapper.map("SplashService", ISplashService.class);
        ExternalApiMapper.map("UpdateService", IUpdateService.class);
        ExternalApiMapper.map("LocalPushService", ILocalPushService.class);
        ExternalApiMapper.map("BigDataMonitorService", IBigDataMonitorService.class);
        ExternalApiMapper.map("AuthenticateService", IAuthenticateService.class);
        ExternalApiMapper.map("CustomerService", ICustomerService.class);
        ExternalApiMapper.map("AccountService", IAccountService.class);
        ExternalApiMapper.map("WebViewService", IWebViewService.class);
        ExternalApiMapper.map("TranslateService", ITranslateService.class);
        // The key keeps the interface's irregular casing exactly, InPut from IInPut, rather than
        // normalizing it.
        ExternalApiMapper.map("InPut", IInPut.class);
        ExternalApiMapper.map("UtilityService", IUtilityService.class);
        ExternalApiMapper.map("DCOaidService", IDCOaidService.class);
        ExternalApiMapper.map("SensitiveWordService", ISensitiveWordService.class);
        ExternalApiMapper.map("DCShareService", IDCShareService.class);
        ExternalApiMapper.map("ChannelService", IChannelService.class);
        ExternalApiMapper.map("YouMe", IYouMe.class);
        ExternalApiMapper.map("ShareService", IShareService.class);
        // A new name follows the same pattern of simple name without the I. A name repeated in
        // this block or in another module's static block reaches ExternalApiMapper.map a second
        // time.
        ExternalApiMapper.map("GameGatewayService", IGameGatewayService.class);
    }
}
