/*
 * Unlocks by comparing the dots tapped through KeyPad, each usable once, with the string
 * ChangePatternLock saved. A match passes the "value" extra to LockScreen.unlocked. A mismatch
 * clears the grid and reports through refused.
 */
package renvomex.safeapplock.screens;

import android.os.Bundle;
import android.view.View;

import java.util.Arrays;

import renvomex.safeapplock.R;

/** Unlocks with the pattern stored under "unlock_pattern"; extra value says what opens next. */
public class LoginScreenPattern extends LockScreen {
    private KeyPad dots;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.pattern_layout);
        dots = new KeyPad(this, ChangePatternLock.DOTS, Arrays.asList(ChangePatternLock.LABELS), true);
        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dots.entered().equals(preferences.getString("unlock_pattern", ""))) {
                    unlocked(getIntent().getIntExtra("value", 0));
                } else {
                    // Clearing re-enables every dot, so the next attempt starts from an empty
                    // entry.
                    dots.clear();
                    refused("pattern");
                }
            }
        });
    }
}
