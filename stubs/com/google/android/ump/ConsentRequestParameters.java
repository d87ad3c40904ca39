// Stand-in for Google's UMP consent SDK, which no registry here serves: see UserMessagingPlatform.
package com.google.android.ump;

public class ConsentRequestParameters {
    public static class Builder {
        /**
         * The settings are dropped here; the real builder keeps them for the request.
         */
        public Builder setConsentDebugSettings(ConsentDebugSettings settings) {
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
