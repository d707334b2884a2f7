// Stand-in for Google Mobile Ads, an ad service that is not rebuilt here: no ad network is
// reached, so every load reports no fill.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** A banner's place in a layout; it shows nothing, and its loads fail as an InterstitialAd's do. */
public class AdView extends View {
    private final InterstitialAd mAd;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mAd = new InterstitialAd(context);
    }

    public void setAdListener(AdListener adListener) {
        mAd.setAdListener(adListener);
    }

    public void loadAd(AdRequest request) {
        mAd.loadAd(request);
    }
}
