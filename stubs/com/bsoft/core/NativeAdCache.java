// Stand-in for the ad library's native ad store that the splash screen fills. No ad ever loads,
// so the list stays empty; NativeAdManager, NativeAdProvider, AdManager, AdCache and AdConfig all
// read this same list.
package com.bsoft.core;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.ArrayList;
import java.util.List;

public class NativeAdCache {
    private static final NativeAdCache INSTANCE = new NativeAdCache();

    final List<UnifiedNativeAd> ads = new ArrayList<>();

    private NativeAdCache() {
    }

    public static NativeAdCache getInstance() {
        return INSTANCE;
    }

    public void addAd(UnifiedNativeAd ad) {
        ads.add(ad);
    }
}
