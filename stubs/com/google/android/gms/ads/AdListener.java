// Stand-in for the Google Mobile Ads listener: callers subclass it and override what they need.
// With the stand-in loaders only onAdFailedToLoad is ever called.
package com.google.android.gms.ads;

public class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
