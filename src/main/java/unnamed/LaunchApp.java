package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/** A newly launched app from the ad server. */
public class LaunchApp extends AppAd {

    public LaunchApp(JSONObject json) throws JSONException {
        super(json);
    }
}
