/*
 * STAND-IN for Google's User Messaging Platform (com.google.android.ump), which the registry here
 * does not serve: request parameters the stand-in takes and ignores. Not the real library.
 */
package com.google.android.ump;

/**
 * Parameters of a consent info update.
 */
public class ConsentRequestParameters {

    public static class Builder {
        public Builder setConsentDebugSettings(ConsentDebugSettings settings) {
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
