/*
 * Forwards a broadcast to the Context it was built with, picking a callback by that Context's
 * type. Both receive arguments are ignored, and only the first matching type is called. With the
 * no-argument constructor the stored Context is null, so no branch matches and the broadcast does
 * nothing.
 */
package renvomex.safeapplock.splashexit.parser;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import renvomex.safeapplock.splashexit.activity.FinalExitActivity;
import renvomex.safeapplock.splashexit.activity.FirstSplashActivity;

import unnamed.NetworkAwareActivity;
import unnamed.NetworkAwareScreen;

public class NetworkChangeReceiver extends BroadcastReceiver {

    Context context;

    public NetworkChangeReceiver() {

    }

    public NetworkChangeReceiver(Context context) {
        this.context = context;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {

        // The instanceof checks run in order, so a Context that is both NetworkAwareActivity and
        // one of the later types only gets onNetworkChanged.
        if (this.context instanceof NetworkAwareActivity) {
            ((NetworkAwareActivity) this.context).onNetworkChanged();
        } else if (this.context instanceof NetworkAwareScreen) {
            ((NetworkAwareScreen) this.context).onNetworkChanged();
        } else if (this.context instanceof FinalExitActivity) {
            ((FinalExitActivity) this.context).loadAppData();
        } else if (this.context instanceof FirstSplashActivity) {
            ((FirstSplashActivity) this.context).fetchAds();
        }
    }
}
