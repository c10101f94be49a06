/*
 * Runs the exit screen, its category screen and the house interstitial under Robolectric against a
 * local HTTP ad server serving stub files. ExitUtils keeps its lists in static fields, so each
 * test starts a new server and empties those lists. await polls a condition while draining the
 * main looper, so results posted by loader threads get delivered. Most tests open the exit screen
 * through exitScreen, which fires the connectivity broadcast and waits until the lists are filled.
 */
package renvomex.safeapplock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import adserver.AdServer;
import renvomex.safeapplock.splashexit.activity.FinalExitActivity;
import renvomex.safeapplock.splashexit.activity.FirstSplashActivity;
import renvomex.safeapplock.splashexit.pubads.PublisherInterstitial;

import unnamed.CategoryActivity;
import unnamed.CategoryApp;
import unnamed.ExitDataLoader;
import unnamed.ExitUtils;

/** The exit screen, the house interstitial and the network broadcast. */
@RunWith(RobolectricTestRunner.class)
public class ExitTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;

    @Before
    public void startAdServer() throws Exception {
        // The server listens on the port parsed from ad_server, so the app's own URLs reach it
        // unchanged.
        server = AdServer.start(Uri.parse(app.getString(R.string.ad_server)).getPort(), new File("stubs/adserver/data"));
        // Static lists survive from one test to the next; clearing them keeps an earlier test's
        // data from satisfying a later wait.
        ExitUtils.featuredAds = new ArrayList<>();
        ExitUtils.topAds = new ArrayList<>();
        ExitUtils.featureCategories = new ArrayList<>();
        ExitUtils.topCategories = new ArrayList<>();
    }

    @After
    public void stopAdServer() {
        server.stop(0);
    }

    static void await(Callable<Boolean> done) throws Exception {
        // Up to 250 tries, 20 ms apart, about 5 seconds in all before failing.
        for (int i = 0; i < 250; i++) {
            if (done.call()) {
                return;
            }
            Thread.sleep(20);
            // Idling the main looper runs whatever the loader threads posted, such as
            // ExitDataLoader's deliveries.
            shadowOf(Looper.getMainLooper()).idle();
        }
        fail("timed out");
    }

    private static String names(ViewGroup list, int id) {
        String names = "";
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each row's text gets a trailing ';', so rows A and B give "A;B;".
            names += ((TextView) list.getChildAt(i).findViewById(id)).getText() + ";";
        }
        return names;
    }

    /** Opens the exit screen and lets the network broadcast load it. */
    private FinalExitActivity exitScreen(int categories) throws Exception {
        final FinalExitActivity exit = Robolectric.buildActivity(FinalExitActivity.class).setup().get();
        // Fires the connectivity broadcast the screen listens for, which makes it load.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        final RecyclerView featured = exit.findViewById(R.id.ad_inter_recycle_view);
        final RecyclerView category = exit.findViewById(R.id.category_recycle_view);
        // The screen counts as ready once four featured rows are laid out and the category adapter
        // holds the expected count.
        await(() -> featured.getChildCount() == 4 && category.getAdapter() != null
                && category.getAdapter().getItemCount() == categories);
        return exit;
    }

    @Test
    public void showsServedAppsAndCategoriesThenTheSavedOnesOffline() throws Exception {
        FinalExitActivity exit = exitScreen(3);
        assertEquals("Photo Vault;Call Blocker;Notes Lock;File Guard;",
                names(exit.findViewById(R.id.ad_inter_recycle_view), R.id.adName));
        // The second list shows the same four apps in reverse order.
        assertEquals("File Guard;Notes Lock;Call Blocker;Photo Vault;",
                names(exit.findViewById(R.id.ad_inter_recycle_view1), R.id.adName));
        // Each successful fetch has saved its raw body under its key.
        assertTrue(ExitUtils.getSavedJson(app, "exit_json").contains("Photo Vault"));
        assertTrue(ExitUtils.getSavedJson(app, "server_category_json").contains("Security"));
        assertTrue(ExitUtils.privacyLink.endsWith("/privacy.html"));

        // With no active network, the second exit screen has to fall back on the saved JSON; the
        // two lists are emptied so it cannot reuse what is already in memory.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        ExitUtils.featuredAds = new ArrayList<>();
        ExitUtils.serverCategories = new ArrayList<>();
        exit = exitScreen(3);
        // The names match the online run, so the saved exit_json is what filled the list.
        assertEquals("Photo Vault;Call Blocker;Notes Lock;File Guard;",
                names(exit.findViewById(R.id.ad_inter_recycle_view), R.id.adName));
    }

    @Test
    public void categoryTapOpensItsAppsAndTheBroadcastReloadsThem() throws Exception {
        FinalExitActivity exit = exitScreen(3);
        ((ViewGroup) exit.findViewById(R.id.ntb_horizontal)).getChildAt(1).performClick();
        // Navigation tab 1 shows the rl_ad4 panel and hides rl_ad1.
        assertEquals(View.VISIBLE, exit.findViewById(R.id.rl_ad4).getVisibility());
        assertEquals(View.GONE, exit.findViewById(R.id.rl_ad1).getVisibility());
        final RecyclerView categories = exit.findViewById(R.id.category_recycle_view);
        // Rows are laid out asynchronously, so the test waits for all three before tapping the
        // first.
        await(() -> categories.getChildCount() == 3);
        categories.getChildAt(0).performClick();
        Intent open = shadowOf(exit).getNextStartedActivity();
        assertEquals(CategoryActivity.class.getName(), open.getComponent().getClassName());
        // The first category's name travels as the "category" extra.
        assertEquals("Security", open.getStringExtra("category"));

        CategoryActivity category = Robolectric.buildActivity(CategoryActivity.class, open).setup().get();
        final RecyclerView apps = category.findViewById(R.id.categoryApps);
        await(() -> apps.getChildCount() == 2);
        assertEquals("Call Blocker;File Guard;", names(apps, R.id.adName));
        // Emptying the static lists and firing the broadcast again checks that the category screen
        // reloads them: the wait passes only once topCategories is refilled to two entries and the
        // adapter shows two.
        ExitUtils.featureCategories = new ArrayList<CategoryApp>();
        ExitUtils.topCategories = new ArrayList<CategoryApp>();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await(() -> ExitUtils.topCategories.size() == 2 && apps.getAdapter().getItemCount() == 2);
    }

    @Test
    public void navigationTabsSwitchPanelsAndTheStripMovesThePager() throws Exception {
        FinalExitActivity exit = exitScreen(3);
        ViewGroup bar = exit.findViewById(R.id.ntb_horizontal);
        // Navigation tab 2 shows rl_ad3; the strip inside it then moves the pager to page 1.
        bar.getChildAt(2).performClick();
        assertEquals(View.VISIBLE, exit.findViewById(R.id.rl_ad3).getVisibility());
        ((ViewGroup) exit.findViewById(R.id.tl_3)).getChildAt(1).performClick();
        assertEquals(1, ((ViewPager) exit.findViewById(R.id.container)).getCurrentItem());
        // Tab 3 shows rl_ad2 and hides rl_ad3.
        bar.getChildAt(3).performClick();
        assertEquals(View.VISIBLE, exit.findViewById(R.id.rl_ad2).getVisibility());
        assertEquals(View.GONE, exit.findViewById(R.id.rl_ad3).getVisibility());
        exit.findViewById(R.id.ll_privacypolicy).performClick();
        // The privacy row opens the current privacyLink as the intent's data.
        assertEquals(Uri.parse(ExitUtils.privacyLink), shadowOf(exit).getNextStartedActivity().getData());
    }

    @Test
    public void backShowsTheExitPanelAndTheRateDialogFinishesWithOk() throws Exception {
        ActivityController<FinalExitActivity> controller = Robolectric.buildActivity(FinalExitActivity.class).setup();
        FinalExitActivity exit = controller.get();
        View panel = exit.findViewById(R.id.exit_dialog);
        // Back first shows the in-screen exit panel, and No hides it again without leaving.
        exit.onBackPressed();
        assertEquals(View.VISIBLE, panel.getVisibility());
        exit.findViewById(R.id.btnNo).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        exit.onBackPressed();
        exit.findViewById(R.id.btnYes).performClick();
        android.app.Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        rate.findViewById(R.id.img3).performClick();
        // Advances the main looper clock by 600 ms, so anything the tap posted with a delay up to
        // then has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals("It's ok!", ((TextView) rate.findViewById(R.id.txt3)).getText().toString());
        assertEquals(View.VISIBLE, rate.findViewById(R.id.iv_done).getVisibility());
        rate.findViewById(R.id.iv_finaldone).performClick();
        // The final done button ends the screen with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(exit).getResultCode());
        assertTrue(exit.isFinishing());
    }

    @Test
    public void houseAdFetchedAtLaunchIsShownOnLeavingHome() throws Exception {
        FirstSplashActivity first = Robolectric.buildActivity(FirstSplashActivity.class).setup().get();
        // Waits for the first splash to finish, by which time exactly one house ad has been loaded
        // from the stub data.
        await(() -> first.isFinishing());
        assertEquals(1, PublisherInterstitial.ads.size());
        assertEquals(SplashScreen.class.getName(), PinTest.next(first));

        HomeServiceTest.addApp(Intent.CATEGORY_HOME, "com.example.launcher", "Launcher");
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        home.onBackPressed();
        // Back on Home goes to the exit screen first; the interstitial's start is awaited
        // separately.
        assertEquals(FinalExitActivity.class.getName(), PinTest.next(home));
        final Intent[] shown = new Intent[1];
        // A one-element array lets the lambda store the intent it found, because captured locals
        // must be effectively final.
        await(() -> (shown[0] = shadowOf(home).getNextStartedActivity()) != null);
        assertEquals(PublisherInterstitial.class.getName(), shown[0].getComponent().getClassName());
        PublisherInterstitial screen = Robolectric.buildActivity(PublisherInterstitial.class, shown[0]).setup().get();
        assertTrue(((TextView) screen.findViewById(R.id.txtAdsAppName)).getText().toString().startsWith("Photo Vault"));
        screen.findViewById(R.id.txtAdsInstall).performClick();
        assertTrue(shadowOf(screen).getNextStartedActivity().getData().toString().endsWith("/more.html#photovault"));
        screen.findViewById(R.id.ivAdsClose).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void closingTheShownAdTellsItsLoader() {
        final boolean[] closed = new boolean[1];
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PublisherInterstitial loader = new PublisherInterstitial(host);
        loader.setListener(new PublisherInterstitial.AdListener() {
            @Override
            public void onClosed() {
                closed[0] = true;
            }
        });
        loader.relaunch();
        ActivityController<PublisherInterstitial> shown =
                Robolectric.buildActivity(PublisherInterstitial.class, shadowOf(host).getNextStartedActivity()).setup();
        shown.get().findViewById(R.id.ivAdsClose).performClick();
        // The shown screen goes through pause, stop and destroy before the check, so the listener
        // has had every lifecycle step in which to hear of the close.
        shown.pause().stop().destroy();
        assertTrue(closed[0]);
    }

    @Test
    public void noHouseAdsIsReported() {
        final String[] error = new String[1];
        PublisherInterstitial interstitial = new PublisherInterstitial(Robolectric.buildActivity(Activity.class).setup().get());
        interstitial.setListener(new PublisherInterstitial.AdListener() {
            @Override
            public void onError(String msg) {
                error[0] = msg;
            }
        });
        // An empty static ad list must make loadAd report "No Ads Found" and leave no ad ready.
        PublisherInterstitial.ads = new ArrayList<>();
        interstitial.loadAd();
        assertEquals("No Ads Found", error[0]);
        assertFalse(interstitial.isAdReady());
    }

    @Test
    public void failedFetchHandsOnNullAndSavesNothing() throws Exception {
        // init sets the URLs and opens the preferences the loader saves into.
        ExitUtils.init(app);
        final ArrayList<Object> results = new ArrayList<>();
        new ExitDataLoader().loadAds((ads, isFeature) -> results.add(String.valueOf(ads)),
                app.getString(R.string.ad_server) + "missing.json", true);
        await(() -> results.size() == 1);
        assertEquals("null", results.get(0));
        // No body was saved, so the lookup falls back to its empty default.
        assertEquals("", ExitUtils.getSavedJson(app, "exit_json"));
    }
}
