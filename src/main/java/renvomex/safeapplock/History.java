/*
 * Keeps a log of wrong unlock attempts as one newline-separated string under the "history"
 * preference, newest first. record puts a timestamped line in front of the stored text, and
 * onCreate splits that string back into list rows. When the string is empty or missing there are
 * no rows, so the list's empty view shows instead.
 */
package renvomex.safeapplock;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.Date;

import unnamed.AppPreferences;

/** Lists the recorded wrong unlock attempts, newest first. */
public class History extends Activity {

    /** Records a wrong attempt with its time, ahead of the older ones. */
    public static void record(AppPreferences preferences, String what) {
        // The time uses 24-hour HH, and two spaces separate it from the text, so the whole line
        // becomes a single list row.
        String entry = DateFormat.format("yyyy-MM-dd HH:mm:ss", new Date()) + "  " + what;
        String older = preferences.getString("history", "");
        // Putting the new line in front keeps newest-first order with no sorting on display. On
        // the first record there is no older text, so no separator is added.
        preferences.putString("history", TextUtils.isEmpty(older) ? entry : entry + "\n" + older);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.history_layout);
        String history = new AppPreferences(this).getString("history", "");
        ListView list = findViewById(R.id.historyList);
        // An empty history becomes an empty array because "".split("\n") yields one empty element.
        // That would show a blank row instead of the empty view.
        list.setEmptyView(findViewById(R.id.historyEmpty));
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                TextUtils.isEmpty(history) ? new String[0] : history.split("\n")));
    }
}
