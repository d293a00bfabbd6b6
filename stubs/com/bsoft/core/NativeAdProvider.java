// Stand-in for the ad library's native ad list under the name NativeAdProvider: it reads the shared
// NativeAdCache list, which stays empty because no ad ever loads.
package com.bsoft.core;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.List;

public class NativeAdProvider {
    private static final NativeAdProvider INSTANCE = new NativeAdProvider();

    private NativeAdProvider() {
    }

    public static NativeAdProvider getInstance() {
        return INSTANCE;
    }

    public List<UnifiedNativeAd> getNativeAds() {
        return NativeAdCache.getInstance().ads;
    }
}
