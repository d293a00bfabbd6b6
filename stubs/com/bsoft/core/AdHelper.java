// Stand-in for the ad library's initialisation helper: ad services are not rebuilt, so there is
// nothing to initialise.
package com.bsoft.core;

import android.content.Context;

public class AdHelper {

    private AdHelper() {
    }

    public static void init(Context context, String adUnitId) {
    }
}
