// Stands in for the Lokalise Android SDK (com.lokalise.android:sdk, imported as co.lokalise.android.sdk; not served): no over-the-air bundles, the app's own strings in the chosen locale.
package co.lokalise.android.sdk;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import co.lokalise.android.sdk.core.callbacks.LokaliseCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class LokaliseSDK {
    private static final LokaliseSDK instance = new LokaliseSDK();
    private static final List<LokaliseCallback> callbacks = new ArrayList<>();
    private static String apiToken;
    private static String projectId;
    private static Context appContext;
    private static boolean preRelease;
    private static Locale locale;

    private LokaliseSDK() {
    }

    public static LokaliseSDK getInstance() {
        return instance;
    }

    public static void init(String apiToken, String projectId, Context context) {
        LokaliseSDK.apiToken = apiToken;
        LokaliseSDK.projectId = projectId;
        LokaliseSDK.appContext = context.getApplicationContext();
    }

    public static void setPreRelease(boolean preRelease) {
        LokaliseSDK.preRelease = preRelease;
    }

    /** Like the SDK, also makes the locale the default one, which the app compares a new locale with. */
    public static void setLocale(String language, String country) {
        locale = new Locale(language, country == null ? "" : country);
        Locale.setDefault(locale);
        if (appContext != null) {
            instance.updateContext(appContext);
        }
    }

    public static void addCallback(LokaliseCallback callback) {
        callbacks.add(callback);
    }

    /** There is no translation server here: the bundled strings stay, so no revision changes and no callback fires. */
    public static void updateTranslations() {
    }

    public static boolean getVectorCompatMode() {
        return false;
    }

    /** Applies the locale set through setLocale to the context's configuration. */
    @SuppressWarnings("deprecation")
    public void updateContext(Context context) {
        Locale wanted = locale;
        if (wanted == null) {
            return;
        }
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        if (!wanted.equals(configuration.locale)) {
            configuration.setLocale(wanted);
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
    }
}
