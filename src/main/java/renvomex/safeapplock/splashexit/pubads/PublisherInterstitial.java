/*
 * Loads one promotional ad from the shared ads list and shows it full screen. A loader instance,
 * built with a Context and given a listener, picks an ad at random and fills the static fields:
 * name, description, install URL and two bitmaps fetched by Glide. A second instance is the
 * activity that relaunch starts through the system. It reads those static fields, and when it is
 * destroyed it reports the close through the loader's listener via the static instance. reset
 * clears all shared ad state, so after it loadAd must run again.
 */
package renvomex.safeapplock.splashexit.pubads;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import renvomex.safeapplock.R;

import unnamed.AdData;

public class PublisherInterstitial extends AppCompatActivity {

    /**
     * Holds the last loader built or relaunched, so the system-created activity can reach that
     * loader's listener.
     */
    private static PublisherInterstitial instance;
    /**
     * These fields are static so the loader and the displaying activity, which are separate
     * objects, share one ad.
     */
    private static Bitmap bannerBitmap, iconBitmap;
    public static ArrayList<AdData> ads = new ArrayList<>();
    private static String appName = "", description = "", installUrl = "";
    /**
     * adShowing blocks loadAd from relaunch until reset. adReady guards against a second
     * onAdLoaded.
     */
    private static boolean adShowing = false, adReady = false;
    private boolean infoVisible;
    private ImageView iconView, bannerView, closeView, infoView;
    private TextView policyView, appNameView, descriptionView;
    private AdListener listener;
    /**
     * Stays null in the system-created activity, which never uses it.
     */
    private Context context;
    private static CountDownTimer hideTimer;
    private boolean layoutVariant = false;

    public PublisherInterstitial() {
    }

    /**
     * Clears any ad left from an earlier loader before this one takes over the shared state.
     */
    public PublisherInterstitial(Context context) {
        this.context = context;
        instance = this;
        reset();
    }

    public Boolean isNetworkAvailable(final Context context) {
        final ConnectivityManager connectivityManager = ((ConnectivityManager)
                context.getSystemService(CONNECTIVITY_SERVICE));
        final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network gives null, which counts as offline.
        return networkInfo != null && networkInfo.isConnected();
    }

    public void relaunch() {
        if (context == null) {
            return;
        }
        // The activity below is created by the system without a listener, so it reports its close
        // to the loader that started it.
        instance = this;
        Intent intent = new Intent(context, PublisherInterstitial.class);
        context.startActivity(intent);
        // This stays true until reset runs on close, on back press, on destroy or on error.
        adShowing = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Randomly pick one of the two interstitial layouts
        int r = new Random().nextInt(100);

        if (r % 2 == 0) {
            setContentView(R.layout.publisher_interstitial1);
            layoutVariant = true;
        } else {
            setContentView(R.layout.publisher_interstitial2);
            layoutVariant = false;

            // The bounds are inclusive, giving 500000 to 1000000. A value of 734512 is shown as
            // "(734512)".
            int ttl = 500000 + new Random().nextInt(500001);
            TextView countText = findViewById(R.id.txtAdsCount);
            countText.setText("(" + ttl + ")");

            if (new Random().nextInt(100) % 2 == 0) {
                ImageView starImg = findViewById(R.id.ivAdsStar);
                starImg.setImageResource(R.drawable.ads_star_4);
            } else {
                ImageView starImg = findViewById(R.id.ivAdsStar);
                starImg.setImageResource(R.drawable.ads_star_5);
            }
        }

        iconView = findViewById(R.id.ivAdsIcon);
        bannerView = findViewById(R.id.ivAdsBanner);
        closeView = findViewById(R.id.ivAdsClose);
        infoView = findViewById(R.id.ivAdsInfo);
        policyView = findViewById(R.id.txtAdsPolicy);
        appNameView = findViewById(R.id.txtAdsAppName);
        descriptionView = findViewById(R.id.txtAdsDescription);

        if (layoutVariant) {
            // Appends a random count, so "Foo" with 37 becomes "Foo (370K)".
            appNameView.setText(appName + " (" + new Random().nextInt(100) + "0K)");
        } else {
            appNameView.setText(appName);
        }

        descriptionView.setText(description);
        bannerView.setImageBitmap(bannerBitmap);
        iconView.setImageBitmap(iconBitmap);

        // The policy text hides itself about two seconds after it opens, unless the info icon has
        // already closed it.
        hideTimer = new CountDownTimer(2000, 1000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                if (infoVisible) {
                    infoVisible = false;
                    policyView.setVisibility(View.GONE);
                }
            }
        };

        infoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (policyView.getVisibility() == View.VISIBLE) {
                    infoVisible = false;
                    policyView.setVisibility(View.GONE);
                    hideTimer.cancel();
                } else {
                    policyView.setVisibility(View.VISIBLE);
                    infoVisible = true;
                    hideTimer.start();
                }
            }
        });

        policyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://policy-info.example/")));
            }
        });

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // reset runs before finish. onDestroy then resets again and notifies the loader's
                // listener.
                reset();
                finish();
            }
        });

        findViewById(R.id.txtAdsInstall).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(installUrl)));
                } catch (ActivityNotFoundException anfe) {
                    Toast.makeText(PublisherInterstitial.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        reset();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // hideTimer is static, so this cancels the timer from the most recent onCreate.
        hideTimer.cancel();
        reset();

        // This activity's own listener is always null, so the loader's listener gets onClosed.
        if (instance != null && instance.listener != null) {
            instance.listener.onClosed();
        }
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        // Offline, or with the listener or showing checks failing, loadAd only logs and clears
        // adReady. No listener callback fires in those cases.
        if (isNetworkAvailable(context)) {
            if (listener == null) {
                adReady = false;
                Log.v("PubAdInterstitial", "First you have to set PubAdListener.");
                return;
            }
            if (adShowing) {
                adReady = false;
                Log.v("PubAdInterstitial", "Can't load while showing ad.");
                return;
            }
            if (ads != null && ads.size() > 0) {
                // Shuffling and then taking index 0 picks a random ad, and it also reorders the
                // shared list for every caller.
                Collections.shuffle(ads);

                try {
                    // A null first entry is an error, so no other list entry is tried.
                    if (ads.get(0) != null) {
                        applyAdData(ads.get(0));
                    } else {
                        reportError("No Ads Found");
                    }
                } catch (Exception e) {
                    reportError("" + e.getMessage());
                }
            } else if (ads == null) {
                reportError("No Ads Found");
            } else if (ads.size() <= 0) {
                reportError("No Ads Found");
            }
        } else {
            adReady = false;
            Log.v("PubAdInterstitial", "Check your internet connection.");
        }
    }

    private void applyAdData(AdData adItem) {
        try {
            // Both image loads finish asynchronously. The strings set below are ready first, and
            // each image callback later calls notifyIfReady again.
            loadBanner(adItem.getBannerUrl());
            loadIcon(adItem.getIconUrl());
            appName = adItem.getAppName();
            // The leading space means description is never empty after this line, so the readiness
            // check on it passes whatever text the ad has.
            description = " " + adItem.getDescription();
            installUrl = adItem.getInstallUrl();
            // This early call normally finds both bitmaps still null and leaves adReady false. The
            // later of the two image callbacks is the one that reports the ad as loaded.
            notifyIfReady();
        } catch (Exception e) {
            reportError("" + e.getMessage());
        }
    }

    private void notifyIfReady() {

        // Once adReady is set, later calls do nothing, so onAdLoaded fires at most once per load.
        if (!adReady) {
            Log.e("error", this + " " + appName + " " + description + " " + installUrl + " " + bannerBitmap + " " + iconBitmap);

            // All five pieces are needed: three non-empty strings and both bitmaps.
            if (!appName.equalsIgnoreCase("") && !description.equalsIgnoreCase("") && !installUrl.equalsIgnoreCase("") && bannerBitmap != null && iconBitmap != null) {
                adReady = true;
                if (listener != null)
                    listener.onAdLoaded();
            } else {
                adReady = false;
            }
        }
    }

    private void loadBanner(String image) {
        if (context == null) {
            return;
        }
        // Glide ties the request to this Context's lifecycle and delivers the decoded bitmap to
        // the callback below.
        Glide.with(context).load(image)
                .asBitmap()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                        bannerBitmap = bitmap;
                        notifyIfReady();
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        // Each failed image calls reportError on its own, so onError can arrive
                        // twice for one load.
                        reportError("Can't load ad try again");
                    }
                });
    }

    private void loadIcon(String iconStr) {
        if (context == null) {
            return;
        }
        Glide.with(context).load(iconStr)
                .asBitmap()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                        iconBitmap = bitmap;
                        notifyIfReady();
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        reportError("Can't load ad1 try again");
                    }
                });
    }

    private void reportError(String msg) {
        // The shared state is cleared before onError runs, so a listener that checks isAdReady
        // there sees false.
        reset();
        if (listener != null) {
            listener.onError(msg);
        }
    }

    public boolean isAdReady() {
        // This reads the static flag, so every instance gives the same answer.
        return adReady;
    }

    private static void reset() {
        appName = "";
        description = "";
        installUrl = "";
        bannerBitmap = null;
        iconBitmap = null;
        adShowing = false;
        adReady = false;
    }

    /**
     * Every callback here is optional, and the default onClosed clears the shared ad state.
     */
    public static class AdListener {
        public void onAdLoaded() {

        }

        public void onError(String msg) {

        }

        public void onClosed() {
            reset();
        }
    }
}
