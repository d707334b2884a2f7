// Stand-in for Google Mobile Ads, an ad service that is not rebuilt here: no ad network is
// reached, so every load reports no fill.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
