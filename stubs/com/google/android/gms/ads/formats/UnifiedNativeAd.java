// Stand-in for the Google Mobile Ads native ad: never instantiated, because no ad ever loads.
// Obfuscated getters as the code calls them: a() headline, d() icon, e() call to action,
// f() advertiser, g() star rating.
package com.google.android.gms.ads.formats;

public abstract class UnifiedNativeAd {

    public abstract String a();

    public abstract NativeAd.Image d();

    public abstract String e();

    public abstract String f();

    public abstract Double g();

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }
}
