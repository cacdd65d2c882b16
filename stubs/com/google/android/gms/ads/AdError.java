/* Stand-in for the Google Mobile Ads SDK: no ad ever fills. */
package com.google.android.gms.ads;

public class AdError {
}
