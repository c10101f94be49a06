// Stand-in for the ad network's SDK, which is not served: the error a failed ad load reports.
package com.facebook.ads;

public class AdError {
}
