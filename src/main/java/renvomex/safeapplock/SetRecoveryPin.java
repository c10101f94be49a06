/*
 * Collects and checks the recovery e-mail address that SentRecoveryPin later sends the PIN to,
 * storing it under "recovery_address". The field is prefilled with the saved address, or else with
 * the first Google account's name. OK rejects empty or badly formed input with a toast. On a valid
 * address it opens Home only the first time one is stored, then saves it and finishes. The
 * Facebook interstitial is created in onCreate before the first load and reloaded after each
 * dismissal.
 */
package renvomex.safeapplock;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import unnamed.LayoutUtils;
import unnamed.AppPreferences;

public class SetRecoveryPin extends AppCompatActivity implements View.OnClickListener {
    private Button okButton;
    private EditText emailField;
    private AppPreferences prefs;
    private InterstitialAd interstitialAd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        setContentView(R.layout.entry_pin_recover_layout);
        // Must precede loadAd, which does nothing while interstitialAd is null.
        createInterstitial(SetRecoveryPin.this);
        loadAd();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle("Security");
        }

        LinearLayout setRecoveryMain = findViewById(R.id.setRecovery);
        LayoutUtils.applyLayout(setRecoveryMain, new AppPreferences(SetRecoveryPin.this), this);

        prefs = new AppPreferences(SetRecoveryPin.this);

        okButton = findViewById(R.id.recoveryOk);
        emailField = findViewById(R.id.recoverEditText);
        okButton.setOnClickListener(this);

        emailField.setHint("Enter the E-mail id ");
        emailField.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        // Caps the address at 100 characters.
        emailField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});

        if (prefs.getString("recovery_address", "").equalsIgnoreCase("")) {
            // getAccountEmail returns "" when there is no Google account, which leaves the field
            // empty for the user to fill in.
            emailField.setText("" + getAccountEmail(getApplicationContext()));
        } else {
            emailField.setText(prefs.getString("recovery_address", ""));
        }
        // "firsttime" stays false until this block runs once, so notification-listener settings
        // open only on the first visit.
        if (!prefs.getBoolean("firsttime", false)) {
            openNotificationSettings();
            prefs.putBoolean("firsttime", true);
        }

    }

    private void openNotificationSettings() {
        // FLAG_ACTIVITY_NEW_TASK starts the system settings screen in its own task.
        startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        String email = emailField.getText().toString().trim();
        if (email.trim().equals("")) {
            Toast.makeText(this, "Please Enter an E-Mail Id", Toast.LENGTH_SHORT).show();
        } else if (Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            // Must be read before the put below, because an empty stored address is what marks
            // this as the first registration and triggers the move to Home.
            if (prefs.getString("recovery_address", "").equalsIgnoreCase("")) {
                Intent homeIntent = new Intent(SetRecoveryPin.this, Home.class);
                startActivity(homeIntent);
                showAd();
                Toast.makeText(this, "Your  E-Mail Id Registered Successfully", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "Your  E-Mail Id Change Successfully", Toast.LENGTH_SHORT).show();
            }
            // Saves the address on both the register and the change paths, then closes this
            // screen.
            prefs.putString("recovery_address", email);
            finish();
        } else {
            Toast.makeText(this, "Please Enter a Valid E-Mail Id", Toast.LENGTH_SHORT).show();
        }
    }

    private String getAccountEmail(Context context) {
        AccountManager manager = AccountManager.get(context);
        // Uses the name of the first account of type "com.google", which is normally its e-mail
        // address, and returns "" when the array is empty.
        Account[] accounts = manager.getAccountsByType("com.google");
        if (accounts.length > 0) {
            return accounts[0].name;
        } else {
            return "";
        }
    }

    @Override
    protected void onResume() {
        super.onResume();


    }

    private void createInterstitial(Context mContext) {
        interstitialAd = new InterstitialAd(this, mContext.getResources().getString(R.string.fb_interstitial));
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Reloading on dismissal prepares the next ad for a later showAd call.
                loadAd();
            }
        });
    }

    private void loadAd() {
        // Skips the request when an ad is already loaded, so the reload after dismissal and the
        // onCreate call do not load twice.
        if (interstitialAd != null && !interstitialAd.isAdLoaded()) {
            interstitialAd.loadAd();
        }
    }

    public void showAd() {
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        }
    }
}
