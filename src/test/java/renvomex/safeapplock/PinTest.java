/*
 * Checks PIN set-up, the recovery address, where a right PIN leads, history recording, the
 * shuffled keypad and mailing a forgotten PIN. The other test classes share enter and next: enter
 * types a PIN by key label and presses OK, next takes and names the next started activity. The
 * mail check runs a local GreenMail SMTP server for the send; the failure check runs without one.
 */
package renvomex.safeapplock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

import java.util.HashSet;
import java.util.Set;

import jakarta.mail.internet.MimeMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import renvomex.safeapplock.receiver.MyService;
import renvomex.safeapplock.screens.FirstScreen_SetPin;
import renvomex.safeapplock.screens.LoginScreenPin;

import unnamed.AppPreferences;

/** PIN set-up with the recovery address, PIN unlock, "Forgot PIN". */
@RunWith(RobolectricTestRunner.class)
public class PinTest {
    /**
     * KEYS[d] is the key showing digit d on an unshuffled keypad; enter ignores that order and
     * matches labels.
     */
    static final int[] KEYS = {R.id.key0, R.id.key1, R.id.key2, R.id.key3, R.id.key4, R.id.key5,
            R.id.key6, R.id.key7, R.id.key8, R.id.key9};
    private final AppPreferences preferences = new AppPreferences(RuntimeEnvironment.getApplication());

    /** Taps the keys labelled with the digits of pin, wherever the keyboard put them, then OK. */
    static void enter(Activity screen, String pin) {
        // Each digit clicks every key whose label matches it, so typing works however the labels
        // are shuffled; an empty pin presses only OK.
        for (char digit : pin.toCharArray()) {
            for (int key : KEYS) {
                Button button = screen.findViewById(key);
                if (button.getText().toString().equals(String.valueOf(digit))) {
                    button.performClick();
                }
            }
        }
        screen.findViewById(R.id.ok).performClick();
    }

    /**
     * Consumes the next started activity and returns its class name, or null when none was started
     * or the intent has no component.
     */
    static String next(Activity screen) {
        Intent intent = shadowOf(screen).getNextStartedActivity();
        return intent == null || intent.getComponent() == null ? null : intent.getComponent().getClassName();
    }

    /**
     * PIN 2580 and the recovery address are stored before the screen is built, so it reads them
     * when created.
     */
    private LoginScreenPin login(Intent intent) {
        preferences.putString("default", "2580");
        preferences.putString("recovery_address", "me@example.com");
        return Robolectric.buildActivity(LoginScreenPin.class, intent).setup().get();
    }

    @Test
    public void firstRunSetsPinThenRecoveryAddress() {
        FirstScreen_SetPin setPin = Robolectric.buildActivity(FirstScreen_SetPin.class).setup().get();
        // An empty PIN is refused; 1234 is stored under "default", lock_type becomes 0 and
        // recovery set-up opens.
        enter(setPin, "");
        assertEquals("Please enter a PIN", ShadowToast.getTextOfLatestToast());
        enter(setPin, "1234");
        assertEquals("1234", preferences.getString("default", ""));
        assertEquals(0, preferences.getInt("lock_type", -1));
        assertEquals(SetRecoveryPin.class.getName(), next(setPin));

        SetRecoveryPin recovery = Robolectric.buildActivity(SetRecoveryPin.class).setup().get();
        // Drains whatever the screen started on creation, so next(recovery) below sees only what
        // OK starts.
        shadowOf(recovery).getNextStartedActivity();
        EditText email = recovery.findViewById(R.id.recoverEditText);
        // Empty and malformed addresses get different toasts and nothing is stored; a valid one is
        // saved and opens Home.
        email.setText("");
        recovery.findViewById(R.id.recoveryOk).performClick();
        assertEquals("Please Enter an E-Mail Id", ShadowToast.getTextOfLatestToast());
        email.setText("not an address");
        recovery.findViewById(R.id.recoveryOk).performClick();
        assertEquals("Please Enter a Valid E-Mail Id", ShadowToast.getTextOfLatestToast());
        assertEquals("", preferences.getString("recovery_address", ""));
        email.setText("me@example.com");
        recovery.findViewById(R.id.recoveryOk).performClick();
        assertEquals("me@example.com", preferences.getString("recovery_address", ""));
        assertEquals(Home.class.getName(), next(recovery));
    }

    @Test
    public void rightPinOpensWhatKey1Names() {
        // Without key1 the right PIN opens Home; key1 4 opens SetRecoveryPin and closes the PIN
        // screen.
        LoginScreenPin home = login(new Intent());
        enter(home, "2580");
        assertEquals(Home.class.getName(), next(home));
        LoginScreenPin recovery = login(new Intent().putExtra("key1", 4));
        enter(recovery, "2580");
        assertEquals(SetRecoveryPin.class.getName(), next(recovery));
        assertTrue(recovery.isFinishing());
    }

    @Test
    public void wrongPinIsRefusedAndRecordedWhileHistoryIsOn() {
        LoginScreenPin screen = login(new Intent());
        // A wrong PIN toasts, opens nothing and keeps the screen open, and its entry ends the
        // history text.
        enter(screen, "1111");
        assertEquals("Wrong PIN", ShadowToast.getTextOfLatestToast());
        assertNull(next(screen));
        assertFalse(screen.isFinishing());
        assertTrue(preferences.getString("history", "").endsWith("Wrong PIN"));

        // With history_status off the second wrong PIN adds nothing, so the history still splits
        // into one line.
        preferences.putBoolean("history_status", false);
        enter(screen, "1112");
        assertEquals(1, preferences.getString("history", "").split("\n").length);
    }

    @Test
    public void lockedAppIsOnlyLetThrough() {
        // When guarding a package, the right PIN opens nothing and just finishes, uncovering the
        // locked app.
        LoginScreenPin screen = login(new Intent().putExtra(MyService.LOCKED_PACKAGE, "com.example.mail"));
        enter(screen, "2580");
        assertNull(next(screen));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void randomKeyboardShufflesTheDigits() {
        preferences.putBoolean("random_keyboard", true);
        String order = "";
        Set<String> labels = new HashSet<>();
        // A shuffle can by chance give the plain order 0 to 9, so up to three screens are built
        // until one doesn't.
        for (int attempt = 0; attempt < 3 && (order.isEmpty() || order.equals("0123456789")); attempt++) {
            LoginScreenPin screen = login(new Intent());
            order = "";
            for (int key : KEYS) {
                String label = ((Button) screen.findViewById(key)).getText().toString();
                order += label;
                labels.add(label);
            }
        }
        // The order differs from plain yet shows all ten digits once each, and typing by label
        // still unlocks.
        assertNotEquals("0123456789", order);
        assertEquals(10, labels.size());
        LoginScreenPin shuffled = login(new Intent());
        enter(shuffled, "2580");
        assertEquals(Home.class.getName(), next(shuffled));
    }

    @Test
    public void forgotPinMailsThePin() throws Exception {
        // The app's send reaches this local SMTP server; the check waits up to 10 s for one
        // message.
        GreenMail mail = new GreenMail(ServerSetupTest.SMTP);
        mail.start();
        try {
            LoginScreenPin screen = login(new Intent());
            screen.findViewById(R.id.forgotPin).performClick();
            assertEquals(SentRecoveryPin.class.getName(), next(screen));
            SentRecoveryPin sent = Robolectric.buildActivity(SentRecoveryPin.class).setup().get();
            sent.findViewById(R.id.btnsendcode).performClick();
            assertTrue(mail.waitForIncomingEmail(10000, 1));
            MimeMessage message = mail.getReceivedMessages()[0];
            assertEquals("me@example.com", message.getAllRecipients()[0].toString());
            assertTrue(GreenMailUtil.getBody(message).contains("2580"));
            // The success toast comes after the send, so the main looper is idled every 20 ms, up
            // to 100 times, until it shows.
            for (int i = 0; i < 100 && !"PIN sent to me@example.com".equals(ShadowToast.getTextOfLatestToast()); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals("PIN sent to me@example.com", ShadowToast.getTextOfLatestToast());
        } finally {
            // Runs even when an assertion fails, so the server's port is freed.
            mail.stop();
        }
    }

    @Test
    public void forgotPinTellsWhenItCannotSend() throws Exception {
        // Only stores the PIN and address; with no mail server running, sending fails and the
        // failure toast appears within about 5 s.
        login(new Intent());
        SentRecoveryPin sent = Robolectric.buildActivity(SentRecoveryPin.class).setup().get();
        sent.findViewById(R.id.btnsendcode).performClick();
        for (int i = 0; i < 250 && !"Sending failed, try again".equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Sending failed, try again", ShadowToast.getTextOfLatestToast());

        // With no active network the send is refused at once with its own toast, so no polling is
        // needed.
        shadowOf(sent.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        sent.findViewById(R.id.btnsendcode).performClick();
        assertEquals("Please Check Internate Setting", ShadowToast.getTextOfLatestToast());
    }
}
