package com.dc.angry.base.global;

/**
 * Flags shared between plugins as plain statics.
 */
public final class GlobalDefined {
    private GlobalDefined() {
    }

    public static final class code {
        private code() {
        }

        /**
         * Where a WeChat pay stands: 3 once a pay starts, 1 when WeChat's callback page opened, and
         * back to 0 once the pay page has handled that.
         */
        public static volatile int INTOWEIXINPAYUIFLAG = 0;
    }
}
