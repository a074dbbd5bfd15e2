/* Stand-in for the Google Mobile Ads SDK, which no registry here serves: no ad is ever loaded or shown, so the app's load-failed paths run. */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
