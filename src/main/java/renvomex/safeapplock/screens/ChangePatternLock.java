/*
 * Lets the user set the pattern secret. The nine grid buttons go through KeyPad with once on, so
 * each dot can be tapped at most once until cleared. OK stores the tapped labels, in order, as a
 * string under "unlock_pattern". DOTS and LABELS are shared with LoginScreenPattern, which builds
 * its entry the same way and compares it with this string.
 */
package renvomex.safeapplock.screens;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Arrays;

import renvomex.safeapplock.R;

import unnamed.AppPreferences;

/** Sets the pattern: the dots of a 3x3 grid in the order tapped, stored under "unlock_pattern". */
public class ChangePatternLock extends Activity {
    /**
     * DOTS[i] pairs with LABELS[i], and KeyPad sets each button's text from its label. For
     * example, tapping dots 1, 5 and 9 saves "159".
     */
    static final int[] DOTS = {R.id.dot1, R.id.dot2, R.id.dot3, R.id.dot4, R.id.dot5, R.id.dot6,
            R.id.dot7, R.id.dot8, R.id.dot9};
    static final String[] LABELS = {"1", "2", "3", "4", "5", "6", "7", "8", "9"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pattern_layout);
        ((TextView) findViewById(R.id.lockTitle)).setText("Tap your pattern");
        final KeyPad dots = new KeyPad(this, DOTS, Arrays.asList(LABELS), true);
        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty entry is not saved; only a non-empty tap sequence replaces the stored
                // pattern.
                if (TextUtils.isEmpty(dots.entered())) {
                    Toast.makeText(ChangePatternLock.this, "Please tap a pattern", Toast.LENGTH_SHORT).show();
                } else {
                    new AppPreferences(ChangePatternLock.this).putString("unlock_pattern", dots.entered());
                    Toast.makeText(ChangePatternLock.this, "Pattern saved", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        });
    }
}
