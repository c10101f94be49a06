// Part of the stand-in for the tab strip library (stubs/com/flyco/tablayout):
// what one tab shows.
package com.flyco.tablayout.listener;

public interface CustomTabEntity {
    String getTabTitle();
}
