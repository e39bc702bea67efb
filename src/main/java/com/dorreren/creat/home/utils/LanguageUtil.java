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
        wrap(context); // the application's resources follow at once
    }

    /**
     * The context in the picked language, for a screen's attachBaseContext. The application's
     * resources get it too, so toasts and WordUtil follow.
     */
    public static Context wrap(Context base) {
        String language = sp(base).getString("language", "");
        if (language.isEmpty()) {
            return base;
        }
        Locale locale = new Locale(language);
        Resources app = base.getApplicationContext().getResources();
        Configuration config = new Configuration(app.getConfiguration());
        config.setLocale(locale);
        app.updateConfiguration(config, app.getDisplayMetrics());
        config = new Configuration(base.getResources().getConfiguration());
        config.setLocale(locale);
        return base.createConfigurationContext(config);
    }
}
