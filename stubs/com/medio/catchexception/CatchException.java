/* Stands in for the maker's crash-reporting library: a caught exception is written to the log with its stack trace. */
package com.medio.catchexception;

import android.util.Log;

public class CatchException {
    private static final String TAG = "CatchException";

    public static void logException(Exception e) {
        Log.e(TAG, "Caught exception", e);
    }
}
