package com.dorreren.creat.home.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * 语言: the language picked in LanguageSelectActivity ("zh" or "en"; none picked = the phone's).
 */
public class LanguageUtil {

    private static SharedPreferences sp(Context context) {
        return context.getApplicationContext().getSharedPreferences("setting", Context.MODE_PRIVATE);
    }

    public static void setLanguage(Context context, String language) {
        sp(context).edit().putString("language", language).apply();
        applyToApp(context);
    }

    private static Locale picked(Context context) {
        String language = sp(context).getString("language", "");
        return language.isEmpty() ? null : new Locale(language);
    }

    /** The application's resources in the picked language, so toasts and WordUtil follow. */
    public static void applyToApp(Context context) {
        Locale locale = picked(context);
        if (locale == null) {
            return;
        }
        Resources app = context.getApplicationContext().getResources();
        Configuration config = new Configuration(app.getConfiguration());
        config.setLocale(locale);
        app.updateConfiguration(config, app.getDisplayMetrics());
    }

    /** The context in the picked language, for a screen's attachBaseContext. */
    public static Context wrap(Context base) {
        Locale locale = picked(base);
        if (locale == null) {
            return base;
        }
        Configuration config = new Configuration(base.getResources().getConfiguration());
        config.setLocale(locale);
        return base.createConfigurationContext(config);
    }
}
