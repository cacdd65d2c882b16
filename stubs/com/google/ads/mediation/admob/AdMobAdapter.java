/* Stand-in for the Google Mobile Ads SDK: no ad ever fills. */
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
