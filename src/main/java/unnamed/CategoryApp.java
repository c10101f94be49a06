package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/** A promoted app listed under a category of the ad server. */
public class CategoryApp extends AppAd {
    private final String category;

    public CategoryApp(JSONObject json) throws JSONException {
        super(json);
        category = json.getString("category");
    }

    public String getCategory() {
        return category;
    }
}
