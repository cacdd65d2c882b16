/* Stand-in for Google Play Games services: signing in always succeeds locally; nothing leaves the device. */
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

public class ConnectionResult {
    /** No failure here has a resolution. */
    public boolean hasResolution() {
        return false;
    }

    /** Nothing to start: hasResolution is always false. */
    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
    }
}
