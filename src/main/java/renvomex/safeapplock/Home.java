/*
 * Shows the device's launchable apps with each one's saved lock state, and arranges ads and setup
 * prompts around that list. onCreate prepares the Google and publisher interstitials, then runs
 * LoadAppsTask. Its onPreExecute starts MyService, may open usage-access settings and shows a
 * progress dialog. doInBackground fills appList through loadAppList, and onPostExecute binds
 * appList to the ListView with an AppAdapter. On some manufacturers' devices a one-time dialog
 * offers to open the vendor's autostart screen. Back opens FinalExitActivity for result, and Home
 * finishes only when that screen returns RESULT_OK.
 */
package renvomex.safeapplock;

import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import renvomex.safeapplock.receiver.MyService;
import renvomex.safeapplock.splashexit.activity.FinalExitActivity;
import renvomex.safeapplock.splashexit.pubads.PublisherInterstitial;

import unnamed.AppAdapter;
import unnamed.AppInfo;
import unnamed.AppPreferences;

public class Home extends AppCompatActivity {
    public static boolean firstLaunch = true;
    public static boolean adsEnabled = true;
    private PublisherInterstitial publisherInterstitial;
    private InterstitialAd interstitialAd;
    private AppAdapter appAdapter;
    /**
     * Written by loadAppList on the AsyncTask worker thread and read in showAppList on the main
     * thread; AsyncTask delivers onPostExecute after doInBackground returns, so the list is
     * complete when the adapter is built.
     */
    private ArrayList<AppInfo> appList;
    private ListView appListView;
    private PackageManager packageManager;
    private String ownPackageName;
    private AppPreferences prefs;
    private TextView permissionText;
    private Animation zoomInAnimation, zoomOutAnimation;
    private Toast exitToast;
    private boolean autoStartPrompted = false;
    /**
     * Google Mobile Ads interstitial, created once in onCreate and reloaded by its listener after
     * every close, so showAd can find a fresh ad later.
     */
    private com.google.android.gms.ads.InterstitialAd adManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.homelayout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Must come before loadAd, which calls loadAd on this field directly and would throw if it
        // were still null.
        adManager = createAdManager();
        loadAd();
        initPublisherInterstitial();
        prefs = new AppPreferences(Home.this);
        packageManager = getPackageManager();
        ownPackageName = getPackageName();
        homeLayout = findViewById(R.id.home_main);
        appListView = findViewById(R.id.applist);

        exitToast = Toast.makeText(Home.this, "press again for exit", Toast.LENGTH_SHORT);
        // Runs only after prefs, packageManager and ownPackageName are assigned, because
        // loadAppList reads all three on the worker thread.
        new LoadAppsTask().execute(new Void[0]);


        // The prompt stays pending only while "isPermission" is false; the dialog's OK handler
        // sets it in a finally block, so one tap ends it for good. The manufacturer test is
        // case-insensitive against six values.
        if (!prefs.getBoolean("isPermission", false)) {
            String manufacturer = Build.MANUFACTURER;
            if (manufacturer.equalsIgnoreCase("xiaomi") || manufacturer.equalsIgnoreCase("Letv") || manufacturer
                    .equalsIgnoreCase("oppo") || Build.MANUFACTURER.equalsIgnoreCase("vivo")|| manufacturer
                    .equalsIgnoreCase("huawei") || manufacturer.equalsIgnoreCase("Honor")) {
                showPermissionDialog(Home.this);
            }
        }

        // When the launching intent carries isFb=true, a Facebook interstitial is requested 3000
        // ms later on a main-thread Handler; it is shown as soon as it loads, and nothing is shown
        // if the load fails.
        boolean isFb = getIntent().getBooleanExtra("isFb", false);
        if (isFb) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    showFacebookInterstitial();
                }
            }, 3000);
        }


    }

    /**
     * Full-screen translucent dialog with cancelable=false, so back and outside taps do nothing
     * and only the OK text view closes it.
     */
    private void showPermissionDialog(final Context context) {
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dailog_permission);
        dialog.setCancelable(false);

        zoomInAnimation = AnimationUtils.loadAnimation(Home.this, R.anim.zoomin);
        zoomOutAnimation = AnimationUtils.loadAnimation(Home.this, R.anim.zoomout);

        permissionText = dialog.findViewById(R.id.textView);
        // The zoom-in plays first and its end listener starts the zoom-out; the zoom-out listener
        // does nothing, so the text pulses exactly once. Registering the listener after
        // startAnimation still works because the animation begins on a later frame.
        permissionText.startAnimation(zoomInAnimation);

        zoomInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                permissionText.startAnimation(zoomOutAnimation);
            }
        });

        zoomOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });

        TextView txtDescription2 = dialog.findViewById(R.id.txtDescription2);
        // Fills the placeholder in the description2 string resource with the app's name.
        txtDescription2.setText(String.format(getString(R.string.description2), getString(R.string.app_name)));
        TextView txtOk = dialog.findViewById(R.id.txtOk);
        txtOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // These branches test Build.BRAND for the first three cases and Build.MANUFACTURER
                // for the rest, while the gate in onCreate used only MANUFACTURER. A device that
                // passed the gate but matches no branch opens nothing; the finally block still
                // dismisses the dialog and sets the flag.
                try {
                    if (Build.BRAND.equalsIgnoreCase("xiaomi")) {

                        Intent intent = new Intent();
                        intent.setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"));
                        startActivity(intent);
                    } else if (Build.BRAND.equalsIgnoreCase("Letv")) {
                        Intent intent = new Intent();
                        intent.setComponent(new ComponentName("com.letv.android.letvsafe", "com.letv.android.letvsafe" +
                                ".AutobootManageActivity"));
                        startActivity(intent);
                    } else if (Build.BRAND.equalsIgnoreCase("Honor")) {

                        Intent intent = new Intent();
                        intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei" +
                                ".systemmanager.optimize.process.ProtectActivity"));
                        startActivity(intent);
                    } else if (Build.MANUFACTURER.equalsIgnoreCase("oppo")) {
                        // Three known component names are tried in turn. A failure such as
                        // ActivityNotFoundException, thrown when that component is not installed,
                        // falls through to the next. A failure of the third is swallowed.
                        try {
                            Intent intent = new Intent();
                            intent.setClassName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup" +
                                    ".StartupAppListActivity");
                            startActivity(intent);
                        } catch (Exception e) {
                            try {
                                Intent intent = new Intent();
                                intent.setClassName("com.oppo.safe", "com.oppo.safe.permission.startup.StartupAppListActivity");
                                startActivity(intent);
                            } catch (Exception ex) {
                                try {
                                    Intent intent = new Intent();
                                    intent.setClassName("com.coloros.safecenter", "com.coloros.safecenter.startupapp.StartupAppListActivity");
                                    startActivity(intent);
                                } catch (Exception exx) {

                                }
                            }
                        }
                    } else if (Build.MANUFACTURER.contains("vivo")) {
                        try {
                            Intent intent = new Intent();
                            intent.setComponent(new ComponentName("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity"));
                            Home.this.startActivity(intent);
                        } catch (Exception e) {
                            try {
                                Intent intent = new Intent();
                                intent.setComponent(new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"));
                                Home.this.startActivity(intent);
                            } catch (Exception ex) {

                                try {
                                    Intent intent = new Intent();
                                    intent.setClassName("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.BgStartUpManager");
                                    Home.this.startActivity(intent);
                                } catch (Exception exx) {
                                    ex.printStackTrace();
                                }


                            }
                        }
                    }
                } catch (ActivityNotFoundException e) {
                    Log.e(" ", "Failed to launch AutoStart Screen ", e);
                } catch (Exception e) {
                    Log.e(" ", "Failed to launch AutoStart Screen ", e);
                } finally {
                    dialog.dismiss();
                    prefs.putBoolean("isPermission", true);
                }
            }
        });
        dialog.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.setting:
                Intent i = new Intent(Home.this, Settings.class);
                startActivity(i);
                // Shows the Google interstitial only if one has already finished loading;
                // otherwise the Settings screen opens with no ad.
                showAd();
                break;
            default:
                break;

        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so Home stays open under the exit screen. Request
        // code 1020 ties the result back to onActivityResult.
        Intent intent = new Intent(this, FinalExitActivity.class);
        startActivityForResult(intent, 1020);
        // Only starts a publisher ad load when none is ready; it does not show anything itself.
        showPublisherInterstitial();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both checks must pass: for example, RESULT_CANCELED with request 1020 leaves Home open.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1020) {
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();


    }

    /**
     * Builds the list shown to the user. It removes the default home app and this app,
     * deduplicates by package, reads each app's lock flag from prefs and sorts by label.
     */
    private ArrayList<AppInfo> loadAppList() {
        appList = new ArrayList<AppInfo>();
        Map<String, AppInfo> appsMap = new HashMap<>();
        AppInfo appInfo;

        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        // Resolves the current default home activity so the launcher itself can be left out of the
        // list.
        ResolveInfo resolveInfo = packageManager.resolveActivity(intent,
                PackageManager.MATCH_DEFAULT_ONLY | PackageManager.GET_RESOLVED_FILTER);
        String launcherPackageName = resolveInfo.activityInfo.packageName;


        Intent launchIntent = new Intent(Intent.ACTION_MAIN, null);
        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Returns every activity that appears in the launcher, so an app with several launcher
        // icons yields several entries here.
        List<ResolveInfo> appsList = packageManager.queryIntentActivities(launchIntent,
                0);

        for (ResolveInfo info : appsList) {
            String packageName = info.activityInfo.packageName;
            if (!packageName.equalsIgnoreCase(launcherPackageName)) {
                appInfo = new AppInfo();
                appInfo.setName(info.activityInfo.applicationInfo.loadLabel(packageManager).toString());
                appInfo.setIcon(info.activityInfo.applicationInfo.loadIcon(packageManager));
                String pkgName = info.activityInfo.applicationInfo.packageName;
                appInfo.setPackageName(pkgName);
                // The lock state is a boolean pref keyed by the package name and defaults to
                // false, meaning unlocked, for apps never toggled.
                appInfo.setLocked(prefs.getBoolean(pkgName, false));
                // Keying by package collapses duplicates: two launcher activities of the same
                // package produce one entry, and the later entry replaces the earlier one.
                appsMap.put(pkgName, appInfo);
            }
        }


        // HashMap iteration order is unspecified, which is why the list is sorted after this loop.
        // This app's own package is dropped here rather than in the first loop.
        Iterator it = appsMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, AppInfo> entry = (Map.Entry) it.next();
            if (!entry.getValue().getPackageName().equals(ownPackageName)) {
                appList.add(entry.getValue());
            }
        }

        // Case-insensitive label order; for example, "camera" comes before "Clock" because 'a' <
        // 'l'.
        Collections.sort(appList, new AppNameComparator());
        return appList;
    }

    @Override
    protected void onPause() {
        super.onPause();

    }


    private LinearLayout homeLayout;

    /**
     * Creates a new Facebook interstitial on every call and shows it from onAdLoaded. onError is
     * empty, so a failed load shows nothing and is not retried.
     */
    private void showFacebookInterstitial() {
        interstitialAd = new InterstitialAd(this, getResources().getString(R.string.fb_interstitial));
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
                interstitialAd.show();
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

            }
        });
        interstitialAd.loadAd();
    }

    /**
     * Raw Comparator that casts both arguments to AppInfo, so it is only used on lists of AppInfo;
     * any other element would throw ClassCastException.
     */
    class AppNameComparator implements Comparator {

        @Override
        public int compare(Object obj1, Object obj2) {
            return compareByName((AppInfo) obj1, (AppInfo) obj2);
        }

        public int compareByName(AppInfo appInfo1, AppInfo appInfo2) {
            return appInfo1.getName().compareToIgnoreCase(appInfo2.getName());
        }
    }

    /**
     * Raw AsyncTask. execute(new Void[0]) hands that Void[] through as the params array itself, so
     * the cast in doInBackground succeeds.
     */
    class LoadAppsTask extends AsyncTask {
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(Home.this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Loading...");
            // The service is started on every run of the task, before the permission check and the
            // load.
            startService(new Intent(Home.this, MyService.class));
            AppOpsManager appOps = (AppOpsManager) getSystemService(APP_OPS_SERVICE);
            // If usage-stats access is not MODE_ALLOWED, the system usage-access settings screen
            // opens on top of Home, while the progress dialog and the app load still go ahead.
            if (appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), getPackageName())
                    != AppOpsManager.MODE_ALLOWED) {
                startActivity(new Intent(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS));
            }
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return loadAppsInBackground((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object obj) {
            // loadAppsInBackground always returns null, so the value cast to Void here is null;
            // the list travels through the appList field, not the result.
            showAppList((Void) obj);

        }

        protected Void loadAppsInBackground(Void... params) {
            appList = loadAppList();
            return null;
        }

        protected void showAppList(Void result) {
            super.onPostExecute(result);
            // Built on the main thread after appList is complete; the progress dialog closes only
            // once the adapter is attached.
            appAdapter = new AppAdapter(Home.this, R.layout.adapterlayoutversion, appList);
            appListView.setAdapter(appAdapter);
            progressDialog.dismiss();
        }
    }

    private com.google.android.gms.ads.InterstitialAd createAdManager() {
        com.google.android.gms.ads.InterstitialAd adManager = new com.google.android.gms.ads.InterstitialAd(this);
        adManager.setAdUnitId(getString(R.string.interstitial_full_screen));
        adManager.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClosed() {
                // Reloading on close keeps one ad ready for the next showAd call.
                loadAd();
            }
        });
        return adManager;
    }

    private void loadAd() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adManager.loadAd(adRequest);
    }

    private void showAd() {
        // Silently does nothing when no ad has loaded yet, so callers never wait for an ad.
        if (adManager != null && adManager.isLoaded()) {
            adManager.show();
        }
    }

    /**
     * The listener calls relaunch on the PublisherInterstitial once a load finishes, so the
     * displaying step follows from the load started in showPublisherInterstitial.
     */
    private void initPublisherInterstitial() {
        publisherInterstitial = new PublisherInterstitial(this);
        publisherInterstitial.setListener(new PublisherInterstitial.AdListener() {
            @Override
            public void onError(String errMsg) {
                super.onError(errMsg);
                Log.e("error", " " + errMsg);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.e("adload finish", " ");
                publisherInterstitial.relaunch();
            }

            @Override
            public void onClosed() {
                super.onClosed();

            }

        });
    }

    private void showPublisherInterstitial() {
        if (publisherInterstitial != null) {
            // A new load starts only when isAdReady is false, so repeated back presses do not
            // stack requests while an ad is ready.
            if (!publisherInterstitial.isAdReady()) {
                Log.e("adload start", " ");
                publisherInterstitial.loadAd();
            }
        }
    }

}
