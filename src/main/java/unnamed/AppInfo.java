/*
 * Plain mutable record for one row of Home's list. AppAdapter reads name and icon to draw the row,
 * reads and sets locked for the toggle, and uses packageName as the preference key.
 */
package unnamed;

import android.graphics.drawable.Drawable;

/** One launchable app in Home's list: its name, icon, package and whether it is locked. */
public class AppInfo {
    private String name;
    private Drawable icon;
    private String packageName;
    /**
     * Defaults to false until set; AppAdapter writes it together with the stored preference.
     */
    private boolean locked;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }
}
