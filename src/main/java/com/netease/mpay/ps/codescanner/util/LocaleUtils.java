/*
 * Builds a lowercase language-country tag from the default locale; for example, en_US gives
 * "en-us".
 */
package com.netease.mpay.ps.codescanner.util;

import android.annotation.SuppressLint;

import java.util.Locale;

public class LocaleUtils {

    @SuppressLint("DefaultLocale")
    public static String getLocaleTag() {
        String country, language;
        Locale locale = Locale.getDefault();
        // Falls back to "zh-cn" when the locale, its language or its country is missing or blank.
        // A locale with a language but no country, such as plain "fr", therefore also gives
        // "zh-cn".
        if (locale == null) {
            return "zh-cn";
        }
        language = locale.getLanguage();
        country = locale.getCountry();
        if (language == null || country == null) {
            return "zh-cn";
        }
        language = language.trim().toLowerCase();
        country = country.trim().toLowerCase();

        if (language.equals("") || country.equals("")) {
            return "zh-cn";
        }

        return language + "-" + country;
    }
}
