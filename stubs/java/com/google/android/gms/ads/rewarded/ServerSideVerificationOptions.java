/*
 * Stand-in for the Google Mobile Ads SDK, which is not served by any registry this build uses.
 * Options for server-side reward verification. The stand-in has no verification server, so the
 * builder keeps nothing.
 */
package com.google.android.gms.ads.rewarded;

public class ServerSideVerificationOptions {

    private ServerSideVerificationOptions() {
    }

    public static class Builder {

        /**
         * Ignored here; the real SDK passes it on in the verification callback.
         */
        public Builder setUserId(String userId) {
            return this;
        }

        public Builder setCustomData(String customData) {
            return this;
        }

        public ServerSideVerificationOptions build() {
            return new ServerSideVerificationOptions();
        }
    }
}
