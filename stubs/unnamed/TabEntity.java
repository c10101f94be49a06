// Part of the stand-in for the tab strip library (stubs/com/flyco/tablayout), which is not served:
// what one tab shows.
package unnamed;

public interface TabEntity {
    String getTabTitle();
}
