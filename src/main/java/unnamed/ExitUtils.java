package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;

import renvomex.safeapplock.R;

/**
 * What the exit screen shows, kept across its instances: the ad server's URLs (from the ad_server
 * setting), its links (the privacy page is the server's own until it names another), the last
 * loaded lists, and the JSON saved for offline use.
 */
public class ExitUtils {
    public static String privacyLink = "";
    public static String moreAppsLink = "";
    public static String adsUrl, serverCategoryUrl, featureCategoryUrl, topCategoryUrl, newLaunchesUrl, houseAdsUrl;
    public static ArrayList<AppAd> featuredAds = new ArrayList<>();
    public static ArrayList<AppAd> topAds = new ArrayList<>();
    public static ArrayList<AppAd> topAdsCopy = new ArrayList<>();
    public static ArrayList<AppCategory> serverCategories = new ArrayList<>();
    public static ArrayList<CategoryApp> featureCategories = new ArrayList<>();
    public static ArrayList<CategoryApp> topCategories = new ArrayList<>();
    public static ArrayList<LaunchApp> newLaunches = new ArrayList<>();
    private static final String SAVED_JSON = "exit_json";
    private static SharedPreferences savedJson;

    /** Points the URLs at the ad server of the ad_server setting and opens the saved JSON. */
    public static void init(Context context) {
        String server = context.getString(R.string.ad_server);
        adsUrl = server + "exit.json";
        serverCategoryUrl = server + "categories.json";
        featureCategoryUrl = server + "feature_categories.json";
        topCategoryUrl = server + "top_categories.json";
        newLaunchesUrl = server + "new_launches.json";
        houseAdsUrl = server + "house_ads.json";
        if (privacyLink.isEmpty()) {
            privacyLink = server + "privacy.html";
        }
        savedJson = context.getApplicationContext().getSharedPreferences(SAVED_JSON, Context.MODE_PRIVATE);
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String getSavedJson(Context context, String key) {
        return context.getSharedPreferences(SAVED_JSON, Context.MODE_PRIVATE).getString(key, "");
    }

    static void saveJson(String key, String json) {
        savedJson.edit().putString(key, json).apply();
    }
}
