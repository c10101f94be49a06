// Stand-in for the full-screen ad service, which is not served. It has no fill: an ad is never
// loaded, so show() is never reached by its callers.
package unnamed;

import android.content.Context;

public class FullScreenAd {
    private String adUnitId;
    private AdEventListener listener;

    public FullScreenAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdEventListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequestData request) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
