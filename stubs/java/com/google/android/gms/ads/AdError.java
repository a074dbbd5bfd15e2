/* Stand-in for the Google Mobile Ads SDK, which no registry here serves: no ad is ever loaded or shown, so the app's load-failed paths run. */
package com.google.android.gms.ads;

/** Why an ad failed; the app only hands it on, so it keeps nothing. */
public class AdError {
    public AdError(int code, String message) {
    }
}
