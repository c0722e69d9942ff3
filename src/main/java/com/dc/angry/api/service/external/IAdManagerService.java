package com.dc.angry.api.service.external;

import com.dc.angry.base.arch.AngryVoid;
import com.dc.angry.base.ex.DcEx;
import com.dc.angry.base.ex.IExFactory;
import com.dc.angry.base.task.ITask;

import java.util.Map;

/**
 * One ad platform (TradPlus, ...). Platforms register with an extra naming the platform, and
 * plugin_ad's AdInnerService drives them. An ad is addressed by the ref string that create or
 * createWithType hands out.
 */
public interface IAdManagerService {

    /**
     * Same as createWithType(placementId, "REWARD") in BaseAdService.
     *
     * @return the ref, or "" when none could be made
     */
    String create(String placementId);

    /**
     * Makes a ref for a placement and ad type.
     *
     * @return the ref, or "" when none could be made
     */
    String createWithType(String placementId, String type);

    void destroy(String ref);

    /**
     * True when the ad for ref is loaded and ready to show.
     */
    boolean getStatus(String ref);

    /**
     * Loads the ad for ref. A failed load normally completes with flag false rather than failing
     * the task.
     *
     * @param timeout load timeout as given by AdInnerService (30 or 60)
     */
    ITask<AdLoadResult> load(String ref, int timeout);

    /**
     * Shows the ad for ref. Completes when the ad closes; cancel and show failures arrive as
     * AdEx.
     */
    ITask<AngryVoid> show(String ref);

    /**
     * Passes a game event (for example "ENTER_SCENE", "SET_CUSTOM_INFO") to the platform.
     */
    void setEvent(String name, Map<String, Object> data);

    /**
     * Privacy flags passed on to the platform SDK.
     */
    void setRegulationsStatus(boolean statusCOPPA, boolean statusCCPA, boolean statusGDPR);

    /**
     * Outcome of a load.
     */
    class AdLoadResult {
        public final boolean flag;
        /**
         * Platform result code; BaseAdService uses -501 for an unknown ref.
         */
        public final Integer code;
        public final String msg;

        public AdLoadResult(boolean flag, Integer code, String msg) {
            this.flag = flag;
            this.code = code;
            this.msg = msg;
        }
    }

    /**
     * Ad errors. The 913xxx codes are assigned here: no file in the project fixes them. The sub
     * codes callers pass (813001, 899001, ...) are their own.
     */
    enum AdExFactory implements IExFactory<AdEx> {
        AD_PARAM_ERROR(913001, "调用广告接口时，传参存在问题"),
        AD_NOT_READY(913002, "广告尚未加载完成"),
        AD_PLAYBACK_FAILED(913003, "广告播放失败"),
        AD_SHOW_TIMEOUT(913004, "展示广告超时"),
        AD_USER_CANCEL_WATCH(913005, "用户取消观看广告"),
        AD_NOT_PERMIT_REWARD(913006, "广告未满足发放奖励的条件"),
        AD_THIRD_AD_SHOW_ERROR(913007, "第三方广告展示失败");

        private final int code;
        private final String message;

        AdExFactory(int code, String message) {
            this.code = code;
            this.message = message;
        }

        @Override
        public AdEx create(Throwable cause, Integer subCode, String subMessage) {
            return new AdEx(message, code, cause, subCode, subMessage);
        }

        @Override
        public AdEx create(Throwable cause) {
            return create(cause, null, DcEx.extractSubMessage(cause));
        }

        public AdEx create(Integer subCode) {
            return create(null, subCode, null);
        }

        @Override
        public AdEx create() {
            return create((Throwable) null);
        }
    }

    /**
     * Ad error. Built only through AdExFactory.
     */
    class AdEx extends DcEx {
        private AdEx(String message, int code, Throwable cause, Integer subCode,
                     String subMessage) {
            super(message, code, cause, subCode, subMessage);
        }
    }
}
