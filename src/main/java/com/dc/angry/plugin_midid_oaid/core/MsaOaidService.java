/*
 * Bound in-app service that answers OAID requests over a Messenger. MsaMdidService binds, sends a
 * message with code 17 and a replyTo messenger, and this service calls the MSA SDK and posts the
 * OAID back under the "oaid" bundle key.
 */
package com.dc.angry.plugin_midid_oaid.core;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.dc.angry.utils.log.Agl;

public class MsaOaidService extends Service {

    /**
     * Handles requests on the looper of the thread that constructs the service. Other codes are
     * ignored, and an SDK exception sends no reply, so the client's timeout answers.
     */
    public Messenger serverMessenger = new Messenger(new Handler(msg -> {

        // The reply target is captured before the asynchronous SDK callback, which may run after
        // this handler has returned.
        Messenger mClientMessenger = msg.replyTo;
        if (msg.what == 17) {
            Agl.i("MsaMdidService service 服务端收到获取OAID请求，开始获取OAID");
            try {
                MdidSdkHelper.InitSdk(getApplication(), true, (b, idSupplier) -> {
                    String oaid = idSupplier.getOAID();
                    Agl.d("MsaMdidService service oaid:  %s", oaid);
                    sendOaid(mClientMessenger, oaid);
                });
            } catch (Exception ignored) {
            }
        }
        return false;
    }));


    @Override
    public IBinder onBind(Intent intent) {
        Agl.i("MsaMdidService service onBind");
        return serverMessenger.getBinder();
    }

    @Override
    public void onCreate() {
        Agl.i("MsaMdidService service onCreate:");
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        Agl.i("MsaMdidService service onDestroy");
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Agl.i("MsaMdidService service onUnbind");
        return super.onUnbind(intent);
    }

    /**
     * The reply's what stays 0 because the client handler reads only the bundle; a failed send is
     * only logged, leaving the client to its timeout.
     */
    public final void sendOaid(Messenger mClientMessenger, String id) {
        try {
            Message msg = Message.obtain();
            Bundle bd = new Bundle();
            bd.putString("oaid", id);
            msg.setData(bd);
            mClientMessenger.send(msg);
        } catch (RemoteException e) {
            Agl.i("MsaMdidService service 服务端收到获取OIAD请求，异常了");
            e.printStackTrace();
        }
    }


}
