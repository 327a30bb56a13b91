// Stand-in for the Audience Network ad SDK, which no registry serves: an interstitial that loads at
// once, reports onAdLoaded on the main thread and shows nothing.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
    private boolean loaded;
    private boolean destroyed;

    public InterstitialAd(Context context, String placementId) {
    }

    public LoadConfigBuilder buildLoadAdConfig() {
        return new LoadConfigBuilder();
    }

    public void loadAd(final LoadConfig config) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed) {
                    loaded = true;
                    config.listener.onAdLoaded(InterstitialAd.this);
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    /**
     * Only reports whether the ad is loaded. The SDK calls onInterstitialDisplayed and
     * onInterstitialDismissed around a shown ad; this stub never calls them or onError.
     */
    public boolean show() {
        return loaded;
    }

    public void destroy() {
        destroyed = true;
        loaded = false;
    }

    public static class LoadConfig {
        InterstitialAdListener listener;
    }

    public static class LoadConfigBuilder {
        private final LoadConfig config = new LoadConfig();

        public LoadConfigBuilder withAdListener(InterstitialAdListener listener) {
            config.listener = listener;
            return this;
        }

        /**
         * The flag is ignored.
         */
        public LoadConfigBuilder withCacheFlags(CacheFlag flags) {
            return this;
        }

        public LoadConfig build() {
            return config;
        }
    }
}
