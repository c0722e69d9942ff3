/*
 * Turns notifications from the notify service into monitor records. One action is registered with
 * the notify service, on start or on demand, and it maps six known login and region notification
 * names to fixed monitor event ids and labels, passing the payload along.
 */
package com.dc.angry.inner.service.internal;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.dc.angry.api.service.IServiceLifecycle;
import com.dc.angry.api.service.external.IDcMonitor;
import com.dc.angry.api.service.external.INotifyService;
import com.dc.angry.api.service.internal.IDCEventManagerService;
import com.dc.angry.base.apt.ano.ServiceProvider;
import com.dc.angry.base.arch.action.Action3;
import com.dc.angry.utils.log.Agl;

/***
 * DC 指标
 * 1.获取用户中心路由 耗时
 * 2.设备号登陆 耗时
 * 3.社交账号登陆 耗时
 */
@ServiceProvider(IDCEventManagerService.class)
public class DCEventManagerService implements IDCEventManagerService, IServiceLifecycle<Object> {


    IDcMonitor dcMonitorService;

    INotifyService mNotifyService;

    /***
     * 1.获取用户中心路由
     * 2.设备号登陆
     * 3.社交账号登陆
     */
    private final Action3<String, String, JSONObject> eventAction = (notificationName, platform, params) -> {
        // With no monitor set, the notification is dropped without a record.
        if (dcMonitorService == null) {
            return;
        }

        // params is wrapped under data and, being the same object, still receives the platform key
        // added below; isRepeat is set to true for every record.
        JSONObject data = new JSONObject();
        if (params == null) {
             params = new JSONObject();

        }
        data.put("data", params);
        data.put("isRepeat", true);
        if (!TextUtils.isEmpty(platform)){
            // Lowercased, e.g. Google becomes google; a null or empty platform adds no key.
            params.put("platform", platform.toLowerCase());
        }

        Agl.d("event --> trackName DCeVENTmanagerService eventAction notificationName: %s", notificationName);
        // A null name throws NullPointerException from the String switch; names not listed match
        // no case and send nothing.
        switch (notificationName) {
            case "social_login_start": {
                dcMonitorService.doMonitor("社交账号登录开始", "event_11", data);
                break;
            }
            case "social_login_end": {
                dcMonitorService.doMonitor("社交账号登录结束", "event_12", data);
                break;
            }
            case "device_login_start": {
                dcMonitorService.doMonitor("设备号登陆开始", "event_9", data);
                break;
            }
            case "device_login_end": {
                dcMonitorService.doMonitor("设备号登陆结束", "event_10", data);
                break;
            }
            case "region_get_start": {
                dcMonitorService.doMonitor("获取用户中心路由开始", "event_7", data);
                break;
            }
            case "region_get_end": {
                dcMonitorService.doMonitor("获取用户中心路由结束", "event_8", data);
                break;
            }
        }
    };


    private void addEventActionToNotifyService() {
        // With no notify service nothing is registered; otherwise each call passes the same
        // eventAction instance to observe.
        if (null != mNotifyService) {
            mNotifyService.observe(eventAction);
        }
    }

    @Override
    public void onServiceLoad(Object bindData) {

    }

    @Override
    public void onServiceUnload() {

    }

    @Override
    public void onServiceStart() {
        addEventActionToNotifyService();
    }

    @Override
    public void addEventAction() {
        // Same registration as onServiceStart, callable at any time.
        addEventActionToNotifyService();
    }
}
