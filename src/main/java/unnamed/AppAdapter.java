/*
 * ArrayAdapter for Home's list of AppInfo rows. Each row is reused from convertView or inflated
 * from the given layout, then filled with icon, name and a lock toggle. A tap on the toggle writes
 * the new state to the AppInfo and to the boolean preference keyed by the package name. MyService
 * reads that same preference when that package comes to the foreground.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;

import renvomex.safeapplock.R;

/**
 * Home's rows: icon, name and a lock toggle showing the app's state. Tapping the toggle flips the
 * state and stores it under the package name, where Home and MyService read it.
 */
public class AppAdapter extends ArrayAdapter<AppInfo> {
    private final int layout;
    private final AppPreferences preferences;

    public AppAdapter(Context context, int layout, ArrayList<AppInfo> apps) {
        super(context, layout, apps);
        this.layout = layout;
        this.preferences = new AppPreferences(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reusing convertView avoids inflating a row on every scroll. Every view is set again
        // below, so a reused row shows the current app.
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(layout, parent, false);
        final AppInfo app = getItem(position);
        ((ImageView) row.findViewById(R.id.appIcon)).setImageDrawable(app.getIcon());
        ((TextView) row.findViewById(R.id.appName)).setText(app.getName());
        final ToggleButton lock = row.findViewById(R.id.appLock);
        // This runs before the listener is set. It is an OnClickListener, so only user taps reach
        // it, not this call.
        lock.setChecked(app.isLocked());
        lock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // By the time onClick runs the toggle has already flipped, so isChecked is the new
                // state.
                app.setLocked(lock.isChecked());
                preferences.putBoolean(app.getPackageName(), app.isLocked());
            }
        });
        return row;
    }
}
