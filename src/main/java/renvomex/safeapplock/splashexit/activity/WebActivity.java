/*
 * Shows the page at ExitUtils.privacyLink in a full-screen WebView. ExitUtils.init runs before the
 * link is read. While resumed, this screen is handed to a NetworkChangeReceiver. onNetworkChanged
 * reloads the same link, so a page that could not load offline gets another try.
 */
package renvomex.safeapplock.splashexit.activity;

import android.app.Activity;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.webkit.WebView;

import renvomex.safeapplock.splashexit.parser.NetworkChangeReceiver;

import unnamed.ExitUtils;
import unnamed.NetworkAwareScreen;

/** The privacy page, ExitUtils.privacyLink, in a WebView; loaded again when the network changes. */
public class WebActivity extends Activity implements NetworkAwareScreen {
    private WebView webView;
    private NetworkChangeReceiver networkReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitUtils.init(this);
        webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(ExitUtils.privacyLink);
    }

    @Override
    protected void onResume() {
        super.onResume();
        networkReceiver = new NetworkChangeReceiver(this);
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This balances the register in onResume; each resume registers a new receiver.
        unregisterReceiver(networkReceiver);
    }

    @Override
    public void onNetworkChanged() {
        webView.loadUrl(ExitUtils.privacyLink);
    }
}
