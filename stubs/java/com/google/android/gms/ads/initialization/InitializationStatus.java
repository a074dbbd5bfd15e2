/* Stand-in for the Google Mobile Ads SDK, which no registry here serves: no ad is ever loaded or shown, so the app's load-failed paths run. */
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
