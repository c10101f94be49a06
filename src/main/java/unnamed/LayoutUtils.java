package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.LinearLayout;

/** Shows the theme chosen in Settings behind the lock and recovery screens. */
public class LayoutUtils {

    /**
     * theme_type 2 is a picked image saved at themePath; any other type keeps the layout's own
     * background.
     */
    public static void applyLayout(LinearLayout layout, AppPreferences preferences, Activity activity) {
        if (preferences.getInt("theme_type", 0) == 2) {
            Bitmap image = BitmapFactory.decodeFile(preferences.getString("themePath", ""));
            if (image != null) {
                layout.setBackground(new BitmapDrawable(activity.getResources(), image));
            }
        }
    }
}
