// Stand-in for the Google Mobile Ads native ad base: only the nested Image (its drawable) is
// used, and no ad ever loads.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class NativeAd {

    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}
