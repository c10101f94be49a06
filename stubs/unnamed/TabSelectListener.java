// Part of the stand-in for the tab strip library (stubs/com/flyco/tablayout), which is not served:
// told when a tab is tapped.
package unnamed;

public interface TabSelectListener {
    void onTabSelect(int position);

    void onTabReselect(int position);
}
