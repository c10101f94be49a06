/*
 * Exercises the pattern and sign lock screens, the Settings switches and links, the History list
 * and theme picking under Robolectric. Helpers feed input straight to the screens: tap clicks
 * numbered pattern dots and then OK, draw hands a built Gesture to the activity's gesture
 * listener. Results are read from AppPreferences, from toasts and from the next started activity,
 * which PinTest.next consumes.
 */
package renvomex.safeapplock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.gesture.Gesture;
import android.gesture.GestureOverlayView;
import android.gesture.GesturePoint;
import android.gesture.GestureStroke;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.ToggleButton;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import renvomex.safeapplock.screens.ChangePatternLock;
import renvomex.safeapplock.screens.ChangeSign;
import renvomex.safeapplock.screens.LoginScreenPattern;
import renvomex.safeapplock.screens.LoginScreenPin;
import renvomex.safeapplock.screens.LoginScreenSign;
import renvomex.safeapplock.splashexit.activity.WebActivity;

import unnamed.AppPreferences;
import unnamed.LayoutUtils;

/** Pattern and sign locks, Settings, History and the theme. */
@RunWith(RobolectricTestRunner.class)
public class LockSettingsTest {
    /**
     * Index d-1 holds the view id of dot d, so tap takes dots numbered 1 to 9.
     */
    private static final int[] DOTS = {R.id.dot1, R.id.dot2, R.id.dot3, R.id.dot4, R.id.dot5,
            R.id.dot6, R.id.dot7, R.id.dot8, R.id.dot9};
    private final AppPreferences preferences = new AppPreferences(RuntimeEnvironment.getApplication());

    /**
     * Disabled dots are skipped, so repeating a used dot does nothing: tapping 1, 5, 9, 5 stores
     * "159". With no dots it only presses OK.
     */
    private static void tap(Activity screen, int... dots) {
        for (int dot : dots) {
            if (screen.findViewById(DOTS[dot - 1]).isEnabled()) {
                screen.findViewById(DOTS[dot - 1]).performClick();
            }
        }
        screen.findViewById(R.id.ok).performClick();
    }

    /**
     * Makes one stroke from x, y pairs, stamping the pair at index i with i*10 ms: sign(0, 0, 100,
     * 0) gives (0,0) at 0 ms and (100,0) at 20 ms. An odd count of values throws on the last pair.
     */
    private static Gesture sign(float... xy) {
        ArrayList<GesturePoint> points = new ArrayList<>();
        for (int i = 0; i < xy.length; i += 2) {
            points.add(new GesturePoint(xy[i], xy[i + 1], i * 10L));
        }
        Gesture gesture = new Gesture();
        gesture.addStroke(new GestureStroke(points));
        return gesture;
    }

    /**
     * Calls the activity's own gesture callback with its overlay instead of sending touches; the
     * activity must implement OnGesturePerformedListener or the cast throws.
     */
    private static void draw(Activity screen, Gesture gesture) {
        GestureOverlayView overlay = screen.findViewById(R.id.gestures);
        ((GestureOverlayView.OnGesturePerformedListener) screen).onGesturePerformed(overlay, gesture);
    }

    @Test
    public void patternIsSetChosenAndChecked() {
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        ((RadioButton) settings.findViewById(R.id.rgpattern)).setChecked(true);
        assertEquals(ChangePatternLock.class.getName(), PinTest.next(settings));
        assertEquals(0, preferences.getInt("lock_type", 0));

        ChangePatternLock change = Robolectric.buildActivity(ChangePatternLock.class).setup().get();
        // An empty pattern is refused with a toast; a valid one is stored as its dot digits and
        // closes the screen.
        tap(change);
        assertEquals("Please tap a pattern", ShadowToast.getTextOfLatestToast());
        tap(change, 1, 5, 9, 5);
        assertEquals("159", preferences.getString("unlock_pattern", ""));
        assertTrue(change.isFinishing());

        ((RadioButton) settings.findViewById(R.id.rgpin)).setChecked(true);
        ((RadioButton) settings.findViewById(R.id.rgpattern)).setChecked(true);
        // Switching to PIN and back now that a pattern exists sets lock_type to 1.
        assertEquals(1, preferences.getInt("lock_type", 0));

        LoginScreenPattern login = Robolectric.buildActivity(LoginScreenPattern.class).setup().get();
        // A wrong pattern toasts and opens nothing; the saved 1-5-9 opens Home.
        tap(login, 3, 5, 7);
        assertEquals("Wrong pattern", ShadowToast.getTextOfLatestToast());
        assertNull(PinTest.next(login));
        tap(login, 1, 5, 9);
        assertEquals(Home.class.getName(), PinTest.next(login));
    }

    @Test
    public void signIsSavedAndRecognised() {
        // The four corners drawn as a Z; saving it sets unlock_sign.
        Gesture zigzag = sign(0, 0, 100, 0, 0, 100, 100, 100);
        draw(Robolectric.buildActivity(ChangeSign.class).setup().get(), zigzag);
        assertTrue(preferences.getBoolean("unlock_sign", false));

        LoginScreenSign login = Robolectric.buildActivity(LoginScreenSign.class,
                new Intent().putExtra("value", 2)).setup().get();
        // A vertical stroke is rejected; a Z whose points lie within 3 units of the saved corners
        // is accepted and, with value 2, opens ChangePatternLock.
        draw(login, sign(0, 0, 0, 50, 0, 100, 0, 150));
        assertEquals("Wrong sign", ShadowToast.getTextOfLatestToast());
        assertNull(PinTest.next(login));
        draw(login, sign(3, 2, 98, 4, 2, 97, 101, 103));
        assertEquals(ChangePatternLock.class.getName(), PinTest.next(login));
    }

    @Test
    public void switchesPersistAndChangesGoThroughTheCurrentLock() {
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        ToggleButton history = settings.findViewById(R.id.history_swt);
        ToggleButton random = settings.findViewById(R.id.random_key);
        // History recording starts on and the random keyboard off; one click flips each, and a new
        // Settings reads the flipped values back.
        assertTrue(history.isChecked());
        assertFalse(random.isChecked());
        history.performClick();
        random.performClick();
        Settings again = Robolectric.buildActivity(Settings.class).setup().get();
        assertFalse(((ToggleButton) again.findViewById(R.id.history_swt)).isChecked());
        assertTrue(((ToggleButton) again.findViewById(R.id.random_key)).isChecked());

        // Changing recovery first asks for the current lock: with lock_type unset the PIN screen
        // with key1 4, with lock_type 2 the sign screen with value 4.
        again.findViewById(R.id.changerecovery).performClick();
        Intent pin = shadowOf(again).getNextStartedActivity();
        assertEquals(LoginScreenPin.class.getName(), pin.getComponent().getClassName());
        assertEquals(4, pin.getIntExtra("key1", 0));

        preferences.putInt("lock_type", 2);
        again.findViewById(R.id.changerecovery).performClick();
        Intent sign = shadowOf(again).getNextStartedActivity();
        assertEquals(LoginScreenSign.class.getName(), sign.getComponent().getClassName());
        assertEquals(4, sign.getIntExtra("value", 0));

        again.findViewById(R.id.privacy).performClick();
        assertEquals(WebActivity.class.getName(), PinTest.next(again));
    }

    @Test
    public void historyListsWrongAttemptsNewestFirst() {
        // One wrong pattern, then one wrong PIN, with history left at its default, which is on.
        preferences.putString("unlock_pattern", "123");
        LoginScreenPattern login = Robolectric.buildActivity(LoginScreenPattern.class).setup().get();
        tap(login, 9);
        preferences.putString("default", "1");
        PinTest.enter(Robolectric.buildActivity(LoginScreenPin.class).setup().get(), "2");

        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        settings.findViewById(R.id.viewHistory).performClick();
        assertEquals(History.class.getName(), PinTest.next(settings));
        ListView list = Robolectric.buildActivity(History.class).setup().get().findViewById(R.id.historyList);
        // Both attempts are listed, the later Wrong PIN first.
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(list.getAdapter().getItem(0).toString().endsWith("Wrong PIN"));
        assertTrue(list.getAdapter().getItem(1).toString().endsWith("Wrong pattern"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pickedThemeIsSavedAndShownBehindTheLock() throws Exception {
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        settings.findViewById(R.id.theme).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.themeGallery).performClick();
        // The gallery option in the theme dialog starts an image pick over external images with
        // request code 2.
        ShadowActivity.IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(2, pick.requestCode);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());

        // A result naming a file that doesn't exist leaves theme_type at 0.
        shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(settings.getCacheDir(), "missing.png"))));
        assertEquals(0, preferences.getInt("theme_type", 0));

        // A real 40 by 30 PNG is accepted: theme_type becomes 2, themePath names an existing file,
        // the picked file stays in place and the dialog closes.
        File picked = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "picked.png");
        picked.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picked)));
        assertEquals(2, preferences.getInt("theme_type", 0));
        assertTrue(new File(preferences.getString("themePath", "")).isFile());
        assertTrue(picked.isFile());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // applyLayout then shows the saved image as a bitmap background.
        LinearLayout layout = new LinearLayout(settings);
        LayoutUtils.applyLayout(layout, preferences, settings);
        assertTrue(layout.getBackground() instanceof BitmapDrawable);
    }
}
