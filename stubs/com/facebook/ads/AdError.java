// Stand-in for the ad network's SDK (an ad service, not used for real):
// the error a failed ad load reports.
package com.facebook.ads;

public class AdError {
}
