// Stand-in for the ad library's native ad list under the name AdCache: it reads the shared
// NativeAdCache list, which stays empty because no ad ever loads.
package com.bsoft.core;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.List;

public class AdCache {
    private static final AdCache INSTANCE = new AdCache();

    private AdCache() {
    }

    public static AdCache getInstance() {
        return INSTANCE;
    }

    public List<UnifiedNativeAd> getAds() {
        return NativeAdCache.getInstance().ads;
    }
}
