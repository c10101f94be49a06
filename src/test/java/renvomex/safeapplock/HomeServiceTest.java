/*
 * Drives the Home activity and MyService under Robolectric, installing fake launcher entries
 * before each test and reading results back through AppPreferences. Home's list is filled after
 * setup, so appList polls the main looper until an adapter appears before any row is read. Service
 * checks fake a foreground switch by adding a usage event and advancing the looper clock, then
 * take whatever activity the application started. Each read of a started activity consumes it, so
 * reads must follow the order in which screens open.
 */
package renvomex.safeapplock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.Process;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowUsageStatsManager;

import renvomex.safeapplock.receiver.MyService;
import renvomex.safeapplock.screens.LoginScreenPattern;
import renvomex.safeapplock.screens.LoginScreenPin;
import renvomex.safeapplock.splashexit.activity.FinalExitActivity;

import unnamed.AppPreferences;

/** Home's app list, its lock toggles and usage access; MyService locking a foreground app. */
@RunWith(RobolectricTestRunner.class)
public class HomeServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Seeds and checks the app's settings, keyed by package names and by names such as "lock_type"
     * and "lock_enable".
     */
    private final AppPreferences preferences = new AppPreferences(app);

    /**
     * Registers a fake activity answering an ACTION_MAIN query with this category; label becomes
     * the app label. Calling it twice for one package, as for the launcher, makes that package
     * answer both the home and the launcher query.
     */
    static void addApp(String category, String packageName, String label) {
        Application app = RuntimeEnvironment.getApplication();
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = packageName;
        info.activityInfo.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(category), info);
    }

    /**
     * Installs a home app that is also launchable, two plain apps and this app itself; the list
     * check expects only the two plain apps, so the home app and the app's own package are left
     * out.
     */
    @Before
    public void installApps() {
        addApp(Intent.CATEGORY_HOME, "com.example.launcher", "Launcher");
        addApp(Intent.CATEGORY_LAUNCHER, "com.example.launcher", "Launcher");
        addApp(Intent.CATEGORY_LAUNCHER, "com.example.mail", "mail");
        addApp(Intent.CATEGORY_LAUNCHER, "com.example.camera", "Camera");
        addApp(Intent.CATEGORY_LAUNCHER, app.getPackageName(), "Safe App Lock");
    }

    /**
     * Idles the main looper up to 250 times, 20 ms apart (about 5 s), until an adapter is set; if
     * none appears, callers fail on the null adapter.
     */
    private ListView appList(Activity home) throws InterruptedException {
        ListView list = home.findViewById(R.id.applist);
        for (int i = 0; i < 250 && list.getAdapter() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        list.layout(0, 0, 720, 1280);
        return list;
    }

    @Test
    public void listsLaunchableAppsAndStoresTheirLocks() throws Exception {
        preferences.putBoolean("com.example.mail", true);
        ListView list = appList(Robolectric.buildActivity(Home.class).setup().get());
        // Four launcher entries exist but only camera and mail are listed, sorted by label:
        // Camera, then mail.
        assertEquals(2, list.getAdapter().getCount());
        android.view.View camera = list.getAdapter().getView(0, null, list);
        android.view.View mail = list.getAdapter().getView(1, null, list);
        assertEquals("Camera", ((TextView) camera.findViewById(R.id.appName)).getText().toString());
        assertEquals("mail", ((TextView) mail.findViewById(R.id.appName)).getText().toString());
        assertFalse(((ToggleButton) camera.findViewById(R.id.appLock)).isChecked());
        assertTrue(((ToggleButton) mail.findViewById(R.id.appLock)).isChecked());

        // Each click flips its toggle and stores the new state under that package: camera becomes
        // true, mail false.
        camera.findViewById(R.id.appLock).performClick();
        mail.findViewById(R.id.appLock).performClick();
        assertTrue(preferences.getBoolean("com.example.camera", false));
        assertFalse(preferences.getBoolean("com.example.mail", true));
        // A second package with the same label "mail" still gets its own row, giving three; row 0
        // is Camera, now shown locked.
        addApp(Intent.CATEGORY_LAUNCHER, "com.example.mail.lite", "mail");
        ListView again = appList(Robolectric.buildActivity(Home.class).setup().get());
        assertEquals(3, again.getAdapter().getCount());
        assertTrue(((ToggleButton) again.getAdapter().getView(0, null, again).findViewById(R.id.appLock)).isChecked());
    }

    /**
     * Sets the usage-stats app-op for this app's uid, then returns the first activity a new Home
     * started, or null if it started none.
     */
    private Intent homeOpensWithUsageAccess(int mode) {
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), app.getPackageName(), mode);
        return shadowOf(Robolectric.buildActivity(Home.class).setup().get()).getNextStartedActivity();
    }

    @Test
    public void asksForUsageAccessUntilAllowed() {
        // At the default mode Home opens the usage access settings screen; once allowed it opens
        // nothing.
        assertEquals(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS,
                homeOpensWithUsageAccess(AppOpsManager.MODE_DEFAULT).getAction());
        assertNull(homeOpensWithUsageAccess(AppOpsManager.MODE_ALLOWED));
    }

    @Test
    public void menuOpensSettingsAndBackOpensTheExitScreen() throws Exception {
        ActivityController<Home> controller = Robolectric.buildActivity(Home.class).setup();
        Home home = controller.get();
        appList(home);
        // PinTest.next consumes the Settings intent, so the intent read after the back press is
        // the exit screen's.
        home.onOptionsItemSelected(new RoboMenuItem(R.id.setting));
        assertEquals(Settings.class.getName(), PinTest.next(home));
        home.onBackPressed();
        Intent exit = shadowOf(home).getNextStartedActivity();
        assertEquals(FinalExitActivity.class.getName(), exit.getComponent().getClassName());
        // Home waits for the exit screen's answer: RESULT_CANCELED keeps it open, RESULT_OK
        // finishes it.
        shadowOf(home).receiveResult(exit, Activity.RESULT_CANCELED, null);
        assertFalse(home.isFinishing());
        shadowOf(home).receiveResult(exit, Activity.RESULT_OK, null);
        assertTrue(home.isFinishing());
    }

    @Test
    public void permissionDialogOpensOnceForListedMakers() throws Exception {
        ShadowBuild.setManufacturer("robolectric");
        appList(Robolectric.buildActivity(Home.class).setup().get());
        // Passes when no dialog was shown or the last one lacks the OK view, so an unrelated
        // dialog doesn't fail it.
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.txtOk) != null);

        // For this maker the dialog shows and names the app; tapping OK closes it and stores
        // isPermission, so the next Home shows no such dialog.
        ShadowBuild.setManufacturer("xiaomi");
        appList(Robolectric.buildActivity(Home.class).setup().get());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(((TextView) dialog.findViewById(R.id.txtDescription2)).getText().toString().contains("Safe App Lock"));
        dialog.findViewById(R.id.txtOk).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(preferences.getBoolean("isPermission", false));
        ShadowDialog.reset();
        appList(Robolectric.buildActivity(Home.class).setup().get());
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.txtOk) != null);
    }

    /** Brings packageName to the foreground and returns what a running MyService opened. */
    private Intent foreground(String packageName) {
        // The event is stamped 1 ms before now; idling one second of fake time runs what the
        // service scheduled in that span.
        shadowOf(app.getSystemService(UsageStatsManager.class)).addEvent(
                ShadowUsageStatsManager.EventBuilder.buildEvent().setPackage(packageName)
                        .setTimeStamp(System.currentTimeMillis() - 1)
                        .setEventType(UsageEvents.Event.MOVE_TO_FOREGROUND).build());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void serviceLocksOnlyLockedAppsWhileTheLockIsOn() {
        preferences.putBoolean("com.example.mail", true);
        Robolectric.buildService(MyService.class).create().startCommand(0, 1);
        assertNull(foreground("com.example.camera"));
        Intent lock = foreground("com.example.mail");
        // The lock screen names the package it guards and carries FLAG_ACTIVITY_NEW_TASK, which
        // Android needs when a service starts an activity.
        assertEquals(LoginScreenPin.class.getName(), lock.getComponent().getClassName());
        assertEquals("com.example.mail", lock.getStringExtra(MyService.LOCKED_PACKAGE));
        assertTrue((lock.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // Switching to this app never locks, and returning to mail without unlocking locks it
        // again.
        assertNull(foreground(app.getPackageName()));
        Intent again = foreground("com.example.mail");
        assertEquals(LoginScreenPin.class.getName(), again.getComponent().getClassName());
        // The right PIN on the screen built from the lock intent lets mail through: passing
        // through this app and back to mail then opens nothing.
        preferences.putString("default", "2580");
        PinTest.enter(Robolectric.buildActivity(LoginScreenPin.class, again).setup().get(), "2580");
        assertNull(foreground(app.getPackageName()));
        assertNull(foreground("com.example.mail"));

        // Switching to camera ends the unlock, so mail locks again, now with the pattern screen
        // for lock_type 1.
        preferences.putInt("lock_type", 1);
        assertNull(foreground("com.example.camera"));
        assertEquals(LoginScreenPattern.class.getName(), foreground("com.example.mail").getComponent().getClassName());

        // With the lock disabled no foreground switch opens anything.
        preferences.putBoolean("lock_enable", false);
        assertNull(foreground("com.example.camera"));
        assertNull(foreground("com.example.mail"));
    }
}
