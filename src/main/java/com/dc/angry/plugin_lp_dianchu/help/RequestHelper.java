/*
 * Sends JSON requests through the gateway service and turns each outcome into a ResultBean task
 * that succeeds, whether the server returned an error code or the call threw. request targets the
 * "usercenter-v4" service, requestWithService lets the caller choose the service, and
 * requestLogged also sets login interception; all of them end in doRequest. A 342 answer while
 * logged in goes to retryRequest, which re-verifies the account, stores the new tokens and repeats
 * doRequest, completing the original await through AwaitCallback.
 */
package com.dc.angry.plugin_lp_dianchu.help;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dc.angry.api.gateway.IBaseGatewayService;
import com.dc.angry.api.service.external.ISocialLoginService;
import com.dc.angry.base.task.IAwait;
import com.dc.angry.base.task.ITask;
import com.dc.angry.base.task.Tasker;
import com.dc.angry.plugin_lp_dianchu.DianchuSdkManager;
import com.dc.angry.plugin_lp_dianchu.bean.ResultBean;
import com.dc.angry.plugin_lp_dianchu.db.AppDatabase;
import com.dc.angry.plugin_lp_dianchu.db.GameAccountBean;
import com.dc.angry.plugin_lp_dianchu.service.DianchuLoginService;
import com.dc.angry.utils.log.Agl;

import java.util.Map;

public class RequestHelper {

    /**
     * Login interception is off on this path.
     */
    public static ITask<ResultBean> request(Map<String, Object> body, final String httpPath) {
        return requestWithService(body, httpPath, "usercenter-v4");
    }

    public static ITask<ResultBean> doRequest(final Map<String, Object> body, final String httpPath, final String servicePath, final boolean isInterceptableLogin) {
        // The request body is a JSON copy of the map, logged before sending.
        final JSONObject bodyjson = new JSONObject();
        for (String key : body.keySet()) {
            bodyjson.put(key, body.get(key));
        }
        Agl.i("exampleSDK>>> request: " + httpPath + bodyjson.toJSONString());

        // A longe_token present as an empty string fails fast with a successful task carrying code
        // 3421 and no network call; a missing or non-string token is sent as is.
        Object token = body.get("longe_token");
        if (token != null && (token instanceof String) && TextUtils.isEmpty(((String) token))) {
            ResultBean bean = new ResultBean(3421);
            bean.setCode(3421, false);
            bean.setInfo("longer token is empty");
            bean.angrySDkCode = bean.getCode();
            return Tasker.success(bean);
        }

        // The gateway request info is built inside the task chain, passed to the gateway's
        // distribute, and the response is parsed in hookMap.
        return Tasker.just(() -> {
            IBaseGatewayService.GatewayRequestInfo info = new IBaseGatewayService.GatewayRequestInfo();
            info.servicePath = servicePath;
            info.httpPath = httpPath;
            info.setBody(bodyjson.toJSONString());
            return info;
        }).taskMap(DianchuSdkManager.getInstance().getGatewayService()::distribute)
                .<ResultBean>hookMap((gatewayResponse, await) -> {
                    JSONObject outterJsonObj = JSON.parseObject(gatewayResponse.body);
                    final String errMsg = outterJsonObj.getString("info");
                    final Integer codeOld = outterJsonObj.getInteger("code");
                    final int code = codeOld;
                    Agl.i("exampleSDK>>> response: " + httpPath + gatewayResponse.body);
                    // An expired-session code while logged in hands the await to retryRequest;
                    // returning here keeps it from being completed twice.
                    if (342 == code && DianchuLoginService.loginState == DianchuLoginService.STATE_LOGGED_IN) {
                        retryRequest(body, httpPath, servicePath, isInterceptableLogin, await);
                        return;
                    } else if (389 == code || 386 == code || 387 == code) {
                        String data = outterJsonObj.getString("data");
                        JSONObject data1 = JSON.parseObject(data);
                        String longe_token = data1.getString("longe_token");
                        DianchuSdkManager.getInstance().setToken(longe_token);

                    }
                    final ResultBean response = new ResultBean(errMsg, gatewayResponse.body);
                    response.setCode(code, isInterceptableLogin);
                    response.httpPath = httpPath;
                    // Non-zero codes get angrySDkCode 902002 and keep the raw code as the plugin
                    // code. Example: code 389 with info "x" gives info "code: 389, errMsg: x".
                    if (code != 0) {
                        response.angrySDkCode = 902002;
                        response.setPluginCode(codeOld);
                        response.setInfo("code: " + code + ", errMsg: " + errMsg);
                    }
                    await.onSuccess(response);
                }).doOnError(Throwable.class, e -> {
                    final ResultBean response = new ResultBean(e.getMessage(), e.getLocalizedMessage());
                    if (e instanceof ISocialLoginService.SocialEx) {
                        ISocialLoginService.SocialEx error = (ISocialLoginService.SocialEx) e;
                        response.setCode(error.getCode(), isInterceptableLogin);
                        response.setPluginCode(error.getPluginCode());
                        response.setInfo(error.getPluginMessage());
                    } else if (e instanceof IBaseGatewayService.GatewayEx) {
                        IBaseGatewayService.GatewayEx error = (IBaseGatewayService.GatewayEx) e;
                        response.setPluginCode(error.getPluginCode());
                        response.setCode(error.getCode(), isInterceptableLogin);
                        response.angrySDkCode = response.getCode();
                    } else {
                        response.setCode(-1, isInterceptableLogin);
                        response.setInfo(e.getMessage());
                    }
                    response.httpPath = httpPath;
                    Agl.e("exampleSDK>>>: " + httpPath + Log.getStackTraceString(e));
                    return Tasker.success(response);
                }).toTask();
    }

    public static ITask<ResultBean> requestWithService(Map<String, Object> body, String path, String service) {
        return requestLogged(body, path, service, false);
    }

    public static ITask<ResultBean> requestLogged(final Map<String, Object> body, final String httpPath, final String servicePath, final boolean isInterceptableLogin) {
        Agl.i("exampleSDK>>>: httpPath: " + httpPath);
        return doRequest(body, httpPath, servicePath, isInterceptableLogin);
    }

    /**
     * Re-verifies the current account. On code 0 the new longe_token and refresh_token are saved
     * to the account and the database, written into the caller's body map, and the request is sent
     * again. A non-zero verification response is passed straight to the await.
     */
    public static void retryRequest(Map<String, Object> body, String httpPath, String servicePath, boolean isInterceptableLogin, IAwait<ResultBean> await) {
        GameAccountBean account = DianchuSdkManager.getInstance().getCurrentAccount();
        Agl.i("exampleSDK>>>: retryRequest: It is invalid ");
        DianchuSdkManager.getInstance().verifyAccount(account, response -> {
            if (response.getCode() == 0) {
                JSONObject data = JSON.parseObject(response.getBody()).getJSONObject("data");
                String newToken = data.getString("longe_token");
                account.setLonge_token(newToken);
                account.setRefresh_token(data.getString("refresh_token"));
                AppDatabase.getInstance().getAccountDao().updateAccount(account);
                body.put("longe_token", newToken);
                // A retried call that gets 342 again while logged in comes back through this
                // method.
                doRequest(body, httpPath, servicePath, isInterceptableLogin).await(new AwaitCallback(await));
            } else {
                await.onSuccess(response);
            }
        }, null);
    }
}
