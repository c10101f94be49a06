/*
 * Settings screen that reads and writes the lock options kept in AppPreferences: the history and
 * random-keyboard toggles, the lock type chosen in a radio group, and entry points for changing
 * the PIN, pattern, sign or recovery or setting a theme image. onCreate registers this activity as
 * the listener for the views, and onResume sets every control from the stored values each time the
 * screen returns. A picked theme image is decoded at reduced size, turned upright from its EXIF
 * tag, saved as a PNG, and its path stored. Three interstitial ads are loaded here and shown after
 * several navigation actions, but only once they are ready.
 */
package renvomex.safeapplock;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;

import renvomex.safeapplock.screens.ChangePatternLock;
import renvomex.safeapplock.screens.ChangeSign;
import renvomex.safeapplock.screens.LoginScreenPattern;
import renvomex.safeapplock.screens.LoginScreenPin;
import renvomex.safeapplock.screens.LoginScreenSign;
import renvomex.safeapplock.splashexit.activity.WebActivity;
import renvomex.safeapplock.splashexit.pubads.PublisherInterstitial;

import unnamed.AppPreferences;
import unnamed.ThemeDialog;

public class Settings extends AppCompatActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener {

	/**
	 * Static, so one value is shared by every instance; this class only ever sets it true, after a
	 * picked image has been stored as the theme.
	 */
	public static boolean themeChanged = false;

	private LinearLayout mainLayout;
	private AppPreferences preferences;
	TextView privacyText;
	private LinearLayout changePinLayout, changeSignLayout, changePatternLayout, changeRecoveryLayout;
	private Button themeButton, viewHistoryButton;
	private ToggleButton historySwitch, randomKeySwitch;
	private RadioGroup lockTypeGroup;
	/**
	 * Written by loadRotatedBitmap and read by onActivityResult; null when the last pick could not
	 * be decoded.
	 */
	private Bitmap themeBitmap;
	private ThemeDialog themeDialog;
	private InterstitialAd interstitialAd;
	private PublisherInterstitial publisherInterstitial;
	private com.google.android.gms.ads.InterstitialAd fullScreenAd;
	private boolean adShown = false;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.setting_layout);
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setTitle("Settings");
		}
		// The Google Mobile Ads interstitial is built and its first request is sent before any
		// view is wired, so it may already be loaded when a listener calls showFullScreenAd.
		fullScreenAd = createFullScreenAd();
		loadFullScreenAd();
		setupPublisherAd();
		mainLayout = findViewById(R.id.setting_main);
		changePinLayout = findViewById(R.id.changepin);
		changePatternLayout = findViewById(R.id.changepattern);
		changeSignLayout = findViewById(R.id.changesign);
		changeRecoveryLayout = findViewById(R.id.changerecovery);
		historySwitch = findViewById(R.id.history_swt);
		randomKeySwitch = findViewById(R.id.random_key);
		viewHistoryButton = findViewById(R.id.viewHistory);
		viewHistoryButton.setOnClickListener(this);
		changePinLayout.setOnClickListener(this);
		changePatternLayout.setOnClickListener(this);
		changeSignLayout.setOnClickListener(this);
		changeRecoveryLayout.setOnClickListener(this);
		lockTypeGroup = findViewById(R.id.rg);
		// Created before the listeners are attached and before ThemeDialog, since every handler
		// and the dialog read or write through it.
		preferences = new AppPreferences(this);
		lockTypeGroup.setOnCheckedChangeListener(this);
		historySwitch.setOnCheckedChangeListener(this);
		randomKeySwitch.setOnCheckedChangeListener(this);
		themeButton = findViewById(R.id.theme);
		themeDialog = new ThemeDialog(Settings.this, preferences, 2, themeButton);
		privacyText = findViewById(R.id.privacy);
		privacyText.setOnClickListener(this);
	}

	/**
	 * Returns true without adding items, so the menu stays empty and the toolbar's up arrow is the
	 * only item onOptionsItemSelected receives.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * The up arrow enabled in onCreate arrives as android.R.id.home and acts like the back key,
	 * which also starts the publisher ad in onBackPressed; every item is reported as handled.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				break;
		}
		return true;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
		switch (buttonView.getId()) {
			case R.id.history_swt:
				if (checked) {
					preferences.putBoolean("history_status", true);
				} else {
					preferences.putBoolean("history_status", false);
				}
				break;
			case R.id.random_key:
				if (checked) {
					preferences.putBoolean("random_keyboard", true);
				} else {
					preferences.putBoolean("random_keyboard", false);
				}
				break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int checkedRadioButton) {
		switch (checkedRadioButton) {
			case R.id.rgpin:
				preferences.putInt("lock_type", 0);
				showFullScreenAd();
				break;
			case R.id.rgpattern:
				if (preferences.getString("unlock_pattern", "").equalsIgnoreCase("")) {
					startActivity(new Intent(this, ChangePatternLock.class));
					showFullScreenAd();
				} else {
					preferences.putInt("lock_type", 1);
					showFullScreenAd();
				}
				break;
			case R.id.rgsign:
				if (preferences.getBoolean("unlock_sign", false)) {
					preferences.putInt("lock_type", 2);
					showFullScreenAd();
				} else {
					startActivity(new Intent(this, ChangeSign.class));
					showFullScreenAd();
				}
				break;

		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.changerecovery:
				openLoginScreen(4);
				break;

			case R.id.changepin:
				openLoginScreen(1);
				break;

			case R.id.changepattern:
				openLoginScreen(2);
				break;

			case R.id.changesign:
				openLoginScreen(3);
				break;

			case R.id.viewHistory:
				startActivity(new Intent(this, History.class));
				showFullScreenAd();
				break;

			case R.id.privacy:
				startActivity(new Intent(this, WebActivity.class));
				break;
		}
	}

	/**
	 * Chooses the login screen that matches the stored lock_type: 1 for pattern, 2 for sign, and
	 * any other value for PIN. The key value travels as extra "value" for pattern and sign but as
	 * "key1" for the PIN screen, so each screen must read the matching name. Example: lock_type 2
	 * plus a tap on changepin starts LoginScreenSign with value 1.
	 */
	private void openLoginScreen(int keyValue) {
		Intent intent = null;
		if (preferences.getInt("lock_type", 0) == 1) {
			intent = new Intent(this, LoginScreenPattern.class);
			intent.putExtra("value", keyValue);
		} else if (preferences.getInt("lock_type", 0) == 2) {
			intent = new Intent(this, LoginScreenSign.class);
			intent.putExtra("value", keyValue);
		} else {
			intent = new Intent(this, LoginScreenPin.class);
			intent.putExtra("key1", keyValue);
		}
		startActivity(intent);
		showInterstitialAd();
	}

	@Override
	protected void onResume() {
		loadInterstitialAd();
		// The change-pattern row is enabled only once a pattern is stored; the sign row likewise
		// needs unlock_sign to be true.
		if (preferences.getString("unlock_pattern", "").equalsIgnoreCase("")) {
			changePatternLayout.setEnabled(false);
		} else {
			changePatternLayout.setEnabled(true);
		}
		if (preferences.getBoolean("unlock_sign", false)) {
			changeSignLayout.setEnabled(true);
		} else {
			changeSignLayout.setEnabled(false);
		}
		// If the state changes, setChecked fires onCheckedChanged, which writes the value just
		// read back to preferences.
		historySwitch.setChecked(preferences.getBoolean("history_status", true));
		randomKeySwitch.setChecked(preferences.getBoolean("random_keyboard", false));
		((RadioButton) lockTypeGroup.getChildAt(preferences.getInt("lock_type", 0))).setChecked(true);
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 2:
					Uri imageUri = data.getData();
					// Sets themeBitmap, left null for an image that can't be read, which must
					// happen before saveBitmapToFile reads it below.
					loadThemeImage(imageUri);
					if (themeBitmap == null)
						break;
					// Theme type 2 and the path are written only after a bitmap has decoded, so a
					// failed pick leaves the earlier theme settings untouched.
					preferences.putInt("theme_type", 2);
					themeChanged = true;
					preferences.putString("themePath", saveBitmapToFile(themeBitmap));
					if (themeDialog.isShowing())
						themeDialog.dismiss();
					Toast.makeText(this, "Successfully Theme Change", Toast.LENGTH_SHORT).show();
					// Only removed when the URI path names a copy in this app's cache, never the
					// user's own picture.
					File pickedFile = new File(imageUri.getPath());
					if (pickedFile.exists() && getCacheDir().equals(pickedFile.getParentFile())) {
						pickedFile.delete();
					}
					break;
			}
		}
	}

	public String getPathFromUri(Uri uri) {
		String result;
		try {
			// android content:// type
			// create projection (columns which you want to display)
			String[] projection = {MediaStore.Images.Media.DATA};

			Cursor cursor = managedQuery(uri, projection, null, null, null);

			// here you get the column index
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

			// return file path
			cursor.moveToFirst();
			return cursor.getString(column_index);
		} catch (Exception e) {
			// file:// type
			System.out.println("Path :" + uri.getPath());
			result = uri.getPath();
		}

		return result;
	}

	/**
	 * Resolves the URI to a file path and then decodes it; the result reaches callers through
	 * themeBitmap, not a return value.
	 */
	private void loadThemeImage(Uri imageUri) {
		String path = getPathFromUri(imageUri);
		loadRotatedBitmap(path);
	}

	/**
	 * Writes the bitmap as a PNG under a fixed file name in the app's external files directory, so
	 * each new theme overwrites the previous one. Returns that path, or null if anything throws,
	 * including a missing external directory; quality 100 has no effect on lossless PNG.
	 */
	public String saveBitmapToFile(Bitmap bm) {
		File imageFile = null;
		try {
			imageFile = new File(getExternalFilesDir(null).getPath(), "imag.png");
			try (FileOutputStream fos = new FileOutputStream(imageFile)) {
				bm.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.flush();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		if (imageFile != null) {
			return imageFile.getPath();
		} else
			return imageFile.getPath();
	}

	/**
	 * Chooses a sample size from the file size, decodes at that reduction, then rotates by the
	 * EXIF orientation so the image is upright. Example: a 2,000,000-byte file gives 2000 kB and
	 * scale 8, so a 4000x3000 photo decodes at about 500x375. The result is stored in themeBitmap
	 * and returned; a file that won't decode sets it to null.
	 */
	public Bitmap loadRotatedBitmap(String src) {
		// sample size chosen from the file size in kB
		long fileSize = getFileSize(new File(src)) / 1000;
		int scaleValue = 1;
		if (fileSize <= 250) {
			scaleValue = 2;
		} else if (fileSize > 251 && fileSize < 1500) {
			scaleValue = 4;
		} else if (fileSize >= 1500 && fileSize < 3000) {
			scaleValue = 8;
		} else if (fileSize >= 3000 && fileSize <= 4500) {
			scaleValue = 12;
		} else if (fileSize >= 4500) {
			scaleValue = 16;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = scaleValue;
		Bitmap bitmap = BitmapFactory.decodeFile(src, options);
		if (bitmap == null)
			return themeBitmap = null;
		ExifInterface ei = null;
		try {
			ei = new ExifInterface(src);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// An EXIF block that can't be read counts as normal orientation instead of stopping the
		// decode.
		int orientation = ei == null ? ExifInterface.ORIENTATION_NORMAL : ei.getAttributeInt(
				ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
		Bitmap rotatedBitmap = null;
		Matrix matrix = new Matrix();
		switch (orientation) {

			case ExifInterface.ORIENTATION_ROTATE_90:
				matrix.postRotate(90);
				rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
						matrix, true);
				break;

			case ExifInterface.ORIENTATION_ROTATE_180:
				matrix.postRotate(180);
				rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
						matrix, true);
				break;

			case ExifInterface.ORIENTATION_ROTATE_270:
				matrix.postRotate(270);
				rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
						matrix, true);
				break;

			// Normal and unknown orientations still go through createBitmap with zero rotation, so
			// every branch assigns rotatedBitmap.
			case ExifInterface.ORIENTATION_NORMAL:
			default:
				matrix.postRotate(0);
				rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
						matrix, true);
				break;
		}
		themeBitmap = rotatedBitmap;
		return themeBitmap;
	}

	/**
	 * Returns the byte length of a plain file, or the total for everything beneath a directory,
	 * walked breadth-first through a queue. Null or missing input gives 0, and a directory that
	 * lists nothing adds nothing.
	 */
	public long getFileSize(File f) {
		long size = 0;
		if (f == null || !f.exists()) {
			return size;
		}
		if (f.isDirectory()) {
			LinkedList<File> dirs = new LinkedList<File>();
			dirs.add(f);
			while (!dirs.isEmpty()) {
				File dir = dirs.remove(0);
				if (!dir.exists()) {
					continue;
				}
				File[] listFiles = dir.listFiles();
				if (listFiles == null || listFiles.length == 0) {
					continue;
				}
				for (File child : listFiles) {
					size += child.length();
					if (child.isDirectory())
						dirs.add(child);
				}
			}
		} else {
			size = f.length();
		}
		return size;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		showPublisherInterstitial();
	}

	/**
	 * Called from each onResume. The ad object is created once and reused, and its dismissal
	 * callback requests the next ad so one is ready for a later openLoginScreen.
	 */
	private void loadInterstitialAd() {
		if (interstitialAd == null)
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
				interstitialAd.loadAd();
			}
		});

		interstitialAd.loadAd();
	}

	/**
	 * Shows the ad only when it is already loaded; otherwise nothing happens, so navigation never
	 * waits on an ad.
	 */
	private void showInterstitialAd() {
		if (interstitialAd != null && interstitialAd.isAdLoaded()) {
			interstitialAd.show();
		}
	}

	/**
	 * After each close the listener requests a fresh ad, so one stays loading for the next
	 * showFullScreenAd.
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
			public void onAdLoaded() {
			}

			@Override
			public void onAdOpened() {
			}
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

	/**
	 * Errors are only logged. A successful load calls relaunch on the same object at once, so a
	 * load started in showPublisherInterstitial leads straight to that call.
	 */
	private void setupPublisherAd() {
		publisherInterstitial = new PublisherInterstitial(this);
		publisherInterstitial.setListener(new PublisherInterstitial.AdListener() {

					@Override
					public void onError(String error) {
						super.onError(error);
						Log.e("error", " " + error);
					}

					@Override
					public void onAdLoaded() {
						super.onAdLoaded();
						Log.e("adload finish", " ");
						publisherInterstitial.relaunch();
					}

					@Override
					public void onClosed() {
						super.onClosed();
					}
				}
		);
	}

	/**
	 * Requests a load only when no ad is ready; what follows is driven by the relaunch call in the
	 * listener set up in setupPublisherAd.
	 */
	private void showPublisherInterstitial() {
		if (publisherInterstitial != null && !publisherInterstitial.isAdReady()) {
			Log.e("adload start", " ");
			publisherInterstitial.loadAd();
		}
	}
}
