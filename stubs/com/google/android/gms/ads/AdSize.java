/* Stand-in for the Google Mobile Ads SDK: no ad ever fills. */
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize FULL_BANNER = new AdSize(468, 60);
    public static final AdSize LEADERBOARD = new AdSize(728, 90);
    public static final AdSize SMART_BANNER = new AdSize(-1, -2); // full width, automatic height

    private final int width;

    public AdSize(int width, int height) {
        this.width = width;
    }

    /** Width in dp; -1 for the smart banner. */
    public int getWidth() {
        return width;
    }

    /** The anchored adaptive banner: the given width, about a sixth of it high, 50 to 90 dp. */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width, Math.max(50, Math.min(90, width / 6)));
    }
}
