package com.reyun.solar.engine;

/**
 * Stand-in for SolarEngine's init options (not served by any registry): only the log and debug
 * switches the app sets.
 */
public class SolarEngineConfig {

    public final boolean logEnabled;
    public final boolean debugModel;

    private SolarEngineConfig(Builder builder) {
        logEnabled = builder.logEnabled;
        debugModel = builder.debugModel;
    }

    public static class Builder {
        private boolean logEnabled;
        private boolean debugModel;

        public Builder logEnabled() {
            logEnabled = true;
            return this;
        }

        public Builder isDebugModel(boolean debug) {
            debugModel = debug;
            return this;
        }

        public SolarEngineConfig build() {
            return new SolarEngineConfig(this);
        }
    }
}
