/*
 * Stand-in for the Google Mobile Ads SDK, which is not served by any registry this build uses.
 * An ad request; the project builds it with no options.
 */
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
