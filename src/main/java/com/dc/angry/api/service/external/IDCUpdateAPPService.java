/*
 * App update check started with one of two flags, plus cancellation. Failures are built as
 * UpdateServiceEx through the UpdateServiceExFactory constants, and each constant pairs a fixed
 * code with a message.
 */
package com.dc.angry.api.service.external;

import com.dc.angry.base.ex.DcEx;
import com.dc.angry.base.ex.IExFactory;
import com.dc.angry.base.task.ITask;

/**
 * 应用更新
 */
public interface IDCUpdateAPPService {

    //启动游戏后app更新检测
    int UPDATE_FLAG_DEFAULT = 0;

    //主动检测app版本更新
    int UPDATE_FLAG_CHECK = 1;

    /**
     * updateFlg takes UPDATE_FLAG_DEFAULT (0) or UPDATE_FLAG_CHECK (1).
     */
    ITask<Boolean> checkAppUpdate(int updateFlg);

    /*取消更新*/
    void cancelUpdate();


    enum UpdateServiceExFactory implements IExFactory<UpdateServiceEx> {
        // 应用更新
        APP_UPDATE_GET_DATA_ERROR(914001, "请求应用是否更新时，服务端返回异常"),
        APP_UPDATE_GET_DAT_FORMAT_ERROR(914003, "数据解析异常");

        private final int code;

        private final String message;

        UpdateServiceExFactory(int code, String message) {
            this.code = code;
            this.message = message;
        }

        @Override
        public UpdateServiceEx create(Throwable cause, Integer subCode, String subMessage) {
            return new UpdateServiceEx(message, code, cause, subCode, subMessage);
        }

        @Override
        public UpdateServiceEx create(Throwable cause) {
            // No sub-code is given; the sub-message is taken from the cause through
            // DcEx.extractSubMessage.
            return create(cause, null, DcEx.extractSubMessage(cause));
        }

        public UpdateServiceEx create(Integer subCode) {
            return create(null, subCode, null);
        }

        @Override
        public UpdateServiceEx create() {
            // The cast picks the Throwable overload. A bare null would match both the Throwable
            // and the Integer overloads and would not compile.
            return create((Throwable) null);
        }
    }

    /**
     * Update Service 错误
     */
    class UpdateServiceEx extends DcEx {
        /**
         * The constructor is private, so code outside the enclosing interface gets instances only
         * through the factory's create methods.
         */
        private UpdateServiceEx(String message, int code, Throwable cause, Integer subCode,
                                String subMessage) {
            super(message, code, cause, subCode, subMessage);
        }
    }

}
