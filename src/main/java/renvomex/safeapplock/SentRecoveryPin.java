/*
 * Sends the stored PIN by e-mail to the recovery address that SetRecoveryPin saved under
 * "recovery_address". onCreate shows that address. A tap on the send button shows a loaded
 * interstitial, reads the PIN stored under "default", and runs EmailSendTask with a
 * SendCodeRequest when the network is available. The same PIN is copied to "resetCode" whether or
 * not the send was attempted. The Facebook interstitial is reloaded on every onResume and again
 * after each dismissal.
 */
package renvomex.safeapplock;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import unnamed.EmailSendTask;
import unnamed.ExitUtils;
import unnamed.LayoutUtils;
import unnamed.AppPreferences;
import unnamed.SendCodeRequest;

public class SentRecoveryPin extends AppCompatActivity implements View.OnClickListener {
    private AppPreferences prefs;
    private TextView addressView;
    private Button sendCodeButton;
    private InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.send_recovery_pin);

        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle("Forget Pin");
        }

        LinearLayout mainLayout = findViewById(R.id.send_main);
        LayoutUtils.applyLayout(mainLayout, new AppPreferences(SentRecoveryPin.this), this);

        prefs = new AppPreferences(this);

        addressView = findViewById(R.id.address);
        // Prefixing with "" makes the text an empty string when no recovery address has been
        // saved.
        addressView.setText("" + new AppPreferences(this).getString("recovery_address", ""));
        sendCodeButton = findViewById(R.id.btnsendcode);
        sendCodeButton.setOnClickListener(this);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the menu is empty; the toolbar's up arrow
        // still arrives in onOptionsItemSelected as android.R.id.home.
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
        switch (v.getId()) {
            case R.id.btnsendcode:
                showAd();
                // The PIN is read under the "default" key and falls back to "" if none is stored,
                // and that empty value is still sent.
                String pin = prefs.getString("default", "");

                if (ExitUtils.isNetworkAvailable(this)) {
                    // Uses the trimmed text shown in the address view, which is the saved recovery
                    // address.
                    SendCodeRequest request = new SendCodeRequest(this, addressView.getText().toString().trim(), pin);
                    new EmailSendTask(this, request).execute();
                } else {
                    Toast.makeText(this, "Please Check Internate Setting", Toast.LENGTH_SHORT).show();
                }
                // Runs after both branches, so "resetCode" is written even when there was no
                // network and no e-mail was sent.
                prefs.putString("resetCode", "" + pin);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadAd();

    }

    private void loadAd() {
        // The ad object is created once per activity; later calls reuse it but attach a new
        // listener and request another load on each resume.
        if (interstitialAd == null)
            interstitialAd = new InterstitialAd(this, getResources().getString(R.string.fb_interstitial));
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
                // Reloading on dismissal gives the next send tap a chance to show a fresh ad.
                interstitialAd.loadAd();
            }
        });
        interstitialAd.loadAd();
    }

    private void showAd() {
        // Only shows an ad that has finished loading; otherwise the tap just sends the e-mail.
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        }
    }
}
