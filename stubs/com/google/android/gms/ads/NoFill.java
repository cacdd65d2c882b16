/* Stand-in for the Google Mobile Ads SDK: no ad ever fills. */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

/** Answers every load with a failure, later on the main looper, as the SDK calls back. */
public final class NoFill {
    private NoFill() {
    }

    public static void post(final AdListener listener) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onAdFailedToLoad(new LoadAdError());
                }
            });
        }
    }
}
