// Stand-in for the ad library's native ad list under the name AdManager: it reads the shared
// NativeAdCache list, which stays empty because no ad ever loads.
package com.bsoft.core;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.List;

public class AdManager {
    private static final AdManager INSTANCE = new AdManager();

    private AdManager() {
    }

    public static AdManager getInstance() {
        return INSTANCE;
    }

    public List<UnifiedNativeAd> getLoadedAds() {
        return NativeAdCache.getInstance().ads;
    }
}
