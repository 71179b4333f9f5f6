/*
 * Applies a locale by setting the JVM default and updating the configuration of both the given
 * context's resources and the application's. It can then store the locale's language and country
 * codes in the multi_language preferences. The public saveString writes through
 * BaseSdk.instances.gameactivity, so that activity must be set before the call.
 */
package newsdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

import newsdk.base.BaseSdk;

/**
 * Switches the app's language and keeps the choice.
 */
public class MultiLanguageUtil {
    public static final String LOCALE_LANGUAGE = "locale_language";
    public static final String LOCALE_COUNTRY = "locale_country";
    private static final String PREFS = "multi_language";

    /**
     * Applies the locale to the app's resources (and the context's own), and keeps it when
     * persist is true.
     */
    public static void changeAppLanguage(Context context, Locale locale, boolean persist) {
        // Changes the default for later Locale.getDefault calls across the whole process.
        Locale.setDefault(locale);
        updateResources(context.getResources(), locale);
        // The application's resources are updated too, so contexts other than the given one pick
        // up the new locale.
        updateResources(context.getApplicationContext().getResources(), locale);
        if (persist) {
            // Locale("zh", "TW") stores "zh" and "TW"; a locale with no country stores an empty
            // country.
            saveString(context, LOCALE_LANGUAGE, locale.getLanguage());
            saveString(context, LOCALE_COUNTRY, locale.getCountry());
        }
    }

    @SuppressWarnings("deprecation")
    private static void updateResources(Resources resources, Locale locale) {
        Configuration config = resources.getConfiguration();
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    public static void saveString(String key, String value) {
        saveString(BaseSdk.instances.gameactivity, key, value);
    }

    private static void saveString(Context context, String key, String value) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // apply writes to disk in the background, while the in-memory preferences show the value
        // at once.
        prefs.edit().putString(key, value).apply();
    }
}
