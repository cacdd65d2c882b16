/* Stand-in for the Google Mobile Ads SDK: no ad ever fills. */
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {
    public static final AdSize BANNER = new AdSize(320);
    public static final AdSize FULL_BANNER = new AdSize(468);
    public static final AdSize LEADERBOARD = new AdSize(728);
    public static final AdSize SMART_BANNER = new AdSize(-1); // full width

    private final int width;

    public AdSize(int width) {
        this.width = width;
    }

    /** Width in dp; -1 for the smart banner. */
    public int getWidth() {
        return width;
    }

    /** The anchored adaptive banner: the given width. */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width);
    }
}
