package com.ralrelio.matchinggameanimals;

import com.medio.myutilities.LanguagesBase;

import java.util.Locale;

/**
 * The app's languages. English comes first and is the default; its spoken names are in res/raw.
 * German names are downloaded (pronunVer 1); French has no spoken names.
 */
public class Languages extends LanguagesBase {

    public Languages() {
        langList.add(new language(R.drawable.flag_en, new Locale("en"), true, false, 0));
        langList.add(new language(R.drawable.flag_de, new Locale("de"), true, true, 1));
        langList.add(new language(R.drawable.flag_fr, new Locale("fr"), false, false, 0));
    }
}
