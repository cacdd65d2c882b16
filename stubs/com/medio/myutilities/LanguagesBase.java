/*
 * Stands in for the maker's utility library (com.medio.myutilities): the list of languages an app
 * offers. The app's subclass fills langList; the first entry is its default language.
 */
package com.medio.myutilities;

import java.util.ArrayList;
import java.util.Locale;

public class LanguagesBase {

    public static class language {
        public int langListItemImage;
        public Locale langListLocale;
        /** Whether the animal names are spoken in this language. */
        public boolean langSound;
        /** Whether the spoken names must be downloaded before use. */
        public boolean mustDownload;
        /** Version of the downloadable spoken names. */
        public int pronunVer;

        public language(int langListItemImage, Locale langListLocale, boolean langSound, boolean mustDownload, int pronunVer) {
            this.langListItemImage = langListItemImage;
            this.langListLocale = langListLocale;
            this.langSound = langSound;
            this.mustDownload = mustDownload;
            this.pronunVer = pronunVer;
        }
    }

    public ArrayList<language> langList = new ArrayList<>();
    public int selectedItem = 0;

    /**
     * Index of the language in langList, or -1. An entry without a country matches every country
     * of its language.
     */
    public int checkLanguagePosition(String language, String country) {
        for (int i = 0; i < langList.size(); i++) {
            Locale locale = langList.get(i).langListLocale;
            if (locale.getLanguage().equals(language)
                    && (locale.getCountry().isEmpty() || locale.getCountry().equals(country)))
                return i;
        }
        return -1;
    }

    /** The flag of the language, or 0 when the app does not have it. */
    public int getLanguagePictureResId(String language, String country) {
        int pos = checkLanguagePosition(language, country);
        return pos != -1 ? langList.get(pos).langListItemImage : 0;
    }
}
