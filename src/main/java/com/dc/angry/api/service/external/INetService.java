package com.dc.angry.api.service.external;

import com.dc.angry.base.arch.Try;
import com.dc.angry.base.arch.action.Action1;
import com.dc.angry.base.arch.func.Func0;
import com.dc.angry.base.ex.DcEx;
import com.dc.angry.base.ex.IExFactory;
import com.dc.angry.base.task.ITask;

import java.util.HashMap;
import java.util.Map;

/**
 * HTTP requests and file downloads.
 */
public interface INetService {

    /**
     * Downloads a file. A download that fails or is cancelled completes with a Try holding a
     * DownloadError; invalid parameters fail the task with NET_DOWNLOAD_PARAMS_ERROR.
     *
     * @param progressGetter may be null; otherwise it receives a getter for the latest progress
     */
    ITask<Try<Boolean, DownloadError>> download(DownloadInfo info,
                                                Action1<Func0<DownloadProgress>> progressGetter);

    /**
     * Sends the request as GET. This sets info.method.
     */
    ITask<HttpReturnInfo> httpGet(HttpRequestInfo info);

    /**
     * Sends the request; it is a POST only when info.method is exactly "POST".
     */
    ITask<HttpReturnInfo> httpPost(HttpRequestInfo info);

    /**
     * Where to download from and where to save.
     */
    class DownloadInfo {
        public String downloadPath;
        public String savePath;
        public String fileName;

        public DownloadInfo() {
        }

        /**
         * True when the URL, the save path or the file name is missing.
         */
        public boolean paramInvalid() {
            return isEmpty(downloadPath) || isEmpty(savePath) || isEmpty(fileName);
        }

        private static boolean isEmpty(String s) {
            return s == null || s.isEmpty();
        }
    }

    /**
     * Bytes downloaded so far and in total; both are -1 before the first report.
     */
    class DownloadProgress {
        public final long current;
        public final long total;

        public DownloadProgress(long current, long total) {
            this.current = current;
            this.total = total;
        }
    }

    /**
     * Why a download did not succeed.
     */
    class DownloadError {
        public final Reason reason;
        /**
         * Downloader detail text.
         */
        public final String info;

        public DownloadError(Reason reason, String info) {
            this.reason = reason;
            this.info = info;
        }

        public enum Reason {
            CANCEL,
            FAILED
        }
    }

    /**
     * One HTTP request. A "contentType" or "content_type" header (any case) sets the content
     * type.
     */
    class HttpRequestInfo {
        public String url;
        /**
         * "POST" or "GET". Defaults to "POST".
         */
        public String method = "POST";
        public Map<String, String> header = new HashMap<>();
        /**
         * Request body; must not be null.
         */
        public String body = "";

        public HttpRequestInfo() {
        }
    }

    /**
     * Response body and headers (first value of each header).
     */
    class HttpReturnInfo {
        public final String body;
        public final Map<String, String> header;

        public HttpReturnInfo(String body, Map<String, String> header) {
            this.body = body;
            this.header = header;
        }
    }

    /**
     * Network errors. The 911xxx codes are assigned here: no file in the project fixes them.
     */
    enum NetExFactory implements IExFactory<NetEx> {
        NET_HTTP_PARAMS_ERROR(911001, "发起网络请求时，传参存在问题"),
        NET_REQUEST_FAILED(911002, "网络请求失败"),
        NET_DOWNLOAD_PARAMS_ERROR(911003, "下载文件时，传参存在问题"),
        NET_DOWNLOAD_FAILED(911004, "下载文件失败");

        private final int code;
        private final String message;

        NetExFactory(int code, String message) {
            this.code = code;
            this.message = message;
        }

        @Override
        public NetEx create(Throwable cause, Integer subCode, String subMessage) {
            return new NetEx(message, code, cause, subCode, subMessage);
        }

        @Override
        public NetEx create(Throwable cause) {
            return create(cause, null, DcEx.extractSubMessage(cause));
        }

        public NetEx create(Integer subCode) {
            return create(null, subCode, null);
        }

        @Override
        public NetEx create() {
            return create((Throwable) null);
        }
    }

    /**
     * Network error. Built only through NetExFactory.
     */
    class NetEx extends DcEx {
        private NetEx(String message, int code, Throwable cause, Integer subCode,
                      String subMessage) {
            super(message, code, cause, subCode, subMessage);
        }
    }
}
