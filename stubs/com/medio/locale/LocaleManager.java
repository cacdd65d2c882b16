/*
 * Stands in for the maker's locale library (com.medio.locale): keeps the language chosen in the
 * app and applies it to contexts and configurations. Only the members the project calls.
 */
package com.medio.locale;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import java.util.Locale;

public class LocaleManager {
    private static final String PREFERENCES_NAME = "LocaleManager";
    private static final String LANGUAGE_KEY = "language";
    private static final String COUNTRY_KEY = "country";

    private static Locale getSystemLocale() {
        return Resources.getSystem().getConfiguration().getLocales().get(0);
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /** The saved language, else the system's. */
    public static String getLanguage(Context context) {
        return getPreferences(context).getString(LANGUAGE_KEY, getSystemLocale().getLanguage());
    }

    /** The saved country, else the system's. */
    public static String getCountry(Context context) {
        return getPreferences(context).getString(COUNTRY_KEY, getSystemLocale().getCountry());
    }

    public static String getSystemCountry(Context context) {
        return getSystemLocale().getCountry();
    }

    /** Saves the choice; contexts created from then on are in that language. */
    public static void setNewLocale(Context context, String language, String country) {
        getPreferences(context).edit().putString(LANGUAGE_KEY, language).putString(COUNTRY_KEY, country).commit();
    }

    /** Applies the language to the context's resources and returns a context in that language. */
    public static Context updateConfig(Context context, String language) {
        Configuration config = new Configuration(context.getResources().getConfiguration());
        applyLocale(context, config, language);
        return context.createConfigurationContext(config);
    }

    /** Puts the saved language back into a changed configuration and into the context's resources. */
    public static void updateConfig(Context context, Configuration config) {
        applyLocale(context, config, getLanguage(context));
    }

    @SuppressWarnings("deprecation")
    private static void applyLocale(Context context, Configuration config, String language) {
        config.setLocale(new Locale(language));
        Resources res = context.getResources();
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    public static void setLayoutDirection(Activity activity, String language) {
        activity.getWindow().getDecorView().setLayoutDirection(TextUtils.getLayoutDirectionFromLocale(new Locale(language)));
    }

    /** The string in English, whatever language the app shows. */
    public static String getAppNameEN(Context context, int resId) {
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(Locale.ENGLISH);
        return context.createConfigurationContext(config).getString(resId);
    }
}
