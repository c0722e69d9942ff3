package com.dc.angry.api.service.helper;

import com.dc.angry.base.arch.AngryVoid;
import com.dc.angry.base.ex.IBusinessCodeException;
import com.dc.angry.base.task.ITask;

/**
 * Takes over what the old SDK cached, run by IPackageService.initializeSDKWithMigrate.
 */
public interface IMigrateDataHelper {

    /**
     * Migrates the old SDK's session token. With overwrite false a token already held is kept.
     */
    ITask<AngryVoid> migrateCache(String token, boolean overwrite);

    /**
     * A failed migration; PackageService passes its code and user message on.
     */
    class MigrateDataException extends RuntimeException implements IBusinessCodeException {
        private final Integer code;
        private final String userMessage;

        public MigrateDataException(Integer code, String userMessage) {
            super(userMessage);
            this.code = code;
            this.userMessage = userMessage;
        }

        @Override
        public Integer getCode() {
            return code;
        }

        @Override
        public String getUserMessage() {
            return userMessage;
        }
    }
}
