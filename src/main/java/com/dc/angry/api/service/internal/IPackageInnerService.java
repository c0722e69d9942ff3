/*
 * Declares the package-level service: an initialization chain, identifiers and config values,
 * event payload settings, GDPR and orientation settings. Initialization failures are reported as
 * PackageEx, which only the PackageExFactory enum creates. Each factory constant fixes a code and
 * a message, and the create overloads fill in the cause and sub-details.
 */
package com.dc.angry.api.service.internal;

import com.dc.angry.base.ex.DcEx;
import com.dc.angry.base.ex.IExFactory;
import com.dc.angry.base.task.ITask;

import java.util.Map;

public interface IPackageInnerService {
    /**
     * Takes a task to join the initialization chain; isInitialized reports whether initialization
     * has finished.
     */
    void addInitializeChain(final ITask<Void> initializeChainTask);
    boolean isInitialized();

    String getConfigId();
    String getPackageName();
    String getProjectId();
    String getEngineLanguage();
    String getLogEnv();
    Map<String, Object> getEventPayload();
    boolean isEventPayloadHeader();
    void setPayload(String payload);
    Boolean isGDPREnabled();
    int getScreenOrientation();

    boolean isShowProtocolOversea();
    void updateAppKeyWithRetailId(String appKey, String clientId);

    /**
     * Each constant is a factory for one failure kind, with its own code in the 905xxx range and
     * its own message.
     */
    enum PackageExFactory implements IExFactory<PackageEx> {
        PACKAGE_INIT_FAILED(905001, "网关连接失败或者新sdk对旧sdk进行数据迁移时，发生异常"),
        PACKAGE_INIT_PROTOCOL_DENIED(905002, "初始化时，用户不接受第三方的协议，或者第三方初始化异常了"),
        ;

        private final int code;
        private final String message;

        PackageExFactory(int code, String message) {
            this.code = code;
            this.message = message;
        }

        @Override
        public PackageEx create(Throwable cause, Integer subCode, String subMessage) {
            return new PackageEx(message, code, cause, subCode, subMessage);
        }

        @Override
        public PackageEx create(Throwable cause) {
            // Passes a null subCode and takes the sub-message from the cause through
            // DcEx.extractSubMessage.
            return create(cause, null, DcEx.extractSubMessage(cause));
        }

        @Override
        public PackageEx create() {
            // With no cause, this reaches create(null), so the sub-message is whatever
            // extractSubMessage returns for null.
            return create(null);
        }
    }

    class PackageEx extends DcEx {
        /**
         * Private, but reachable from the enum because both are nested in the same interface, so
         * outside code must use PackageExFactory.
         */
        private PackageEx(String message, int code, Throwable cause, Integer subCode, String subMessage) {
            super(message, code, cause, subCode, subMessage);
        }
    }

    /**
     * Interface constant, implicitly public static final, with a negative value set apart from
     * ordinary values.
     */
    int GET_SCREEN_ORIENTATION_FAILED = -404;

}
