package com.ralrelio.matchinggameanimals;

import android.app.Activity;
import android.content.IntentSender;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.ralrelio.matchinggameanimals.util.Utilities;

/**
 * Play Games sign-in helpers: resolving a failed connection and reporting a failed resolution.
 */
public class BaseGameUtils {

    /**
     * Starts the result's resolution and returns true when it has one; when it cannot be sent the
     * client connects again. Without a resolution the message is shown. Both give false.
     */
    public static boolean resolveConnectionFailure(Activity activity, GoogleApiClient client, ConnectionResult result,
            int requestCode, String fallbackErrorMessage) {
        if (result.hasResolution()) {
            try {
                result.startResolutionForResult(activity, requestCode);
                return true;
            } catch (IntentSender.SendIntentException e) {
                client.connect();
                return false;
            }
        }
        showMessage(activity, fallbackErrorMessage);
        return false;
    }

    /**
     * Tells the user that the sign-in started with requestCode ended with resultCode instead of
     * signing in.
     */
    public static void showActivityResultError(Activity activity, int requestCode, int resultCode, int messageResId) {
        showMessage(activity, activity.getString(messageResId));
    }

    private static void showMessage(Activity activity, String message) {
        Utilities.createThemedAlertDialog(activity)
                .setMessage(message)
                .setPositiveButton(R.string.buttonOK, null)
                .create()
                .show();
    }
}
