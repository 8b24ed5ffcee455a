/*
 * Keeps one process-wide cache of SharedPreferences keyed by file name, with null for the default
 * file, plus a list of named files to preload. getPreferences fills the cache under a lock.
 * Prefs.getPreferences later reads the same map without the lock and throws when a name was never
 * cached, so preloadAll or a cached getPreferences call must come first. The preload list is
 * itself stored in the default file.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import app.resource.StringIds;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

public final class PreferencesManager {

    public static final PreferencesManager INSTANCE = new PreferencesManager();

    public static final HashMap<String, SharedPreferences> preferencesByName = new HashMap<>();

    // Bit 2 of the mask falls back to the default (null) name, bit 4 falls back to caching.
    public static SharedPreferences getPreferencesWithDefaults(PreferencesManager manager, Context context, String name, boolean useCache, int mask) {
        // Example: mask 6 gives the default file with caching on, whatever name and useCache were
        // passed; mask 0 passes both through.
        String actualName;
        if ((mask & 2) != 0) {
            actualName = null;
        } else {
            actualName = name;
        }
        if ((mask & 4) != 0) {
            useCache = true;
        }
        return manager.getPreferences(context, actualName, useCache);
    }

    public static Set getTargets() {
        // Needs the default file to be cached already; returns the empty set when no targets are
        // stored.
        SharedPreferences preferences = Prefs.getPreferences((String) null);
        int keyRes = StringIds.key_preference_targets;
        HashSet<String> defaultValue = new HashSet<>();
        Set<String> stringSet = preferences.getStringSet(ThemeUtils.getString(keyRes), defaultValue);
        Intrinsics.checkNotNull(stringSet);
        return stringSet;
    }

    public final void addTargets(String... names) {
        Set<String> targets = getTargets();
        // Copies into an insertion-ordered set sized for both inputs and commits the result.
        // Duplicates collapse, so existing {a} plus names a, b gives {a, b}.
        Set<String> updated = new LinkedHashSet<>(MapsKt.mapCapacity(targets.size() + names.length));
        updated.addAll(targets);
        CollectionsKt.addAll(updated, names);
        Prefs.putStringSet(Prefs.getPreferences((String) null), ThemeUtils.getString(StringIds.key_preference_targets), updated);
    }

    /** The named file (the default file for null), cached. */
    public final SharedPreferences getPreferences(Context context, String name) {
        return getPreferences(context, name, true);
    }

    public final synchronized SharedPreferences getPreferences(Context context, String name, boolean useCache) {
        // Opens a fresh instance when caching is off or the name is new. With useCache false the
        // result is not stored, and any cached entry stays as it was.
        if (!useCache || !preferencesByName.containsKey(name)) {
            Context appContext = context.getApplicationContext();
            SharedPreferences preferences;
            if (name != null) {
                preferences = appContext.getSharedPreferences(name, Context.MODE_PRIVATE);
            } else {
                preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
            }
            if (useCache) {
                HashMap<String, SharedPreferences> hashMap = preferencesByName;
                hashMap.put(name, preferences);
            }
            return preferences;
        }
        // Cache hit, served through the same map lookup that the static helpers use.
        return Prefs.getPreferences(name);
    }

    public final synchronized void preloadAll(Context context) {
        Context appContext = context.getApplicationContext();
        // Caches the default file first, because getTargets below reads the target list from it
        // through the static cache lookup.
        getPreferencesWithDefaults(this, appContext, null, true, 2);
        for (String name : (Set<String>) getTargets()) {
            INSTANCE.getPreferences(appContext, name, true);
        }
    }
}
