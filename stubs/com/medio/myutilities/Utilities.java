/*
 * Stands in for the maker's utility library (com.medio.myutilities): language fallback, network
 * and build checks, screen orientation. Only the members the project calls.
 */
package com.medio.myutilities;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Surface;
import android.view.WindowManager;

import com.medio.locale.LocaleManager;

public class Utilities {

    public static class LocaleHolder {
        public String lang;
        public String country;

        public LocaleHolder(String lang, String country) {
            this.lang = lang;
            this.country = country;
        }
    }

    /**
     * The asked language when the app has it, else the app's default (the first in the list),
     * which is then saved as the app's language so every screen gets it; selectedItem is set to
     * the one returned.
     */
    public static LocaleHolder checkAndPrepareLanguage(Context context, LanguagesBase languages, String language, String country) {
        int pos = languages.checkLanguagePosition(language, country);
        if (pos != -1) {
            languages.selectedItem = pos;
            return new LocaleHolder(language, country);
        }
        languages.selectedItem = 0;
        LocaleHolder fallback = new LocaleHolder(languages.langList.get(0).langListLocale.getLanguage(), languages.langList.get(0).langListLocale.getCountry());
        LocaleManager.setNewLocale(context, fallback.lang, fallback.country);
        return fallback;
    }

    @SuppressWarnings("deprecation")
    public static boolean checkNetworkConnection(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    public static boolean isDebugable(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** Locks the activity in the orientation the screen has now. */
    public static void setScreenOrientation(WindowManager windowManager, Activity activity) {
        int rotation = windowManager.getDefaultDisplay().getRotation();
        boolean portrait = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // A device is naturally portrait when it shows portrait unrotated or landscape rotated.
        boolean naturalPortrait = portrait == (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180);
        int orientation;
        switch (rotation) {
            case Surface.ROTATION_90:
                orientation = naturalPortrait ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                break;
            case Surface.ROTATION_180:
                orientation = naturalPortrait ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                break;
            case Surface.ROTATION_270:
                orientation = naturalPortrait ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                break;
            default:
                orientation = naturalPortrait ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }
        activity.setRequestedOrientation(orientation);
    }
}
