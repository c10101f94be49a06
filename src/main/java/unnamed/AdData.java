/*
 * Immutable holder for one house ad, parsed from a JSON object and read through getters. All five
 * keys must be present. getString throws JSONException on a missing key, and FirstSplashActivity
 * treats that as a failed fetch.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/** A house ad from the ad server, shown by PublisherInterstitial. */
public class AdData {
    private final String bannerUrl;
    private final String iconUrl;
    private final String appName;
    private final String description;
    private final String installUrl;

    /**
     * The JSON keys banner, icon, app_name, description and install_link fill the five fields in
     * that order.
     */
    public AdData(JSONObject json) throws JSONException {
        bannerUrl = json.getString("banner");
        iconUrl = json.getString("icon");
        appName = json.getString("app_name");
        description = json.getString("description");
        installUrl = json.getString("install_link");
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getAppName() {
        return appName;
    }

    public String getDescription() {
        return description;
    }

    public String getInstallUrl() {
        return installUrl;
    }
}
