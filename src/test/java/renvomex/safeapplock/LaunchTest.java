/*
 * Runs the launch chain from FirstSplashActivity through SplashScreen and checks where
 * SplashScreen sends the user for three preference states. Each launch() call builds fresh
 * activities and consumes the service and activity intents they start.
 */
package renvomex.safeapplock;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import renvomex.safeapplock.receiver.MyService;
import renvomex.safeapplock.screens.FirstScreen_SetPin;
import renvomex.safeapplock.screens.LoginScreenPattern;
import renvomex.safeapplock.splashexit.activity.FirstSplashActivity;

import unnamed.AppPreferences;

/** The launcher fetches the house ads, then SplashScreen starts MyService and routes. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Follows FirstSplashActivity to SplashScreen, runs it and returns what it opened. */
    private Intent launch() throws InterruptedException {
        FirstSplashActivity first = Robolectric.buildActivity(FirstSplashActivity.class).setup().get();
        Intent splash = null;
        // SplashScreen is started some time after setup, so the main looper is idled every 20 ms,
        // up to 250 times, until an intent appears.
        for (int i = 0; i < 250 && splash == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            splash = shadowOf(first).getNextStartedActivity();
        }
        assertEquals(SplashScreen.class.getName(), splash.getComponent().getClassName());
        SplashScreen screen = Robolectric.buildActivity(SplashScreen.class, splash).setup().get();
        // Each SplashScreen starts MyService before it routes.
        assertEquals(MyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void routesByLockSettings() throws Exception {
        // With nothing stored launch goes to PIN set-up; a recovery address plus lock_type 1 gives
        // the pattern screen with value 0; disabling the lock goes straight to Home.
        assertEquals(FirstScreen_SetPin.class.getName(), launch().getComponent().getClassName());

        AppPreferences preferences = new AppPreferences(app);
        preferences.putString("recovery_address", "me@example.com");
        preferences.putInt("lock_type", 1);
        Intent pattern = launch();
        assertEquals(LoginScreenPattern.class.getName(), pattern.getComponent().getClassName());
        assertEquals(0, pattern.getIntExtra("value", -1));

        preferences.putBoolean("lock_enable", false);
        assertEquals(Home.class.getName(), launch().getComponent().getClassName());
    }
}
