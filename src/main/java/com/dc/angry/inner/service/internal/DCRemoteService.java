/*
 * Fetches the remote SDK configuration through the gateway and caches it in one bean that several
 * getters read. getRemoteInfo builds the request, parses the response's configs entry into
 * DCRemoteBean, stores it and applies its network protection flag. onServiceStart triggers a first
 * fetch once the privacy protocol is agreed and the gateway's TCP link connects. Most getters then
 * answer from the cache when it is set and fetch again otherwise.
 */
package com.dc.angry.inner.service.internal;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dc.angry.abstraction.compat.RemoteCompatUtil;
import com.dc.angry.api.bean.service.CommonCodeLikeData;
import com.dc.angry.api.gateway.IBaseGatewayService;
import com.dc.angry.api.interfaces.gateway.IGatewayNetworkChangeListener;
import com.dc.angry.api.service.IServiceLifecycle;
import com.dc.angry.api.service.external.IGatewayService;
import com.dc.angry.api.service.external.IPackageService;
import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.api.service.internal.IDCRemoteService;
import com.dc.angry.api.service.internal.IGatewayInnerService;
import com.dc.angry.api.service.internal.IPackageInnerService;
import com.dc.angry.base.apt.ano.ServiceProvider;
import com.dc.angry.base.task.ITask;
import com.dc.angry.base.task.Tasker;
import com.dc.angry.plugin_libs_ksc.KSNetPlatform;
import com.dc.angry.utils.log.Agl;

import java.util.List;
import java.util.Map;

@ServiceProvider(IDCRemoteService.class)
public class DCRemoteService implements IDCRemoteService, IServiceLifecycle<Object> {

    /**
     * Key in the response data whose string value is the JSON of DCRemoteBean.
     */
    public static final String CONFIGS = "configs";
    /**
     * Null until a fetch succeeds; a fetch whose configs value parses to null sets it back to
     * null.
     */
    private DCRemoteBean mDCRemoteBean;

    // 用于远程配置的网关服务相关
    IAndroidService mAndroidService;
    /**
     * None of these is assigned here; getRemoteInfo checks only the two gateway services, while
     * mPackageService and mAndroidService are used without checks.
     */
    IGatewayService mGatewayService;
    IGatewayInnerService mGatewayInnerService;
    IPackageService mPackageService;
    IPackageInnerService mPackageInnerService;

    public DCRemoteService() {
    }

    /**
     * 更新远程配置主体信息
     */
    private ITask<DCRemoteBean> getRemoteInfo() {
        // Without both gateway services no request is made, and the task fails at once with
        // GATEWAY_UNKNOWN.
        if (null != mGatewayService && null != mGatewayInnerService) {
            IBaseGatewayService.GatewayRequestInfo gatewayRequestInfo = new IBaseGatewayService.GatewayRequestInfo();

            // 构造请求体信息
            String appKey = mPackageService.getAppKey();
            String gameId = mPackageService.getGameId();
            // When isTraefikGateway is true, the service path is empty and the service is named in
            // the Api-Gateway-Path header; otherwise the service path carries it. Both use the
            // same HTTP path.
            if (mGatewayInnerService.isTraefikGateway()) {
                gatewayRequestInfo.servicePath = "";
                gatewayRequestInfo.httpPath = "sdk/remote/getConfig";
                gatewayRequestInfo.header.put("Api-Gateway-Path", "remote-config");
            } else {
                gatewayRequestInfo.servicePath = "remote-config";
                gatewayRequestInfo.httpPath = "sdk/remote/getConfig";
            }
            // Body fields: platform from KSNetPlatform.ANDROID, plus the game id and app key from
            // the package service.
            JSONObject params = new JSONObject();
            params.put("platform", KSNetPlatform.ANDROID);
            params.put("game", gameId);
            params.put("app_key", appKey);
            gatewayRequestInfo.setBody(params.toJSONString());

            // 获取远程配置
            return Tasker.from(mGatewayService.distribute(gatewayRequestInfo))
                    .hookMap((gatewayRespondInfo, await) -> {
                        // Failures are checked in order: empty body, unparseable body, then a
                        // response reporting failure; each ends the task with
                        // GATEWAY_RESPOND_ERROR and a message that is also logged.
                        if (!TextUtils.isEmpty(gatewayRespondInfo.body)) {
                            CommonCodeLikeData response = JSON.parseObject(gatewayRespondInfo.body, CommonCodeLikeData.class);
                            if (response == null) {
                                Agl.e("DCRemoteService: %s", "get remote config info failed, cause:parse body failed response == null. ");
                                await.onError(IBaseGatewayService.GatewayExFactory.GATEWAY_RESPOND_ERROR.create(null, null, "get remote config info failed, cause:parse body failed response == null. "));
                                return;
                            }
                            if (!response.isSuccess()) {
                                String msg = "get remote config info failed, cause: " + response.getInfo();
                                Agl.e("DCRemoteService: %s", msg);
                                await.onError(IBaseGatewayService.GatewayExFactory.GATEWAY_RESPOND_ERROR.create(null, null, msg));
                                return;
                            }

                            JSONObject result = response.getData();

                            // The configs value is itself a JSON string, so it is parsed a second
                            // time into the bean.
                            mDCRemoteBean = JSONObject.parseObject(result.getString(CONFIGS), DCRemoteBean.class);
                            if (mDCRemoteBean != null) {
                                // 按配置设置网络联网端加密
                                RemoteCompatUtil.setProtectNetwork(mDCRemoteBean.getEnbenc());
                                // Success is signalled only after the protection flag is applied,
                                // so code continuing from the task sees the new setting.
                                await.onSuccess(mDCRemoteBean);
                                Agl.i("DCRemoteService: get remote config info success");
                            } else {
                                String msg = "get remote config info failed, cause: " + response.getInfo();
                                Agl.e("DCRemoteService: %s", msg);
                                await.onError(IBaseGatewayService.GatewayExFactory.GATEWAY_RESPOND_ERROR.create(null, null, msg));
                            }
                        } else {
                            Agl.e("DCRemoteService: %s", "get remote config info failed, cause:parse body failed gatewayRespondInfo.body.isEmpty");
                            await.onError(IBaseGatewayService.GatewayExFactory.GATEWAY_RESPOND_ERROR.create(null, null, "get remote config info failed, cause:parse body failed gatewayRespondInfo.body.isEmpty"));
                        }
                    }).toTask();
        }
        return Tasker.error(IBaseGatewayService.GatewayExFactory.GATEWAY_UNKNOWN.create(null, null, "get gatewayService error"));
    }


    @Override
    public void onServiceLoad(Object bindData) {
    }

    @Override
    public void onServiceUnload() {
    }

    @Override
    public void onServiceStart() {
        // 同意隐私保护协议
        mAndroidService.getLifeCycle()
                .getOnAgreeProtocol()
                .subscribe(agreedPrivacy -> {
                    // 等待网关服务 TCP 链接成功后尝试获取远程配置信息
                    mGatewayInnerService.registerGatewayMonitor(new IGatewayNetworkChangeListener.DefaultGatewayTcpMonitor() {
                        @Override
                        public void onConnected() {
                            // The result is not read here; the fetch matters for the cached bean
                            // and the protection flag it sets.
                            getRemoteInfo()
                                    .await(new Tasker.StubAwait<>());
                            // Unregisters right after starting the fetch, so later reconnects do
                            // not trigger another fetch from this listener.
                            mGatewayInnerService.unregisterGatewayMonitor(this);
                        }
                    });
                });
    }

    @Override
    public ITask<String> getCurrentAppOaidSign() {
        Agl.i("OaidHelp getPackageName:%s", mAndroidService.getApplication().getPackageName());
        // Looks up this app's package name in the oaid sign map; a package missing from the map
        // yields null.
        return null != mDCRemoteBean ?
                Tasker.success(mDCRemoteBean.getOaidSigns().get(mAndroidService.getApplication().getPackageName())) :
                Tasker.from(getRemoteInfo()).map((bean) -> {
                    return bean.getOaidSigns().get(mAndroidService.getApplication().getPackageName());
                }).toTask();
    }

    @Override
    public ITask<Boolean> getEnbenc() {
        // The cached path answers without a request; the fetch path also refreshes the cache.
        return null != mDCRemoteBean ?
                Tasker.success(mDCRemoteBean.getEnbenc()) :
                Tasker.from(getRemoteInfo()).map((bean) -> {
                    return bean.getEnbenc();
                }).toTask();
    }

    @Override
    public ITask<Map<String, String>> getOaidSigns() {
        // Unlike most getters, this one ignores the cache and issues a gateway request on every
        // call.
        return Tasker.from(getRemoteInfo()).map((bean) -> {
            return bean.getOaidSigns();
        }).toTask();
    }

    @Override
    public ITask<String> getRegexUrl() {
        return null != mDCRemoteBean ?
                Tasker.success(mDCRemoteBean.getRegexUrl()) :
                Tasker.from(getRemoteInfo()).map((bean) -> {
                    return bean.getRegexUrl();
                }).toTask();
    }

    @Override
    public ITask<List<String>> getSigns() {
        return null != mDCRemoteBean ?
                Tasker.success(mDCRemoteBean.getSigns()) :
                Tasker.from(getRemoteInfo()).map((bean) -> {
                    return bean.getSigns();
                }).toTask();
    }

    @Override
    public ITask<Map<String, Object>> getSplashConfig() {
        // Also fetches on every call, then takes the splash config from the fresh bean.
        return Tasker.from(getRemoteInfo())
                .map(DCRemoteBean::getSplashConfig)
                .toTask();
    }
}
