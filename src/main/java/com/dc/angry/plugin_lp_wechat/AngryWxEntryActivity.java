/*
 * Receives the WeChat SDK callbacks delivered to this activity and routes each response to the
 * login or pay listener held by the "weixin" third-party service. On create, and on each new
 * intent, the intent goes to the SDK's handleIntent with this activity as handler, which leads to
 * onReq or onResp. onResp dispatches on the response type and pops the matching listener, so each
 * listener fires at most once. It then maps the error code to success, cancel or failure and
 * finishes the activity.
 */
package com.dc.angry.plugin_lp_wechat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.internal.IThirdSdkService;
import com.dc.angry.base.global.GlobalDefined;
import com.dc.angry.plugin_lp_wechat.core.LoginListener;
import com.dc.angry.plugin_lp_wechat.core.PayListener;
import com.dc.angry.plugin_lp_wechat.core.WechatThirdApi;
import com.dc.angry.utils.log.Agl;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class AngryWxEntryActivity extends Activity implements IWXAPIEventHandler {

    private WechatThirdApi mThirdApi;

    /**
     * Looks up the service lazily and caches it. The cast holds because the service registered
     * under IThirdSdkService with extra "weixin" is WechatThirdService, which implements
     * WechatThirdApi.
     */
    private WechatThirdApi getWechatThirdApi() {
        if (mThirdApi == null) {
             mThirdApi = (WechatThirdApi) ServiceFinderProxy.revertService(
                     ServiceFinderProxy.findService(IThirdSdkService.class, "weixin"));
        }
        return mThirdApi;
    }

    private void processLoginEvent(BaseResp baseResp) {

        // Popping clears the stored listener, so a second response of the same kind finds null and
        // is dropped.
        LoginListener loginListener = getWechatThirdApi().popLoginListener();
        if (loginListener == null) {
            return;
        }

        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                // The cast to SendAuth.Resp matches because onResp sends only COMMAND_SENDAUTH
                // responses here.
                loginListener.onLoginSuccess(((SendAuth.Resp) baseResp).code);
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                loginListener.onLoginCancel(baseResp.errCode);
                break;
            default:
                // Any code other than OK or user-cancel is reported as a failure with the SDK's
                // code and message. The first argument is always null.
                loginListener.onLoginFailure(null, baseResp.errCode, baseResp.errStr);
                break;
        }
    }
    
    private void processPayEvent(BaseResp baseResp) {
        PayListener payListener = getWechatThirdApi().popPayListener();
        if (payListener == null) {
            return;
        }

        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                payListener.onPaySuccess();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                payListener.onPayCancel(baseResp.errCode);
                break;
            default:
                payListener.onPayFailure(baseResp.errCode, baseResp.errStr);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        GlobalDefined.code.INTOWEIXINPAYUIFLAG = 1;
        getWechatThirdApi().getWXApi().handleIntent(getIntent(), this);
    }

  

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // setIntent keeps getIntent in step with the newest intent delivered to this running
        // activity.
        setIntent(intent);
        getWechatThirdApi().getWXApi().handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        Agl.d("AngryWxEntryActivity onReq openId = %s, errMsg = %s", baseReq.openId, baseReq.transaction);
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Agl.d("AngryWxEntryActivity onResp errCode = %d, errMsg = %s, type = %d",
                baseResp.errCode, baseResp.errStr, baseResp.getType());

        switch (baseResp.getType()) {

            case ConstantsAPI.COMMAND_PAY_BY_WX:
                processPayEvent(baseResp);
                break;

            case ConstantsAPI.COMMAND_SENDAUTH:
                processLoginEvent(baseResp);
                break;

            default:
                Agl.d("process not found!");
                break;
        }

        // Finishes after every response, unknown types included, so the activity closes once the
        // callback is handled.
        finish();
    }
}
