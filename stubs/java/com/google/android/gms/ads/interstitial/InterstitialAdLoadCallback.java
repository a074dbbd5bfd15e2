/* Stand-in for the Google Mobile Ads SDK, which no registry here serves: no ad is ever loaded or shown, so the app's load-failed paths run. */
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.AdLoadCallback;

public abstract class InterstitialAdLoadCallback extends AdLoadCallback<InterstitialAd> {
}
