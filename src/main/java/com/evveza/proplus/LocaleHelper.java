package com.evveza.proplus;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Helper class for managing app-wide language/locale changes
 */
public class LocaleHelper {

    /**
     * Set the app locale based on the saved language preference
     * @param context The context
     * @return Updated context with new locale
     */
    public static Context setLocale(Context context) {
        String languageCode = getSavedLanguageCode(context);
        return setLocale(context, languageCode);
    }

    /**
     * Set the app locale for a specific language code
     * @param context The context
     * @param languageCode The language code (en, hi, ur, etc.)
     * @return Updated context with new locale
     */
    public static Context setLocale(Context context, String languageCode) {
        // The code comes from saved preferences; "en" applies when nothing is saved.
        Locale locale = Locale.forLanguageTag(languageCode);
        // Also changes the process-wide default Locale, which affects locale-sensitive formatting
        // outside this context.
        Locale.setDefault(locale);

        // The locale is carried by the returned context, so callers must use that context rather
        // than the one passed in.
        Configuration config = context.getResources().getConfiguration();
        config.setLocale(locale);

        return context.createConfigurationContext(config);
    }

    /**
     * Get the saved language code from SharedPreferences
     * @param context The context
     * @return Language code (defaults to "en" for English)
     */
    public static String getSavedLanguageCode(Context context) {
        // Code and name are stored as separate keys under "app_settings". saveLanguage writes both
        // in one edit.
        SharedPreferences prefs = context.getSharedPreferences("app_settings", Context.MODE_PRIVATE);
        return prefs.getString("language_code", "en");
    }

    /**
     * Get the saved language name from SharedPreferences
     * @param context The context
     * @return Language name (defaults to "English")
     */
    public static String getSavedLanguage(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("app_settings", Context.MODE_PRIVATE);
        return prefs.getString("selected_language", "English");
    }

    /**
     * Save the selected language to SharedPreferences
     * @param context The context
     * @param languageName The language name (English, Hindi, Urdu, etc.)
     * @param languageCode The language code (en, hi, ur, etc.)
     */
    public static void saveLanguage(Context context, String languageName, String languageCode) {
        SharedPreferences prefs = context.getSharedPreferences("app_settings", Context.MODE_PRIVATE);
        prefs.edit()
                .putString("selected_language", languageName)
                .putString("language_code", languageCode)
                .apply();
    }

    /**
     * Get language code from language name
     * @param languageName The language name
     * @return The language code
     */
    public static String getLanguageCode(String languageName) {
        // Unknown names, including "English", map to "en". A null name throws NullPointerException
        // from the string switch.
        switch (languageName) {
            case "Hindi":
                return "hi";
            case "Kannada":
                return "kn";
            case "Tamil":
                return "ta";
            case "Telugu":
                return "te";
            case "Gujarati":
                return "gu";
            case "Marathi":
                return "mr";
            case "Urdu":
                return "ur";
            default:
                return "en";
        }
    }

    /**
     * Get language name from language code
     * @param languageCode The language code
     * @return The language name
     */
    public static String getLanguageName(String languageCode) {
        // Inverse of getLanguageCode. Any unlisted code gives "English", and null throws
        // NullPointerException.
        switch (languageCode) {
            case "hi":
                return "Hindi";
            case "kn":
                return "Kannada";
            case "ta":
                return "Tamil";
            case "te":
                return "Telugu";
            case "gu":
                return "Gujarati";
            case "mr":
                return "Marathi";
            case "ur":
                return "Urdu";
            default:
                return "English";
        }
    }
}
