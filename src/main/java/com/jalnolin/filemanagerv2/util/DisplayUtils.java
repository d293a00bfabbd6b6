package com.jalnolin.filemanagerv2.util;

import android.content.Context;

public class DisplayUtils {

    /**
     * Density-independent pixels to pixels, rounded; e.g. 28 dp at density 3 gives 84 px.
     */
    public static int dpToPx(Context context, int dp) {
        // Math.round rather than truncation, so 1 dp at density 1.5 gives 2 px, not 1.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
