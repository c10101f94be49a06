/*
 * Launch router that starts MyService, sends the user to one next screen chosen from
 * AppPreferences, and then finishes itself. With lock_enable false it goes to Home; with no stored
 * recovery_address it goes to first-time PIN setup; otherwise it opens the login screen for the
 * stored lock_type with extra value 0. Each branch follows startActivity with an attempt to show
 * one of two interstitial ads, which appears only if that ad is already loaded.
 */
package renvomex.safeapplock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import renvomex.safeapplock.receiver.MyService;
import renvomex.safeapplock.screens.FirstScreen_SetPin;
import renvomex.safeapplock.screens.LoginScreenPattern;
import renvomex.safeapplock.screens.LoginScreenPin;
import renvomex.safeapplock.screens.LoginScreenSign;

import unnamed.AppPreferences;

public class SplashScreen extends Activity {

	private Intent nextIntent;
	private InterstitialAd interstitialAd;
	private com.google.android.gms.ads.InterstitialAd fullScreenAd;
	private AppPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preferences = new AppPreferences(this);
		fullScreenAd = createFullScreenAd();
		loadFullScreenAd();
		Intent intent = new Intent(getApplicationContext(), MyService.class);
		startService(intent);
		// lock_enable defaults to true, so a fresh install takes the lock path, and its empty
		// recovery_address then routes it to PIN setup.
		if (!preferences.getBoolean("lock_enable", true)) {
			nextIntent = new Intent(SplashScreen.this, Home.class);
			startActivity(nextIntent);
			showInterstitialAd();

		} else {

			if (preferences.getString("recovery_address", "").equalsIgnoreCase("")) {

				nextIntent = new Intent(SplashScreen.this,
						FirstScreen_SetPin.class);
				startActivity(nextIntent);
				showFullScreenAd();

			} else {
				// Each login screen gets extra value 0, unlike the 1 to 4 that Settings sends. A
				// lock_type outside 0 to 2 starts no screen, and the splash still finishes.
				if (preferences.getInt("lock_type", 0) == 1) {

					nextIntent = new Intent(SplashScreen.this,
							LoginScreenPattern.class);
					nextIntent.putExtra("value", 0);
					startActivity(nextIntent);
					showInterstitialAd();

				} else if (preferences.getInt("lock_type", 0) == 2) {

					nextIntent = new Intent(SplashScreen.this,
							LoginScreenSign.class);
					nextIntent.putExtra("value", 0);
					startActivity(nextIntent);
					showFullScreenAd();
				} else if (preferences.getInt("lock_type", 0) == 0) {
					nextIntent = new Intent(SplashScreen.this,
							LoginScreenPin.class);
					nextIntent.putExtra("value", 0);
					startActivity(nextIntent);
					showInterstitialAd();
				}
			}
		}

		// Finishing here in every branch removes the splash from the back stack, so pressing back
		// on the next screen does not return to it.
		finish();
	}

	/**
	 * The empty body ignores the back key while the splash is showing.
	 */
	@Override
	public void onBackPressed() {

	}

	/**
	 * Builds a new ad object on each call, replacing the previous one and its listener.
	 */
	private void loadInterstitialAd() {
		interstitialAd = new InterstitialAd(this, getResources().getString(R.string.fb_interstitial));
		interstitialAd.setAdListener(new InterstitialAdListener() {

			@Override
			public void onAdLoaded(Ad ad) {

			}

			@Override
			public void onError(Ad ad, AdError adError) {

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

			}
		});

		interstitialAd.loadAd();
	}

	private void showInterstitialAd() {
		if (interstitialAd != null && interstitialAd.isAdLoaded()) {
			interstitialAd.show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadInterstitialAd();
	}

	/**
	 * The close listener requests another ad so one is loading for the next show.
	 */
	private com.google.android.gms.ads.InterstitialAd createFullScreenAd() {
		com.google.android.gms.ads.InterstitialAd fullScreenAd = new com.google.android.gms.ads.InterstitialAd(this);
		fullScreenAd.setAdUnitId(getString(R.string.interstitial_full_screen));
		fullScreenAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				loadFullScreenAd();
			}

			@Override
			public void onAdLoaded() {}

			@Override
			public void onAdOpened() {}
		});
		return fullScreenAd;
	}

	private void loadFullScreenAd() {
		AdRequest.Builder fullScreenRequest = new AdRequest.Builder();
		fullScreenAd.loadAd(fullScreenRequest.build());
	}

	private void showFullScreenAd() {
		if (fullScreenAd != null && fullScreenAd.isLoaded()) {
			fullScreenAd.show();
		}
	}
}
