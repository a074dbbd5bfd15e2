/* Stand-in for the Google Mobile Ads SDK, which no registry here serves: no ad is ever loaded or shown, so the app's load-failed paths run. */
package com.google.android.gms.ads;

public abstract class AdLoadCallback<AdT> {
    public void onAdLoaded(AdT ad) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
