package com.dc.angry.api.service.external;

import com.dc.angry.base.ex.DcEx;
import com.dc.angry.base.ex.IExFactory;
import com.dc.angry.base.task.ITask;

/**
 * Social share. Platforms register with an extra naming the platform ("qq", "weixin",
 * "taptap").
 */
public interface IShareService {

    /**
     * Shares to the platform. Fails with SHARE_PARAM_ERROR when info, shareData or shareType is
     * missing.
     *
     * @return the platform's result text
     */
    ITask<String> share(ShareInfo info);

    /**
     * What to share.
     */
    class ShareInfo {
        /**
         * A link URL or an image path, depending on shareType.
         */
        public String shareData;
        /**
         * "link" or "image".
         */
        public String shareType;
        public String title;
        public String desc;
        /**
         * 0 shares to a chat; other values to the feed (Qzone, Moments).
         */
        public int shareScene;
        /**
         * TapTap hashtag ids.
         */
        public String topic;
        /**
         * TapTap group label id.
         */
        public String group;

        public ShareInfo() {
        }
    }

    /**
     * Share errors. The 912xxx codes are assigned here: no file in the project fixes them. The
     * sub codes callers pass (812002, 812006, ...) are their own.
     */
    enum ShareExFactory implements IExFactory<ShareEx> {
        SHARE_PARAM_ERROR(912001, "调用分享接口时，传参存在问题"),
        SHARE_THIRD_ERROR(912002, "第三方分享接口返回了失败的结果"),
        SHARE_THIRD_CANCEL(912003, "用户取消了分享");

        private final int code;
        private final String message;

        ShareExFactory(int code, String message) {
            this.code = code;
            this.message = message;
        }

        @Override
        public ShareEx create(Throwable cause, Integer subCode, String subMessage) {
            return new ShareEx(message, code, cause, subCode, subMessage);
        }

        @Override
        public ShareEx create(Throwable cause) {
            return create(cause, null, DcEx.extractSubMessage(cause));
        }

        public ShareEx create(Integer subCode) {
            return create(null, subCode, null);
        }

        @Override
        public ShareEx create() {
            return create((Throwable) null);
        }
    }

    /**
     * Share error. Built only through ShareExFactory.
     */
    class ShareEx extends DcEx {
        private ShareEx(String message, int code, Throwable cause, Integer subCode,
                        String subMessage) {
            super(message, code, cause, subCode, subMessage);
        }
    }
}
