// Stand-in for the full-screen ad library (an ad service, not used for real). It has no fill: an
// ad is never loaded, so show() is never reached by its callers.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /** Never called back: with no fill, nothing loads, opens or closes. */
    public void setAdListener(AdListener listener) {
    }

    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
