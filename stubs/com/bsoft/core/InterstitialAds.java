// Stand-in for the ad library's interstitial helper: no ad ever loads, so show() never shows
// anything.
package com.bsoft.core;

import android.content.Context;

public class InterstitialAds {

    private InterstitialAds() {
    }

    public static void init(Context context, String adUnitId) {
    }

    public static void show() {
    }
}
