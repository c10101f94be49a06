package renvomex.safeapplock.screens;

import android.gesture.Gesture;
import android.gesture.GestureOverlayView;
import android.gesture.Prediction;
import android.os.Bundle;

import renvomex.safeapplock.R;

/**
 * Unlocks with the saved sign: a drawn gesture whose best match is the sign with a score above
 * MIN_SCORE. Extra value says what opens next.
 */
public class LoginScreenSign extends LockScreen implements GestureOverlayView.OnGesturePerformedListener {
    static final double MIN_SCORE = 2.0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.sign_layout);
        ((GestureOverlayView) findViewById(R.id.gestures)).addOnGesturePerformedListener(this);
    }

    @Override
    public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {
        for (Prediction prediction : ChangeSign.signLibrary(this).recognize(gesture)) {
            if (prediction.name.equals(ChangeSign.SIGN) && prediction.score > MIN_SCORE) {
                unlocked(getIntent().getIntExtra("value", 0));
                return;
            }
        }
        refused("sign");
    }
}
