/*
 * Each load method starts a Request on a new thread. The Request GETs the URL, parses the body
 * into a list, saves the raw body under that request's key, and posts the result to the caller's
 * callback through a main-thread Handler. Any I/O or JSON failure makes the result null, and then
 * nothing is saved. The parse helpers turn the "data" array into one object per element, and the
 * ads parse also copies the server's links into ExitUtils. ExitUtils.init must have run first,
 * because saving goes through the preferences it opens.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the exit screen's data from the ad server off the main thread. Each fetched JSON is
 * saved under the key ExitUtils.getSavedJson reads, then parsed and handed to its callback on the
 * main thread; a failed fetch or parse hands on null.
 */
public class ExitDataLoader {

    public interface AdsCallback {
        /**
         * isFeature comes back unchanged, so one callback can tell which of two ad lists it asked
         * for.
         */
        void onAdsLoaded(ArrayList<AppAd> ads, boolean isFeature);
    }

    public interface ServerCategoryCallback {
        void onServerCategoriesLoaded(ArrayList<AppCategory> categories);
    }

    public interface FeatureCategoryCallback {
        void onFeatureCategoriesLoaded(ArrayList<CategoryApp> apps);
    }

    public interface TopCategoryCallback {
        void onTopCategoriesLoaded(ArrayList<CategoryApp> apps);
    }

    public interface NewLaunchCallback {
        void onNewLaunchesLoaded(ArrayList<LaunchApp> apps);
    }

    /**
     * Bound to the main looper, so every deliver runs on the UI thread whichever worker fetched
     * the data.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void loadAds(final AdsCallback callback, String url, final boolean isFeature) {
        new Request<ArrayList<AppAd>>(url, "exit_json") {
            @Override
            ArrayList<AppAd> parse(JSONObject json) throws JSONException {
                // optString gives an empty string for a missing key, so each link is replaced only
                // when the server names one and keeps its earlier value otherwise; this runs on
                // the worker thread.
                if (!TextUtils.isEmpty(json.optString("ac_link"))) {
                    ExitUtils.moreAppsLink = json.optString("ac_link");
                }
                if (!TextUtils.isEmpty(json.optString("privacy_link"))) {
                    ExitUtils.privacyLink = json.optString("privacy_link");
                }
                // A missing or non-array "data" throws JSONException, which makes the whole load
                // deliver null.
                return parseAds(json.getJSONArray("data"));
            }

            @Override
            void deliver(ArrayList<AppAd> result) {
                callback.onAdsLoaded(result, isFeature);
            }
        }.start();
    }

    public void loadServerCategories(final ServerCategoryCallback callback, String url) {
        new Request<ArrayList<AppCategory>>(url, "server_category_json") {
            @Override
            ArrayList<AppCategory> parse(JSONObject json) throws JSONException {
                return parseServerCategories(json.getJSONArray("data"));
            }

            @Override
            void deliver(ArrayList<AppCategory> result) {
                callback.onServerCategoriesLoaded(result);
            }
        }.start();
    }

    public void loadFeatureCategories(final FeatureCategoryCallback callback, String url) {
        new Request<ArrayList<CategoryApp>>(url, "feature_category_json") {
            @Override
            ArrayList<CategoryApp> parse(JSONObject json) throws JSONException {
                return parseFeatureCategories(json.getJSONArray("data"));
            }

            @Override
            void deliver(ArrayList<CategoryApp> result) {
                callback.onFeatureCategoriesLoaded(result);
            }
        }.start();
    }

    /**
     * Parses like the feature categories but saves under its own key, so both bodies are kept for
     * offline use side by side.
     */
    public void loadTopCategories(final TopCategoryCallback callback, String url) {
        new Request<ArrayList<CategoryApp>>(url, "top_category_json") {
            @Override
            ArrayList<CategoryApp> parse(JSONObject json) throws JSONException {
                return parseTopCategories(json.getJSONArray("data"));
            }

            @Override
            void deliver(ArrayList<CategoryApp> result) {
                callback.onTopCategoriesLoaded(result);
            }
        }.start();
    }

    public void loadNewLaunches(final NewLaunchCallback callback, String url) {
        new Request<ArrayList<LaunchApp>>(url, "top_new_launches_json") {
            @Override
            ArrayList<LaunchApp> parse(JSONObject json) throws JSONException {
                return parseNewLaunches(json.getJSONArray("data"));
            }

            @Override
            void deliver(ArrayList<LaunchApp> result) {
                callback.onNewLaunchesLoaded(result);
            }
        }.start();
    }

    /**
     * One bad element throws out of the loop, so a list is either complete or not delivered at
     * all; an empty array gives an empty list, not null.
     */
    public ArrayList<AppAd> parseAds(JSONArray data) throws JSONException {
        ArrayList<AppAd> list = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            list.add(new AppAd(data.getJSONObject(i)));
        }
        return list;
    }

    public ArrayList<AppCategory> parseServerCategories(JSONArray data) throws JSONException {
        ArrayList<AppCategory> list = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            // Only each element's name is kept; an element without a string name fails the whole
            // list.
            list.add(new AppCategory(data.getJSONObject(i).getString("name")));
        }
        return list;
    }

    public ArrayList<CategoryApp> parseFeatureCategories(JSONArray data) throws JSONException {
        ArrayList<CategoryApp> list = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            list.add(new CategoryApp(data.getJSONObject(i)));
        }
        return list;
    }

    public ArrayList<CategoryApp> parseTopCategories(JSONArray data) throws JSONException {
        // The elements have the same layout as the feature list, so that parser is reused.
        return parseFeatureCategories(data);
    }

    public ArrayList<LaunchApp> parseNewLaunches(JSONArray data) throws JSONException {
        ArrayList<LaunchApp> list = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            list.add(new LaunchApp(data.getJSONObject(i)));
        }
        return list;
    }

    /** The body of a GET on url; an answer other than 200 is an IOException. */
    public static String fetch(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException(url + " answered " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the stream, which ends the loop; with a non-empty
            // buffer it never returns 0.
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            // The body is decoded as UTF-8 whatever charset the server declares.
            return body.toString("UTF-8");
        } finally {
            // disconnect also runs on the error path, including the throw for a non-200 answer.
            connection.disconnect();
        }
    }

    /** One fetch: saved under key when it parses, delivered on the main thread. */
    private abstract class Request<T> implements Runnable {
        private final String url;
        private final String key;

        Request(String url, String key) {
            this.url = url;
            this.key = key;
        }

        abstract T parse(JSONObject json) throws JSONException;

        abstract void deliver(T result);

        void start() {
            // Each request gets a new thread, so loads run in parallel and their callbacks may
            // arrive in any order.
            new Thread(this).start();
        }

        @Override
        public void run() {
            T result = null;
            try {
                String body = fetch(url);
                result = parse(new JSONObject(body));
                // The body is saved only after parse succeeds, so a body the parser rejects never
                // replaces the last good copy.
                ExitUtils.saveJson(key, body);
            } catch (IOException | JSONException e) {
                // If parse throws after copying the links, those links stay changed even though
                // null is delivered.
                result = null;
            }
            // The result is copied to a final local so the posted Runnable can capture it.
            final T loaded = result;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    deliver(loaded);
                }
            });
        }
    }
}
