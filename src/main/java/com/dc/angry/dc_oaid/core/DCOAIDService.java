/*
 * Supplies the device OAID as an asynchronous task run on a worker thread, with an empty string
 * when the chain fails. Concurrent requests queue in mAwaitList: the first one drives the lookup,
 * and notifyAwait answers every queued waiter with one value before resetting the queue, the
 * pending timeout and mIsSuccess. A lookup tries the in-memory value, then the one saved in
 * preferences, then registers with OaidClient while a four-second timeout on the main looper
 * answers with whatever value is current. The timeout and the client callbacks each claim
 * mIsSuccess before notifying. The injected services are assigned by the generated provider.
 */
package com.dc.angry.dc_oaid.core;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.dc.angry.api.service.IServiceLifecycle;
import com.dc.angry.api.service.external.IBigDataMonitorService;
import com.dc.angry.api.service.external.IDCOaidService;
import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.api.service.internal.IMsaMdidInnerService;
import com.dc.angry.base.apt.ano.ServiceProvider;
import com.dc.angry.base.task.IAwait;
import com.dc.angry.base.task.ITask;
import com.dc.angry.base.task.Tasker;
import com.dc.angry.dc_oaid.OaidCallback;
import com.dc.angry.dc_oaid.impl.OaidClient;
import com.dc.angry.utils.common.StringUtils;
import com.dc.angry.utils.common.UIHandler;
import com.dc.angry.utils.log.Agl;
import com.dc.angry.utils.sp.PreferManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

@ServiceProvider(IDCOaidService.class)
public class DCOAIDService implements IDCOaidService , IServiceLifecycle<Object> {

    public static final String TAG = "DCOAIDService";

    /**
     * Assigned by the generated provider after construction; this class never sets them itself.
     */
    IAndroidService mAndroidService;
    IBigDataMonitorService mBigDataMonitorService;

    /**
     * Optional: getOaid checks it for null before loading its library.
     */
    IMsaMdidInnerService mIMsaMdidInnerService;

    /**
     * Empty means no OAID is known yet; a dirty value read from preferences is turned back into
     * empty.
     */
    private String mOaid = "";

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Claimed with getAndSet by the timeout and client callbacks before they notify; notifyAwait
     * sets it back to false.
     */
    private final AtomicBoolean mIsSuccess = new AtomicBoolean();
    /**
     * Waiters of the current lookup; a non-empty list means a lookup is already running. Guarded
     * by this object's monitor.
     */
    private final ArrayList<IAwait<String>> mAwaitList = new ArrayList<>();
    /**
     * Counts finished client or timeout rounds; from two onward getOaid answers with the current
     * value without asking the client again.
     */
    private int getOaidCount;
    @Override
    public ITask<String> getDCOaid() {
        // Any failure in the chain becomes a successful empty string, so errors reach callers as
        // an empty result.
        return Tasker
            .empty()
            .runOnSubThread(UIHandler.INSTANCE.sub())
            .<String>hookMap((value, await) -> getOaid(await))
            .doOnError(e->{
                return Tasker.success("");
            })
            .toTask();

    }
    private void getOaid(IAwait<String> await) {
        if (mIMsaMdidInnerService != null) {
            mIMsaMdidInnerService.loadLibrary();
        }
        synchronized (this) {
            if (!mAwaitList.isEmpty()) {
                //结果还没有回来 所有等待队列的回调在返回后一次通知
                mAwaitList.add(await);
                return;
            }
            mAwaitList.add(await);
            Agl.i( "DCOAIDService method getOaid mAwaitList.size(%s):", mAwaitList.size());
            if (!TextUtils.isEmpty(mOaid)) {
                Agl.i("DCOAIDService oaid:  %s", mOaid);
                //OAID获取成功，流程结束
                notifyAwait(mOaid);
                return;
            }
            // Falls back to the saved value; a dirty id is wiped from both memory and preferences.
            mOaid = PreferManager.get("dc_oaid_key", "");
            if (StringUtils.isDirtyDeviceId(mOaid)) {
                mOaid = "";
                PreferManager.set("dc_oaid_key", "");
            }
        }

        // A saved value answers waiters at once, but the client is still asked below, so a newer
        // id can still update preferences.
        if (mOaid != null && !TextUtils.isEmpty(mOaid)) {
            Agl.i( "DCOAIDService oaid:  %s", mOaid);
            notifyAwait(mOaid);
        }


        if (getOaidCount >= 2) {
            //防止重复读取
            notifyAwait(mOaid);
            return;
        }

        //超时兜底：结果未返回时通知当前值
        mHandler.postDelayed(() -> {
            // Skips when a client callback has already claimed this round.
            if (mIsSuccess.getAndSet(true)) {
                return;
            }
            Agl.i( "DCOAIDService postDelayed oaid:  %s", mOaid);
            getOaidCount++;
            notifyAwait(mOaid);
        },  4000);

        OaidClient.from(mAndroidService.getContext()).registerCallback(new OaidCallback() {
            @Override
            public void onSuccess(String oaid) {
                // Only clean ids are saved and adopted; the report event fires only when the value
                // is new or different from the current one.
                if (!StringUtils.isDirtyDeviceId(oaid)) {
                    PreferManager.set("dc_oaid_key", oaid);
                    if (TextUtils.isEmpty(mOaid)) {
                        mOaid = oaid;
                        getOaidSuccessEvent();
                    } else if (!mOaid.equals(oaid)) {
                        mOaid = oaid;
                        getOaidSuccessEvent();
                    }
                }
                // The round is counted even when the returned id was dirty and discarded.
                getOaidCount++;
                Agl.i( "DCOAIDService oaid:  %s", mOaid);
                if (mIsSuccess.getAndSet(true)) {
                    return;
                }
                notifyAwait(mOaid);
            }

            @Override
            public void onError(Exception errMsg) {
                // An error leaves mOaid unchanged, so waiters get the current value, which may be
                // empty.
                Agl.e( "DCOAIDService errMsg:%s", errMsg.getMessage());
                if (mIsSuccess.getAndSet(true)) {
                    return;
                }
                getOaidCount++;
                notifyAwait(mOaid);
            }
        });
    }

    //上报oaid
    private void getOaidSuccessEvent() {
        // Sends a get_dc_oaid event whose payload is a JSON string holding the id under dc_oaid.
        if (!TextUtils.isEmpty(mOaid)) {
            Agl.i("DCOAIDServicesendOAIDTOBigdata dc_oaid:" + mOaid);
            HashMap params = new HashMap<>();
            params.put("event_name", "get_dc_oaid");
            JSONObject jo = new JSONObject();
            jo.put("dc_oaid", mOaid);
            params.put("event_payload", jo.toJSONString());
            mBigDataMonitorService.doMonitor("client_sdk_event", params);
        }
    }

    /**
     * Shares the monitor with getOaid's queue check. Removing every handler callback cancels the
     * pending timeout, and resetting mIsSuccess reopens the next round.
     */
    private synchronized void notifyAwait(String result) {
        for (IAwait<String> await : mAwaitList) {
            await.onSuccess(result);
        }
        mAwaitList.clear();
        mHandler.removeCallbacksAndMessages(null);
        mIsSuccess.set(false);
    }


    /**
     * The lifecycle hooks have no work; all state is built on demand by getDCOaid.
     */
    @Override
    public void onServiceLoad(Object extra) {

    }

    @Override
    public void onServiceStart() {

    }

    @Override
    public void onServiceUnload() {

    }
}
