// Stand-in for the ad network's SDK (an ad service, not used for real):
// the ad object its listener is told about.
package com.facebook.ads;

public interface Ad {
}
