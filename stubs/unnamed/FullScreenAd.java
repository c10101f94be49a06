// Stand-in for the full-screen ad service, which is not served. It has no fill: an ad is never
// loaded, so show() is never reached by its callers.
package unnamed;

import android.content.Context;

public class FullScreenAd {
    public FullScreenAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /** Never called back: with no fill, nothing loads, opens or closes. */
    public void setAdListener(AdEventListener listener) {
    }

    public void loadAd(AdRequestData request) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
