/*
 * Wires a two-choice dialog to a settings button, and each click on that button shows this same
 * dialog instance. Choosing "default" stores theme_type 0 and closes the dialog. The gallery
 * choice launches the system image picker, and its result goes to the activity's onActivityResult
 * under requestCode.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;

import renvomex.safeapplock.R;

/**
 * The theme choice, opened by Settings' theme button: "default" goes back to the plain background,
 * "gallery" picks an image, which the activity's onActivityResult saves under requestCode.
 */
public class ThemeDialog extends Dialog {

    public ThemeDialog(final Activity activity, final AppPreferences preferences, final int requestCode, Button button) {
        super(activity);
        setContentView(R.layout.theme_dialog);
        setTitle("Theme");
        findViewById(R.id.themeDefault).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // LayoutUtils changes the background only for type 2, so 0 brings back the
                // layout's own background.
                preferences.putInt("theme_type", 0);
                dismiss();
            }
        });
        findViewById(R.id.themeGallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // The dialog stays open here, and this class does not store the chosen image.
                activity.startActivityForResult(pick, requestCode);
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                show();
            }
        });
    }
}
