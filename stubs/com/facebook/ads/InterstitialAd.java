// Stand-in for the ad network's SDK (an ad service, not used for real). It has no fill: a load
// always reports an error, the ad is never loaded and nothing is shown.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /** Loads an ad; the stand-in has none to give. */
    public void loadAd() {
        if (listener != null) {
            listener.onError(this, new AdError());
        }
    }

    /** Whether an ad is loaded. */
    public boolean isAdLoaded() {
        return false;
    }

    /** Shows the loaded ad. */
    public boolean show() {
        return false;
    }
}
