// Stand-in for Google Mobile Ads, an ad service that is not rebuilt here: no ad network is
// reached, so every load reports no fill.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        // Calls back synchronously here.
        listener.onInitializationComplete(new InitializationStatus() {
        });
    }
}
