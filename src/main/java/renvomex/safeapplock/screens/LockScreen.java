package renvomex.safeapplock.screens;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import renvomex.safeapplock.History;
import renvomex.safeapplock.Home;
import renvomex.safeapplock.R;
import renvomex.safeapplock.SetRecoveryPin;
import renvomex.safeapplock.receiver.MyService;

import unnamed.AppPreferences;
import unnamed.LayoutUtils;

/**
 * What the three login screens share. Opened by MyService for a locked app, the right secret
 * just closes the screen, back to that app. Opened from inside the app, it opens the screen its
 * value names: 0 Home, 1 change PIN, 2 change pattern, 3 change sign, 4 recovery address.
 */
abstract class LockScreen extends Activity {
    private static final Class<?>[] TARGETS = {Home.class, FirstScreen_SetPin.class,
            ChangePatternLock.class, ChangeSign.class, SetRecoveryPin.class};
    protected AppPreferences preferences;
    private String lockedPackage;

    protected void onCreate(Bundle savedInstanceState, int layout) {
        super.onCreate(savedInstanceState);
        setContentView(layout);
        preferences = new AppPreferences(this);
        lockedPackage = getIntent().getStringExtra(MyService.LOCKED_PACKAGE);
        LayoutUtils.applyLayout(findViewById(R.id.lockMain), preferences, this);
    }

    protected void unlocked(int value) {
        if (lockedPackage == null) {
            startActivity(new Intent(this, TARGETS[value]));
        } else {
            preferences.putString("unlocked_package", lockedPackage);
        }
        finish();
    }

    /** A wrong secret: told, and recorded for History while history_status is on. */
    protected void refused(String what) {
        Toast.makeText(this, "Wrong " + what, Toast.LENGTH_SHORT).show();
        if (preferences.getBoolean("history_status", true)) {
            History.record(preferences, "Wrong " + what + (lockedPackage == null ? "" : " for " + lockedPackage));
        }
    }

    /** A locked app stays behind the lock: back goes to the home screen instead. */
    @Override
    public void onBackPressed() {
        if (lockedPackage != null) {
            startActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            finish();
        } else {
            super.onBackPressed();
        }
    }
}
