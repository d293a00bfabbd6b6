// Stand-in for the ad library's banner loader: no ad ever loads, the container stays empty.
package com.bsoft.core;

import android.app.Activity;
import android.view.ViewGroup;

public class BannerAds {

    protected BannerAds() {
    }

    public static BannerAds with(Activity activity, ViewGroup container) {
        return new BannerAds();
    }

    public BannerAds setAdUnitId(String adUnitId) {
        return this;
    }

    public void load() {
    }
}
