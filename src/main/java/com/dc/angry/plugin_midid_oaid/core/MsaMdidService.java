/*
 * Obtains the device OAID for waiting callers: first from memory, then from preferences, then by
 * asking MsaOaidService over a bound Messenger or, if binding fails, from the MSA SDK directly.
 * getMdidOaid runs getOaid on a worker thread. The first caller of a round starts the lookup, and
 * later callers queue in mAwaitList until notifyAwait answers them all together. A four-second
 * timeout, the service reply and the SDK callback race each other, and mIsSuccess lets only the
 * first of them notify per round. Each non-empty reply is reported to the big-data monitor; values
 * flagged by isDirtyDeviceId are cleared first, and only unflagged values are stored under
 * "oaid_key".
 */
package com.dc.angry.plugin_midid_oaid.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.dc.angry.api.service.IServiceLifecycle;
import com.dc.angry.api.service.external.IBigDataMonitorService;
import com.dc.angry.api.service.external.IMsaMdidService;
import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.api.service.internal.IMsaMdidInnerService;
import com.dc.angry.base.apt.ano.ServiceProvider;
import com.dc.angry.base.apt.ano.ServiceProviders;
import com.dc.angry.base.task.IAwait;
import com.dc.angry.base.task.ITask;
import com.dc.angry.base.task.Tasker;
import com.dc.angry.utils.common.StringUtils;
import com.dc.angry.utils.common.UIHandler;
import com.dc.angry.utils.log.Agl;
import com.dc.angry.utils.sp.PreferManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Both interfaces are served by this one class, and the generated provider maps both to a single
 * shared instance.
 */
@ServiceProviders({
        @ServiceProvider(IMsaMdidService.class),
        @ServiceProvider(IMsaMdidInnerService.class)
})
public class MsaMdidService implements IMsaMdidService, IMsaMdidInnerService, IServiceLifecycle<Object> {

    // Set through the generated provider's findings after construction; getOaid uses it for the
    // Activity that binds and unbinds MsaOaidService and for the Application passed to the SDK.
    IAndroidService androidService;
    IBigDataMonitorService mBigDataMonitorService;
    // Main-looper handler that carries only the lookup timeout; notifyAwait removes all its
    // callbacks and messages, which cancels that timeout.
    private final Handler handler = new Handler(Looper.getMainLooper());

    // Last known OAID, written from the worker thread, the reply handler and the SDK callback,
    // hence volatile; empty means unknown.
    private volatile String mOaid = "";
    // Counts lookups that ended through the timeout, a reply, a non-empty SDK result or an SDK
    // exception; once it reaches 2, getOaid answers with the empty value and starts no new
    // attempt.
    private int getOaidCount = 0;
    // Gate for one round: only the path that flips it from false to true notifies, and notifyAwait
    // sets it back to false for the next round.
    private final AtomicBoolean mIsSuccess = new AtomicBoolean();
    // True while conn is bound, so only the first of the reply handler and the timeout calls
    // unbindService.
    private final AtomicBoolean mBound = new AtomicBoolean();
    // Guarded by the synchronized loadLibrary, so the native load is attempted at most once.
    private boolean mLibraryTried;
    private final ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Wraps the remote binder so a request can be posted; the answer comes back through
            // replyTo.
            Messenger mMessenger = new Messenger(service);
            Message msg = Message.obtain();
            msg.replyTo = mClientMessenger;
            // Request code 17 must match the value MsaOaidService checks, or the service ignores
            // the message.
            msg.what = 17;
            try {
                mMessenger.send(msg);
            } catch (RemoteException e) {
                // A failed send leaves the four-second timeout to answer the waiting callers.
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    // Receives the OAID that MsaOaidService.sendOaid puts in the "oaid" bundle key; this Handler
    // is bound to the looper of the thread that constructs the service.
    private final Messenger mClientMessenger = new Messenger(new Handler(msg -> {
        mOaid = msg.getData().getString("oaid");
        Agl.i("MsaMdidService client oaid:%s", mOaid);

        // An empty reply skips storing and reporting, but it still unbinds and notifies.
        if (!TextUtils.isEmpty(mOaid)) {
            if (StringUtils.isDirtyDeviceId(mOaid)) {
                mOaid = "";
            } else {
                PreferManager.set("oaid_key", mOaid);
            }
            sendOAIDTOBigdata();
        }
        // Unbinds on reply unless the timeout has already unbound the service.
        if (mBound.getAndSet(false)) {
            androidService.getActivity().unbindService(conn);
        }
        // If the timeout already answered this round, a late reply only updates mOaid and the
        // stored value.
        if (mIsSuccess.getAndSet(true)) {
            return false;
        }
        notifyAwait(mOaid);
        getOaidCount++;
        return false;
    }));


    // Callers waiting on the current round; guarded by this, and drained and cleared by
    // notifyAwait.
    private final ArrayList<IAwait<String>> mAwaitList = new ArrayList<>();


    // Only the caller that finds the list empty goes on to the lookup; later callers return at
    // once and get the same result from notifyAwait. For example, three calls during one bind
    // produce one bind and three onSuccess calls.
    private void getOaid(IAwait<String> enumerator) {
        synchronized (this) {
            if (mAwaitList.size() > 0) {
                mAwaitList.add(enumerator);
                return;
            }
            mAwaitList.add(enumerator);
        }
        Agl.d("MsaMdidService method getOaid");
        //  非空  且没有被清除过
        if (!TextUtils.isEmpty(mOaid)) {
            Agl.d("MsaMdidService oaid:  %s", mOaid);
            notifyAwait(mOaid);
            return;
        }
        // Falls back to the stored value; a flagged stored value is cleared in memory and
        // overwritten with empty through PreferManager.useDevice().
        mOaid = PreferManager.get("oaid_key", "");
        if (StringUtils.isDirtyDeviceId(mOaid)) {
            mOaid = "";
            PreferManager.useDevice().set("oaid_key", "");
        }
        if (!TextUtils.isEmpty(mOaid)) {
            Agl.d("MsaMdidService oaid:  %s", mOaid);
            notifyAwait(mOaid);
            return;
        }
        //  尝试了2次仍然无法获取oaid
        if (getOaidCount >= 2) {
            notifyAwait(mOaid);
            return;
        }

        //  4秒钟内拿不到OAID回调  则返回
        handler.postDelayed(() -> {
            if (mBound.getAndSet(false)) {
                androidService.getActivity().unbindService(conn);
            }
            if (mIsSuccess.getAndSet(true)) {
                return;
            }
            Agl.d("MsaMdidService postDelayed oaid:  %s", mOaid);
            getOaidCount++;
            notifyAwait("");
        }, 4 * 1000);

        //  先尝试绑定服务获取OAID
        // Set before binding, as the reply may be handled before bindService returns.
        mBound.set(true);
        boolean binded = androidService.getActivity().bindService(new Intent(androidService.getActivity(), MsaOaidService.class), conn, Context.BIND_AUTO_CREATE);
        if (!binded) {
            mBound.set(false);
        }
        // After a successful bind the reply handler or the timeout finishes the round; the SDK is
        // called directly only when binding fails.
        if (binded) {
            return;
        }
        try {
            // SDK fallback: the callback stores and reports a non-empty result, counts it, and
            // then notifies unless the timeout already did.
            MdidSdkHelper.InitSdk(androidService.getApplication(), true, (b, idSupplier) -> {
                mOaid = idSupplier.getOAID();
                if (!TextUtils.isEmpty(mOaid)) {
                    if (StringUtils.isDirtyDeviceId(mOaid)) {
                        mOaid = "";
                    } else {
                        PreferManager.set("oaid_key", mOaid);
                    }
                    getOaidCount++;
                    sendOAIDTOBigdata();
                }
                Agl.d("MsaMdidService oaid:  %s", mOaid);
                if (mIsSuccess.getAndSet(true)) {
                    return;
                }
                notifyAwait(mOaid);
            });
        } catch (Exception e) {
            // An SDK exception answers with empty at once, unless the timeout already answered.
            if (mIsSuccess.getAndSet(true)) {
                return;
            }
            notifyAwait("");
            getOaidCount++;
        }
    }


    // Shares the lock of the queueing block in getOaid, so a caller either joins the list before
    // it is drained or starts a new round after it is cleared.
    private synchronized void notifyAwait(String oaid) {
        Agl.d("MsaMdidService method notifyAwait oaid:%s;  mIAwaitList(%s)", oaid, mAwaitList.size());
        handler.removeCallbacksAndMessages(null);
        for (IAwait<String> await : mAwaitList) {
            await.onSuccess(oaid);
        }
        mAwaitList.clear();
        // Resets the gate so that the first result of the next round can notify again.
        mIsSuccess.set(false);
    }



    // Sends a client_sdk_event named get_oaid whose payload is JSON holding the current mOaid,
    // which may already have been cleared to empty.
    private void sendOAIDTOBigdata() {
        Map<String, String> taskId = new HashMap<>();
        taskId.put("event_name", "get_oaid");
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("oaid", mOaid);
        taskId.put("event_payload", jsonObject.toJSONString());
        mBigDataMonitorService.doMonitor("client_sdk_event", taskId);
    }


    // Runs getOaid on the thread from UIHandler.INSTANCE.sub(); the task completes when
    // notifyAwait calls onSuccess on its await, and errors are replaced by Tasker.success("").
    @Override
    public ITask<String> getMdidOaid() {
        return Tasker.empty()
                .runOnSubThread(UIHandler.INSTANCE.sub())
                .<String>hookMap((o, enumerator) -> this.getOaid(enumerator))
                .doOnError(throwable -> Tasker.success("")).toTask();
    }


    /**
     * Loads the MSA SDK's native library, which the SDK needs before its first InitSdk. Tried once;
     * where the library is absent the SDK calls fail and the timeout answers.
     */
    @Override
    public synchronized void loadLibrary() {
        if (mLibraryTried) {
            return;
        }
        // Marked before the attempt, so a failing load is not retried.
        mLibraryTried = true;
        try {
            System.loadLibrary("msaoaidsec");
        } catch (Throwable e) {
            Agl.e("MsaMdidService loadLibrary failed: %s", e.getMessage());
        }
    }

    // No load, start or unload work is done; the dependencies arrive through the provider's
    // findings instead.
    @Override
    public void onServiceLoad(Object config) {

    }

    @Override
    public void onServiceStart() {

    }

    @Override
    public void onServiceUnload() {

    }


}
