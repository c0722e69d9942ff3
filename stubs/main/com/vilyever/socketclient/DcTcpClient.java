package com.vilyever.socketclient;

import com.vilyever.socketclient.util.ThreadExecTool;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Stand-in for DcTcpClient, the in-house fork of vilyever's AndroidSocketClient that the gateway's
 * TCP link runs on (no registry serves it). One java.net.Socket; each packet goes on the wire as a
 * 4-byte big-endian length and then that many bytes. A reader thread hands whole packets to the
 * listener; a writer thread sends, so send never blocks its caller.
 */
public class DcTcpClient {

    /**
     * Both run on the client's own threads. onDisconnected comes once, and never after
     * disconnect().
     */
    public interface Listener {
        void onReceive(DcTcpClient client, byte[] packet);

        void onDisconnected(DcTcpClient client, IOException cause);
    }

    private static final int MAX_PACKET = 16 * 1024 * 1024;

    private final String host;
    private final int port;
    private final Listener listener;
    private final Socket socket = new Socket();
    private final AtomicBoolean closed = new AtomicBoolean(false);
    private final ExecutorService writer = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "dc-tcp-writer");
        thread.setDaemon(true);
        return thread;
    });
    private DataOutputStream out;

    public DcTcpClient(String host, int port, Listener listener) {
        this.host = host;
        this.port = port;
        this.listener = listener;
    }

    /**
     * Opens the socket, blocking up to timeoutMillis (0 waits as long as the system does), then
     * starts reading.
     */
    public void connect(int timeoutMillis) throws IOException {
        socket.connect(new InetSocketAddress(host, port), timeoutMillis);
        socket.setTcpNoDelay(true);
        out = new DataOutputStream(socket.getOutputStream());
        DataInputStream in = new DataInputStream(socket.getInputStream());
        ThreadExecTool.getInstance().exec(() -> read(in));
    }

    public boolean isConnected() {
        return socket.isConnected() && !closed.get();
    }

    /**
     * Queues one packet; a failed write closes the link.
     */
    public void send(byte[] data) {
        if (closed.get() || out == null) {
            return;
        }
        writer.execute(() -> {
            try {
                out.writeInt(data.length);
                out.write(data);
                out.flush();
            } catch (IOException e) {
                lost(e);
            }
        });
    }

    public void disconnect() {
        if (closed.compareAndSet(false, true)) {
            close();
        }
    }

    private void read(DataInputStream in) {
        try {
            while (true) {
                int length = in.readInt();
                if (length < 0 || length > MAX_PACKET) {
                    throw new IOException("bad packet length " + length);
                }
                byte[] packet = new byte[length];
                in.readFully(packet);
                listener.onReceive(this, packet);
            }
        } catch (IOException e) {
            lost(e);
        }
    }

    private void lost(IOException cause) {
        if (closed.compareAndSet(false, true)) {
            close();
            listener.onDisconnected(this, cause);
        }
    }

    private void close() {
        writer.shutdownNow();
        try {
            socket.close();
        } catch (IOException ignored) {
            // already closed
        }
    }
}
