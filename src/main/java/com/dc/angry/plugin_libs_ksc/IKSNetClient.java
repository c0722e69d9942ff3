/*
 * Contract for the gateway client. send relies on the wirings and client that configure builds,
 * and reports through ResponseCallback. The header constants mark bodies for KSInterceptor to
 * flip.
 */
package com.dc.angry.plugin_libs_ksc;

import android.util.Pair;

import com.dc.angry.plugin_libs_ksc.net.ResponseCallback;

public interface IKSNetClient {
    String HEADER_ENCRYPT_TYPE = "Gw-Encrypt-Type";
    String HEADER_ENCRYPT_TYPE_CHACHA20 = "chacha20";
    String HEADER_ENCRYPT_TIMESTAMP = "Gw-Encrypt-Timestamp";
    void configure(String gatewayStr, boolean debug);

    void send(String path, byte[] data, Pair<String, String>[] headers, ResponseCallback callback);

    boolean isPlainMode();

    String getAppKey();

    String getGameId();
}
