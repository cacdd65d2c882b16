package com.ralrelio.matchinggameanimals.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.ump.UserMessagingPlatform;
import com.medio.locale.LocaleManager;
import com.ralrelio.matchinggameanimals.LangListAdapter;
import com.ralrelio.matchinggameanimals.Languages;
import com.ralrelio.matchinggameanimals.R;

import java.util.Locale;

/**
 * Dialog and banner helpers shared by the menu and the base activity.
 */
public class Utilities {

    /**
     * Builder for the androidx alert dialogs, all drawn with MyAlertDialogStyle.
     */
    public static AlertDialog.Builder createThemedAlertDialog(Context context) {
        return new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);
    }

    /**
     * Shows the terms of use. When the consent form asked for privacy options, a second button
     * opens them.
     */
    public static void showTermsOfUseDialog(final Activity activity, boolean privacyOptionsRequired) {
        AlertDialog.Builder builder = createThemedAlertDialog(activity);
        builder.setTitle(R.string.termsOfUseTitle);
        builder.setMessage(R.string.termsOfUseTxt);
        builder.setPositiveButton(R.string.buttonOK, (dialog, which) -> dialog.dismiss());
        if (privacyOptionsRequired) {
            builder.setNeutralButton(R.string.privacyOptions, (dialog, which) ->
                    UserMessagingPlatform.showPrivacyOptionsForm(activity, formError -> {
                        if (formError != null)
                            Log.w(Utilities.class.getSimpleName(), formError.getMessage());
                    }));
        }
        AlertDialog dialog = builder.create();
        dialog.setOwnerActivity(activity);
        dialog.show();
    }

    /**
     * Lists the languages with their flags, the current one checked. A choice is saved and the
     * screen restarts in it.
     */
    public static void showLanguageDialog(final Context context, final Languages languages) {
        AlertDialog.Builder builder = createThemedAlertDialog(context);
        LangListAdapter adapter = new LangListAdapter(context, R.layout.lang_list_item, languages);
        builder.setSingleChoiceItems(adapter, languages.selectedItem, (dialog, which) -> {
            Locale locale = languages.langList.get(which).langListLocale;
            LocaleManager.setNewLocale(context, locale.getLanguage(), locale.getCountry());
            dialog.dismiss();
            ((Activity) context).recreate();
        });
        AlertDialog dialog = builder.create();
        dialog.setOwnerActivity((Activity) context);
        dialog.show();
    }

    /**
     * Gives the AdView the widest standard banner that fits the screen width: leaderboard
     * (728 dp), full banner (468 dp), otherwise the 320 dp banner.
     */
    public static void fitBannerAds(Activity activity, AdView adView) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int widthDp = (int) (metrics.widthPixels / metrics.density);

        AdSize adSize = AdSize.BANNER;
        if (widthDp >= AdSize.LEADERBOARD.getWidth())
            adSize = AdSize.LEADERBOARD;
        else if (widthDp >= AdSize.FULL_BANNER.getWidth())
            adSize = AdSize.FULL_BANNER;
        adView.setAdSize(adSize);
    }
}
