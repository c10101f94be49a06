// Stand-in for the ad network's SDK, which is not served: the ad object its listener is told about.
package com.facebook.ads;

public interface Ad {
}
