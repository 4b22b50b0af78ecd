/*
 * Stand-in for the Google Mobile Ads SDK, which is not served by any registry this build uses.
 * The status handed to OnInitializationCompleteListener; the project reads nothing from it.
 */
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
