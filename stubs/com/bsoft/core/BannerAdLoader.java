// Stand-in for the ad library's banner loader under its other name (same as BannerAds): no ad ever
// loads. BannerAdLoader.with(...) is BannerAds.with(...).
package com.bsoft.core;

public class BannerAdLoader extends BannerAds {

    private BannerAdLoader() {
    }
}
