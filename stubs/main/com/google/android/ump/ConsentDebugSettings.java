/*
 * STAND-IN for Google's User Messaging Platform (com.google.android.ump), which the registry here
 * does not serve: debug settings the stand-in takes and ignores. Not the real library.
 */
package com.google.android.ump;

import android.content.Context;

/**
 * Debug settings of a consent request.
 */
public class ConsentDebugSettings {

    public static class Builder {
        public Builder(Context context) {
        }

        public Builder addTestDeviceHashedId(String hashedId) {
            return this;
        }

        public ConsentDebugSettings build() {
            return new ConsentDebugSettings();
        }
    }
}
