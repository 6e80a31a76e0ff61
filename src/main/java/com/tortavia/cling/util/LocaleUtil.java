package com.tortavia.cling.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.tortavia.clingsdk.util.ClingSharedPreferenceUtil;

import java.util.Locale;

/**
 * The app's own language setting (an index: 1 English, 2 simplified and 3 traditional Chinese,
 * anything else the phone's language) as a Locale, the same table ClingCommonUtil.switchLanguage
 * uses.
 */
public final class LocaleUtil {

    private LocaleUtil() {}

    public static Locale getLocaleForLanguage(int languageIndex) {
        if (languageIndex == 2) {
            return Locale.SIMPLIFIED_CHINESE;
        } else if (languageIndex == 3) {
            return Locale.TRADITIONAL_CHINESE;
        } else if (languageIndex == 1) {
            return Locale.ENGLISH;
        }
        return Locale.getDefault();
    }

    public static Locale getLocaleByIndex(int languageIndex) { return getLocaleForLanguage(languageIndex); }
    public static Locale fromLanguage(int languageIndex) { return getLocaleForLanguage(languageIndex); }
    public static Locale getLocale(int languageIndex) { return getLocaleForLanguage(languageIndex); }

    /** The locale of the language set in the app; the context may be null. */
    public static Locale getLocale(Context context) {
        return getLocaleForLanguage(ClingSharedPreferenceUtil.getInstance().getAppLanguage());
    }

    public static Locale getCurrentLocale(Context context) { return getLocale(context); }
    public static Locale getAppLocale(Context context) { return getLocale(context); }

    /** Loads the context's resources in the given locale from now on. */
    public static void applyLocale(Context context, Locale locale) {
        final Resources resources = context.getResources();
        final Configuration config = resources.getConfiguration();
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
