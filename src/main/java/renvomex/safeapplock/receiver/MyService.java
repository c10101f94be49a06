package renvomex.safeapplock.receiver;

import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import renvomex.safeapplock.screens.LoginScreenPattern;
import renvomex.safeapplock.screens.LoginScreenPin;
import renvomex.safeapplock.screens.LoginScreenSign;

import unnamed.AppPreferences;

/**
 * The lock. While it runs, it watches which package comes to the foreground (usage events) and,
 * when lock_enable is on and that package is locked, opens the login screen of lock_type for it.
 * When its own screens are in front it forgets the last package, so a locked app brought back
 * without unlocking is locked again; only the package a login screen just let through passes, once.
 */
public class MyService extends Service implements Runnable {
    public static final String LOCKED_PACKAGE = "locked_package";
    private static final long CHECK_INTERVAL = 500;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AppPreferences preferences;
    private String lastPackage;

    @Override
    public void onCreate() {
        super.onCreate();
        preferences = new AppPreferences(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handler.removeCallbacks(this);
        handler.post(this);
        return START_STICKY;
    }

    @Override
    public void run() {
        String foreground = foregroundPackage();
        if (getPackageName().equals(foreground)) {
            lastPackage = null;
        } else if (foreground != null && !foreground.equals(lastPackage)) {
            lastPackage = foreground;
            if (foreground.equals(preferences.getString("unlocked_package", null))) {
                preferences.putString("unlocked_package", null);
            } else if (preferences.getBoolean("lock_enable", true) && preferences.getBoolean(foreground, false)) {
                openLoginScreen(foreground);
            }
        }
        handler.postDelayed(this, CHECK_INTERVAL);
    }

    private String foregroundPackage() {
        UsageStatsManager usage = (UsageStatsManager) getSystemService(USAGE_STATS_SERVICE);
        long now = System.currentTimeMillis();
        UsageEvents events = usage.queryEvents(now - 10000, now);
        UsageEvents.Event event = new UsageEvents.Event();
        String foreground = null;
        while (events != null && events.hasNextEvent()) {
            events.getNextEvent(event);
            if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                foreground = event.getPackageName();
            }
        }
        return foreground;
    }

    private void openLoginScreen(String lockedPackage) {
        int lockType = preferences.getInt("lock_type", 0);
        Class<?> screen = lockType == 1 ? LoginScreenPattern.class
                : lockType == 2 ? LoginScreenSign.class : LoginScreenPin.class;
        Intent intent = new Intent(this, screen);
        intent.putExtra(LOCKED_PACKAGE, lockedPackage);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
