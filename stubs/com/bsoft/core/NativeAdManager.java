// Stand-in for the ad library's native ad list under the name NativeAdManager: it reads the shared
// NativeAdCache list, which stays empty because no ad ever loads.
package com.bsoft.core;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.List;

public class NativeAdManager {
    private static final NativeAdManager INSTANCE = new NativeAdManager();

    private NativeAdManager() {
    }

    public static NativeAdManager getInstance() {
        return INSTANCE;
    }

    public List<UnifiedNativeAd> getNativeAds() {
        return NativeAdCache.getInstance().ads;
    }
}
