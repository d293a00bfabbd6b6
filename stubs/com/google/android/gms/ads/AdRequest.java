// Stand-in for the Google Mobile Ads request: ad services are not rebuilt, a request carries
// nothing. ERROR_CODE_NO_FILL is the code every stand-in load reports.
package com.google.android.gms.ads;

public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
