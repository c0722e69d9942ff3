package com.dc.angry.stub;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;
import com.dc.angry.plugin_libs_ksc.KSNetMeta;
import com.dc.angry.plugin_libs_ksc.KSecureValidation;

import org.junit.Test;

import java.nio.charset.StandardCharsets;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The backend stand-in over HTTPS with the build's certificate: a health check, and a remote-config
 * call whose body and reply travel chacha20-encrypted.
 */
public class BackendServerTest {

    @Test
    public void answersOverHttps() throws Exception {
        BackendServer.start();
        BackendServer.reset();
        // This exact string is what the decrypted reply's data.configs must equal at the end.
        BackendServer.setRemoteConfigs("{\"enbenc\":false}");
        OkHttpClient client = new OkHttpClient();
        String base = "https://" + BackendServer.HOST + ":" + BackendServer.HTTPS_PORT;
        try (Response response = client.newCall(new Request.Builder().url(base + "/healthcheck").head().build()).execute()) {
            assertEquals(200, response.code());
            assertEquals("1", response.header("Gw-Code"));
        }
        KSNetMeta out = new KSNetMeta("{\"app_key\":\"a\"}".getBytes(StandardCharsets.UTF_8));
        // flip changes out in place: its ct goes into the timestamp header and its dt becomes the
        // request body, so the server gets both values it needs to undo it.
        KSecureValidation.GET().flip(out);
        Request post = new Request.Builder().url(base + "/remote-config/sdk/remote/getConfig")
                .header("Gw-Encrypt-Type", "chacha20").header("Gw-Encrypt-Timestamp", String.valueOf(out.ct))
                .post(RequestBody.create(out.dt, MediaType.get("application/json"))).build();
        try (Response response = client.newCall(post).execute()) {
            // The reply is rebuilt from its raw body and the reply's own timestamp header, not the
            // request's, before flipping it back to plain JSON.
            KSNetMeta in = new KSNetMeta(response.body().bytes(), Long.parseLong(response.header("Gw-Encrypt-Timestamp")));
            KSecureValidation.GET().flip(in);
            String configs = JSON.parseObject(new String(in.dt, StandardCharsets.UTF_8)).getJSONObject("data").getString("configs");
            assertEquals("{\"enbenc\":false}", configs);
        }
        // Only the POST counts on this path; the health check used another path.
        assertEquals(1, BackendServer.requests("remote-config/sdk/remote/getConfig"));
    }
}
