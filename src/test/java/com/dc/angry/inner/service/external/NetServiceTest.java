/*
 * Runs the network service end to end against a JDK HttpServer on a loopback port, which is
 * started fresh before each test and stopped after it. The echo context sends back the request
 * method, Content-Type and body, so the test can check how a request was built from the reply
 * text. The pack.bin context streams a fixed 100,000-byte payload for the download test, and the
 * missing context answers 404. Services come from ServiceFinderProxy, and the Tasks helpers
 * resolve their tasks synchronously.
 */
package com.dc.angry.inner.service.external;

import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.external.INetService;
import com.dc.angry.base.arch.Try;
import com.dc.angry.base.arch.func.Func0;
import com.dc.angry.testing.Tasks;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * INetService's HTTP requests and file download against a server on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class NetServiceTest {

    /**
     * Payload for the download. Each byte is filled with 7 before each test, so the saved file can
     * be compared byte for byte.
     */
    private final byte[] file = new byte[100_000];
    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        Arrays.fill(file, (byte) 7);
        // Port 0 lets the OS pick a free port, and base is built from the port actually bound. A
        // backlog of 0 asks for the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // Reply text is "<method> <Content-Type> <body>". For example, a JSON POST of {"a":1}
            // yields POST application/json {"a":1}. A missing header shows as null.
            byte[] reply = (exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Content-Type") + " " + body)
                    .getBytes(StandardCharsets.UTF_8);
            // A custom response header, so the test can see that response headers reach
            // HttpReturnInfo.header.
            exchange.getResponseHeaders().add("X-Served", "yes");
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.createContext("/pack.bin", exchange -> {
            exchange.sendResponseHeaders(200, file.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(file);
            }
        });
        server.createContext("/missing", exchange -> {
            // A length of -1 tells HttpServer that no body follows. close then ends the exchange,
            // since no output stream is opened.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static INetService net() {
        return ServiceFinderProxy.findService(INetService.class);
    }

    private static INetService.HttpRequestInfo request(String url, String body) {
        INetService.HttpRequestInfo info = new INetService.HttpRequestInfo();
        info.url = url;
        info.body = body;
        return info;
    }

    @Test
    public void postAndGet() throws Throwable {
        INetService.HttpRequestInfo post = request(base + "/echo", "{\"a\":1}");
        // The assertions below expect this key to reach the server as Content-Type. They also
        // expect response header names to be read back in lower case.
        post.header.put("content_type", "application/json");
        INetService.HttpReturnInfo reply = Tasks.await(net().httpPost(post));
        assertEquals("POST application/json {\"a\":1}", reply.body);
        assertEquals("yes", reply.header.get("x-served"));

        // A GET through the same echo context; only the method prefix of the reply is checked.
        assertTrue(Tasks.await(net().httpGet(request(base + "/echo", ""))).body.startsWith("GET "));
    }

    @Test
    public void requestErrors() {
        // An empty URL must fail the task with code 911001.
        INetService.NetEx noUrl = (INetService.NetEx) Tasks.error(net().httpPost(request("", "")));
        assertEquals(911001, noUrl.getCode());
        // Stopping the server first makes the next request fail to connect, which must surface as
        // code 911002.
        server.stop(0);
        INetService.NetEx refused = (INetService.NetEx) Tasks.error(net().httpPost(request(base + "/echo", "x")));
        assertEquals(911002, refused.getCode());
    }

    @Test
    public void downloadSavesTheFileAndReportsProgress() throws Throwable {
        INetService.DownloadInfo info = new INetService.DownloadInfo();
        info.downloadPath = base + "/pack.bin";
        // savePath is a directory under the app cache, and fileName is the name of the file within
        // it.
        info.savePath = new File(RuntimeEnvironment.getApplication().getCacheDir(), "dl").getPath();
        info.fileName = "pack.bin";
        // The service hands over a supplier of progress rather than a value. The reference keeps
        // the last supplier so its total can be read after the task ends.
        AtomicReference<Func0<INetService.DownloadProgress>> progress = new AtomicReference<>();
        Try<Boolean, INetService.DownloadError> done = Tasks.await(net().download(info, progress::set));
        assertTrue(done.val);
        assertArrayEquals(file, Files.readAllBytes(new File(info.savePath, "pack.bin").toPath()));
        // total must equal the 100,000 bytes the server declares as the response length.
        assertEquals(file.length, progress.get().call().total);

        info.downloadPath = base + "/missing";
        // A null progress callback must be accepted. A 404 resolves the task normally, with val
        // false and reason FAILED, rather than as an error.
        Try<Boolean, INetService.DownloadError> missing = Tasks.await(net().download(info, null));
        assertFalse(missing.val);
        assertEquals(INetService.DownloadError.Reason.FAILED, missing.err.reason);

        info.fileName = "";
        // An empty file name fails the task itself with code 911003, unlike the 404 case above.
        assertEquals(911003, ((INetService.NetEx) Tasks.error(net().download(info, null))).getCode());
    }
}
