/*
 * Downloads a url into savePath/fileName on a daemon thread through one shared OkHttpClient, and
 * reports to the listener on that thread. The body streams into a .tmp file beside the target,
 * with progress after each chunk, and then replaces the target. An IOException deletes the temp
 * file and reports DOWNLOAD_CANCELLED if the call was cancelled, else DOWNLOAD_FAILED. A malformed
 * url fails at once on the caller's thread.
 */
package com.dc.ee.okdownloader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Stand-in for the maker's OkDownloader (not served): downloads a url over OkHttp into
 * savePath/fileName on a worker thread, reporting progress, success (the file's path) or failure.
 */
public class OkDownloader {

    private static final OkDownloader INSTANCE = new OkDownloader();

    private final OkHttpClient client = new OkHttpClient();

    public static OkDownloader get() {
        return INSTANCE;
    }

    /** Starts the download; the result cancels it. */
    public Cancelable download(String savePath, String fileName, String url, int bufferSize, OnDownloadListener listener) {
        Call call;
        try {
            call = client.newCall(new Request.Builder().url(url).build());
        } catch (IllegalArgumentException e) {
            listener.onDownloadFailed(new DownloadEx(DownloadEx.FailedReason.DOWNLOAD_FAILED, e.getMessage()));
            return () -> {
            };
        }
        Thread thread = new Thread(() -> run(call, new File(savePath, fileName), bufferSize, listener), "ok-downloader");
        thread.setDaemon(true);
        thread.start();
        return call::cancel;
    }

    private static void run(Call call, File target, int bufferSize, OnDownloadListener listener) {
        File temp = new File(target.getPath() + ".tmp");
        try (Response response = call.execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                throw new IOException("HTTP " + response.code());
            }
            File dir = target.getParentFile();
            if (dir != null && !dir.exists() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            long total = body.contentLength();
            long current = 0;
            byte[] buffer = new byte[bufferSize];
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(temp)) {
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    current += n;
                    listener.onDownloading(current, total);
                }
            }
            if (target.exists() && !target.delete() || !temp.renameTo(target)) {
                throw new IOException("cannot write " + target);
            }
            listener.onDownloadSuccess(target.getAbsolutePath());
        } catch (IOException e) {
            temp.delete();
            DownloadEx.FailedReason reason = call.isCanceled()
                    ? DownloadEx.FailedReason.DOWNLOAD_CANCELLED : DownloadEx.FailedReason.DOWNLOAD_FAILED;
            listener.onDownloadFailed(new DownloadEx(reason, e.getMessage()));
        }
    }

    /** Cancels a started download. */
    public interface Cancelable {
        void cancel();
    }

    /** The download's outcome and progress. */
    public interface OnDownloadListener {
        void onDownloadFailed(DownloadEx downloadEx);

        void onDownloadSuccess(String path);

        void onDownloading(long current, long total);
    }

    /** Why a download failed. */
    public static class DownloadEx extends Exception {
        public enum FailedReason {DOWNLOAD_FAILED, DOWNLOAD_CANCELLED}

        private final FailedReason reason;

        public DownloadEx(FailedReason reason, String message) {
            super(message);
            this.reason = reason;
        }

        public FailedReason getReason() {
            return reason;
        }

        @Override
        public String toString() {
            return "DownloadEx{" + reason + ", " + getMessage() + "}";
        }
    }
}
