/*
 * Applies a saved language to each activity as it is created and lets the game switch language at
 * runtime. The choice is stored under "language" through SPUtils. The lifecycle callbacks record
 * the application and the latest created or resumed activity. selectLanguage saves the new choice
 * and updates the configuration of both. Those callbacks must be registered and must have seen an
 * activity before selectLanguage is called, since it uses the recorded references.
 */
package td.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;

import java.util.Locale;

/**
 * Keeps the game's chosen language and puts it on the application and on every activity. An empty
 * language is the device's own.
 */
public class MultiLanguageUtils {
    private static final String KEY_LANGUAGE = "language";
    private static Application application;
    private static Activity currentActivity;

    public static final Application.ActivityLifecycleCallbacks callbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            application = activity.getApplication();
            currentActivity = activity;
            // Read with an empty-string default, so a first run with nothing saved uses the device
            // locale.
            applyLanguage(activity, (String) SPUtils.get(activity, KEY_LANGUAGE, ""));
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            currentActivity = activity;
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };

    public static void selectLanguage(String language) {
        SPUtils.put(application, KEY_LANGUAGE, language);
        applyLanguage(application, language);
        applyLanguage(currentActivity, language);
    }

    private static void applyLanguage(Context context, String language) {
        // Example: "en-US" becomes Locale.forLanguageTag("en-US"), while "" takes the first of the
        // system's own locales rather than the app's current one.
        Locale locale = language.isEmpty() ? Resources.getSystem().getConfiguration().getLocales().get(0)
                : Locale.forLanguageTag(language);
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
