// Stand-in for the ad library's native ad loader: no ad ever loads; every load() reports
// Listener.onAdFailed on the main thread, like an ad server with nothing to fill.
package com.bsoft.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;

public class NativeAdLoader {
    private Listener listener;

    private NativeAdLoader() {
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onAdFailed(AdRequest.ERROR_CODE_NO_FILL);
            }
        });
    }

    public interface Listener {
        void onAdLoaded();

        void onAdFailed(int error);
    }

    public static class Builder {

        public Builder(Context context) {
        }

        public Builder setContainer(FrameLayout container) {
            return this;
        }

        public Builder setLayout(int layoutRes) {
            return this;
        }

        public Builder setAdUnitId(String adUnitId) {
            return this;
        }

        public NativeAdLoader build() {
            return new NativeAdLoader();
        }
    }
}
