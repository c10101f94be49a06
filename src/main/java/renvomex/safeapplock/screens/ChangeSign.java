/*
 * Records a new sign. A gesture drawn on the overlay replaces the single SIGN entry in a gesture
 * library file in the app's files directory. On a successful save the screen sets unlock_sign and
 * closes. signLibrary is shared with LoginScreenSign, which recognizes drawn gestures against this
 * same file.
 */
package renvomex.safeapplock.screens;

import android.app.Activity;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import renvomex.safeapplock.R;

import unnamed.AppPreferences;

/** Sets the sign: the drawn gesture is saved in the app's files and unlock_sign is set. */
public class ChangeSign extends Activity implements GestureOverlayView.OnGesturePerformedListener {
    static final String SIGN = "sign";

    /**
     * Each call loads the file fresh, so a caller sees whatever the last save wrote.
     */
    static GestureLibrary signLibrary(Activity activity) {
        GestureLibrary library = GestureLibraries.fromFile(new File(activity.getFilesDir(), SIGN));
        library.load();
        return library;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign_layout);
        ((TextView) findViewById(R.id.lockTitle)).setText("Draw your sign");
        ((GestureOverlayView) findViewById(R.id.gestures)).addOnGesturePerformedListener(this);
    }

    @Override
    public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {
        GestureLibrary library = signLibrary(this);
        // Removing the entry first keeps exactly one stored gesture under SIGN. addGesture alone
        // appends to the entry, and recognition could then match an older drawing.
        library.removeEntry(SIGN);
        library.addGesture(SIGN, gesture);
        // save returns false on failure. The screen then stays open for another try, and
        // unlock_sign is left unchanged.
        if (library.save()) {
            new AppPreferences(this).putBoolean("unlock_sign", true);
            Toast.makeText(this, "Sign saved", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            Toast.makeText(this, "The sign could not be saved", Toast.LENGTH_SHORT).show();
        }
    }
}
