// Stand-in for the ad network's SDK, which is not served: callbacks of an interstitial.
// a loaded, b clicked, c impression, d displayed, e dismissed.
package com.facebook.ads;

public interface InterstitialAdListener {
    void onError(Ad ad, AdError adError);

    void a(Ad ad);

    void b(Ad ad);

    void c(Ad ad);

    void d(Ad ad);

    void e(Ad ad);
}
