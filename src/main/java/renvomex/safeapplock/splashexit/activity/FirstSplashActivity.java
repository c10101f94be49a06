/*
 * Launch screen that shows the app name while house ads are fetched. onCreate calls fetchAds, and
 * the fetching flag lets only the first call act. Offline, SplashScreen opens at once. Online, a
 * background thread downloads and parses the ad list. It then posts to the UI thread, which stores
 * any ads in PublisherInterstitial.ads and opens SplashScreen.
 */
package renvomex.safeapplock.splashexit.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import renvomex.safeapplock.R;
import renvomex.safeapplock.SplashScreen;
import renvomex.safeapplock.splashexit.parser.NetworkChangeReceiver;
import renvomex.safeapplock.splashexit.pubads.PublisherInterstitial;

import unnamed.AdData;
import unnamed.ExitDataLoader;
import unnamed.ExitUtils;

/**
 * The launcher. It fetches the house ads for PublisherInterstitial from the ad server when online,
 * then opens SplashScreen; offline it opens SplashScreen at once.
 */
public class FirstSplashActivity extends Activity {
    private NetworkChangeReceiver networkReceiver;
    /**
     * Set by the first fetchAds call and never reset, so SplashScreen is opened only once.
     */
    private boolean fetching = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView name = new TextView(this);
        name.setText(R.string.app_name);
        name.setGravity(Gravity.CENTER);
        setContentView(name);
        ExitUtils.init(this);
        fetchAds();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A fresh receiver is created on each resume and unregistered in onPause, so it listens
        // only while this screen is in front.
        networkReceiver = new NetworkChangeReceiver(this);
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(networkReceiver);
    }

    /** Runs once; the network broadcast that arrives meanwhile finds it under way. */
    public void fetchAds() {
        if (fetching) {
            return;
        }
        fetching = true;
        if (!ExitUtils.isNetworkAvailable(this)) {
            openSplash();
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<AdData> ads = new ArrayList<>();
                try {
                    // The response must be a JSON object whose "data" array holds one object per
                    // ad. Each object needs all five AdData keys, or a JSONException drops the
                    // whole batch.
                    JSONArray data = new JSONObject(ExitDataLoader.fetch(ExitUtils.houseAdsUrl)).getJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        ads.add(new AdData(data.getJSONObject(i)));
                    }
                } catch (IOException | JSONException e) {
                    // Any I/O or parse failure discards partial results, so either the full list
                    // or nothing is used.
                    ads.clear();
                }
                // The static field is written, and the next screen opened, on the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An empty result leaves any earlier PublisherInterstitial.ads in place.
                        if (!ads.isEmpty()) {
                            PublisherInterstitial.ads = ads;
                        }
                        openSplash();
                    }
                });
            }
        }).start();
    }

    private void openSplash() {
        startActivity(new Intent(this, SplashScreen.class));
        finish();
    }
}
