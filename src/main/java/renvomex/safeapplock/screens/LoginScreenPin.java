/*
 * Checks a PIN typed on the ten keys against the "default" preference. A match passes the "key1"
 * extra to LockScreen.unlocked; a mismatch clears the entry and is reported through refused. With
 * random_keyboard on, the labels are shuffled before KeyPad assigns them. A key's position then no
 * longer tells its digit, but the compared string is still built from the labels.
 */
package renvomex.safeapplock.screens;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import renvomex.safeapplock.R;
import renvomex.safeapplock.SentRecoveryPin;

/**
 * Unlocks with the PIN stored under "default"; extra key1 says what opens next. The digits are in
 * shuffled order while random_keyboard is on. "Forgot PIN" opens SentRecoveryPin.
 */
public class LoginScreenPin extends LockScreen {
    static final int[] KEYS = {R.id.key0, R.id.key1, R.id.key2, R.id.key3, R.id.key4, R.id.key5,
            R.id.key6, R.id.key7, R.id.key8, R.id.key9};
    static final String[] DIGITS = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};
    private KeyPad keyPad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.pin_layout);
        // The list is copied because Arrays.asList is backed by the array itself. Shuffling it
        // directly would reorder the shared DIGITS that FirstScreen_SetPin also uses.
        List<String> digits = new ArrayList<>(Arrays.asList(DIGITS));
        if (preferences.getBoolean("random_keyboard", false)) {
            Collections.shuffle(digits);
        }
        keyPad = new KeyPad(this, KEYS, digits, false);
        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (keyPad.entered().equals(preferences.getString("default", ""))) {
                    unlocked(getIntent().getIntExtra("key1", 0));
                } else {
                    // The wrong entry is dropped so the next try does not append to it.
                    keyPad.clear();
                    refused("PIN");
                }
            }
        });
        findViewById(R.id.forgotPin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LoginScreenPin.this, SentRecoveryPin.class));
            }
        });
    }
}
