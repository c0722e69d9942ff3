/*
 * Sends an account_register_event notification when a login result is flagged as a first login,
 * carrying the platform and the login result serialized to JSON. The method is synchronized, so
 * the lazy lookup of the notify service and the notify call run for one caller at a time.
 */
package com.dc.angry.abstraction.helper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.external.INotifyService;
import com.dc.angry.api.service.helper.ILoginHelper;

public class NotifyServiceHelper {

    private static INotifyService sINotifyService;

    public static synchronized void notifyRegister(ILoginHelper.LoginResultInfo loginResultInfo, String platform) {

        if (sINotifyService == null) {
            sINotifyService = ServiceFinderProxy.findService(INotifyService.class);
        }

        // Without a notify service the call does nothing; the lookup is retried on the next call.
        if (sINotifyService == null) {
            return;
        }

        if (loginResultInfo.getFirstLoginTag()) {
            JSONObject data = new JSONObject();
            data.put("platform", platform);
            data.put("userInfo", JSON.toJSONString(loginResultInfo));

            sINotifyService.notify("account_register_event", loginResultInfo.getServiceProvider(), data);
        }
    }
}
