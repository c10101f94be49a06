/*
 * Takes a PIN from the ten-key pad in fixed digit order and saves it under "default", the key
 * LoginScreenPin checks. Whether a recovery address is stored decides what happens next. Without
 * one, this is treated as first setup: lock_type becomes 0 and SetRecoveryPin opens. With one, the
 * screen only confirms the change. In both cases the screen finishes.
 */
package renvomex.safeapplock.screens;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Arrays;

import renvomex.safeapplock.R;
import renvomex.safeapplock.SetRecoveryPin;

import unnamed.AppPreferences;
import unnamed.LayoutUtils;

/**
 * Sets the PIN, stored under "default". On a first run (no recovery address yet) it makes the PIN
 * the lock and goes on to the recovery address; reached to change the PIN, it just closes.
 */
public class FirstScreen_SetPin extends Activity {
    private AppPreferences preferences;
    private KeyPad keyPad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pin_layout);
        preferences = new AppPreferences(this);
        LayoutUtils.applyLayout(findViewById(R.id.lockMain), preferences, this);
        ((TextView) findViewById(R.id.lockTitle)).setText("Set your PIN");
        // The shared pin_layout carries the forgot-PIN link that LoginScreenPin uses; this screen
        // hides it.
        findViewById(R.id.forgotPin).setVisibility(View.GONE);
        // Labels come from DIGITS unshuffled. once is false, so digits may repeat, as in 1122.
        keyPad = new KeyPad(this, LoginScreenPin.KEYS, Arrays.asList(LoginScreenPin.DIGITS), false);
        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                savePin();
            }
        });
    }

    private void savePin() {
        String pin = keyPad.entered();
        if (TextUtils.isEmpty(pin)) {
            Toast.makeText(this, "Please enter a PIN", Toast.LENGTH_SHORT).show();
            return;
        }
        preferences.putString("default", pin);
        if (TextUtils.isEmpty(preferences.getString("recovery_address", ""))) {
            // lock_type 0 makes MyService open LoginScreenPin for locked apps.
            preferences.putInt("lock_type", 0);
            startActivity(new Intent(this, SetRecoveryPin.class));
        } else {
            Toast.makeText(this, "PIN changed", Toast.LENGTH_SHORT).show();
        }
        // In the first-run branch this runs after startActivity, so pressing back on
        // SetRecoveryPin does not return to this screen.
        finish();
    }
}
