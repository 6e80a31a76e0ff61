package com.tortavia.cling.util;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Gives an activity a base context whose resources are in the app's language.
 */
public class LocaleWrapper {

    protected LocaleWrapper() {}

    public static Context wrap(Context context, Locale locale) {
        final Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        return context.createConfigurationContext(config);
    }
}
