/*
 * Fetches the remote configuration and returns it synchronously. It configures the shared
 * HttpNetClient, posts a UTF-8 JSON body naming platform, game and app key, then polls a
 * ResultHolder that the asynchronous callback fills. A failure or an empty reply becomes the JSON
 * text "[]".
 */
package com.dc.angry.plugin_libs_ksc;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.alibaba.fastjson.JSONObject;
import com.dc.angry.plugin_libs_ksc.net.HttpNetClient;
import com.dc.angry.plugin_libs_ksc.net.ResponseCallback;

import java.nio.charset.Charset;
import java.util.concurrent.atomic.AtomicBoolean;

public class KSRemoteKeyReceiver {
    /**
     * Carries the callback's outcome to the waiting caller; done marks that either callback ran,
     * whether it brought data or null.
     */
    public static class ResultHolder {
        public final AtomicBoolean done = new AtomicBoolean(false);
        public String result;

        public void setResult(String result) {
            this.done.set(true);
            this.result = result;
        }

        public String getResult() {
            return result;
        }
        public boolean isDone() { return this.done.get(); }
        public boolean isResultEmpty() { return TextUtils.isEmpty(this.result); }
    }

    public final String logTag = "KSLogger";

    public String getRemoteKeys(Context context, String gatewayStr, final boolean debug) {
        final ResultHolder holder = new ResultHolder();
        HttpNetClient.instance.configure(gatewayStr, debug);
        // With no gateway key the client is in plain mode: the shorter path is used, and the extra
        // Api-Gateway-Path header routes the call. Otherwise the prefixed path is sent with no
        // extra headers.
        String apiPath = HttpNetClient.instance.isPlainMode() ? "sdk/remote/getConfig"
                : "remote-config/sdk/remote/getConfig";
        HttpNetClient.instance.send(apiPath, new JSONObject() {{
            put("platform", KSNetPlatform.ANDROID);
            put("game", HttpNetClient.instance.getGameId());
            put("app_key", HttpNetClient.instance.getAppKey());
        }}.toJSONString().getBytes(Charset.forName("UTF-8")),
        HttpNetClient.instance.isPlainMode() ? new Pair[] { new Pair("Api-Gateway-Path", "remote-config"), } : null,
        new ResponseCallback() {
            @Override
            public void onSuccess(String data) {
                holder.setResult(data);
            }

            @Override
            public void onFailure(int code, String message) {
                if (debug) {
                    Log.w(logTag, "get wlist failed, code: " + code + ", msg: " + message);
                }
                holder.setResult(null);
            }
        });
        // Blocks the calling thread in 10 ms steps until a callback fires; interrupts are
        // swallowed, so only a callback ends the wait.
        while (!holder.isDone()) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) { /* ignore */ }
        }
        return holder.isResultEmpty() ? "[]" : holder.getResult();
    }
}
