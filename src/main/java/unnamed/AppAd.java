package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/** A promoted app from the ad server: name, icon URL and the link a tap opens. */
public class AppAd {
    private final String name;
    private final String icon;
    private final String link;

    public AppAd(JSONObject json) throws JSONException {
        name = json.getString("app_name");
        icon = json.getString("app_icon");
        link = json.getString("app_link");
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getLink() {
        return link;
    }
}
