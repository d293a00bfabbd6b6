// Stand-in for the ad library's native ad list under the name AdConfig: it reads the shared
// NativeAdCache list, which stays empty because no ad ever loads.
package com.bsoft.core;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.List;

public class AdConfig {
    private static final AdConfig INSTANCE = new AdConfig();

    private AdConfig() {
    }

    public static AdConfig getInstance() {
        return INSTANCE;
    }

    public List<UnifiedNativeAd> getNativeAdIds() {
        return NativeAdCache.getInstance().ads;
    }
}
