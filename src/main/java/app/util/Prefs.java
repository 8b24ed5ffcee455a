/*
 * Reads and writes SharedPreferences through static helpers over files taken from the
 * PreferencesManager cache, which must already hold the requested name. Typed getters supply fixed
 * defaults: false, 0, the empty string or an empty set. Doubles are kept as strings, and values
 * with no native type go through JSON via HelpersKt. The Object-based set methods choose the file
 * from an owner argument and dispatch on the value's runtime type. Version-code and old-prefix
 * helpers read and clean up older keys.
 */
package app.util;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import androidx.annotation.StringRes;

import com.dorderio.certificates.R;
import com.dorderio.core.util.HelpersKt;
import com.google.gson.reflect.TypeToken;

import java.util.HashSet;
import java.util.Set;

import kotlin.jvm.internal.Intrinsics;

/**
 * Static helpers over SharedPreferences. The put*2 and remove methods write synchronously with
 * commit and return its success flag.
 */
public final class Prefs {
    /**
     * When the key is absent or parsing gives null, the result is parsed from "[]" instead. The
     * second null check throws if that also yields null, so T must be a type an empty JSON array
     * can produce.
     */
    public static final <T> T getJson(SharedPreferences prefs, String key, TypeToken<T> typeToken) {
        String json = prefs.getString(key, "[]");
        Intrinsics.checkNotNull(json);
        Object parsed = HelpersKt.fromJsonSafely(json, typeToken, "");
        if (parsed != null) {
            return (T) parsed;
        }
        Object emptyValue = HelpersKt.fromJsonSafely("[]", typeToken, "");
        Intrinsics.checkNotNull(emptyValue);
        return (T) emptyValue;
    }

    /**
     * Reads the version key as an int, defaulting to 0 when absent.
     */
    public static int getVersionCode(SharedPreferences prefs) {
        return prefs.getInt(ThemeUtils.getString(R.string.key_version_code), 0);
    }

    /**
     * Reads the same key as a long, the type that setVersionCode writes.
     */
    public static long getVersionCodeLong(SharedPreferences prefs) {
        return prefs.getLong(ThemeUtils.getString(R.string.key_version_code), 0L);
    }

    public static SharedPreferences getPreferences(String name) {
        PreferencesManager manager = PreferencesManager.INSTANCE;
        // A plain map read without the manager's lock. An uncached name, including null for the
        // default file, makes the null check throw.
        SharedPreferences sharedPreferences = PreferencesManager.preferencesByName.get(name);
        Intrinsics.checkNotNull(sharedPreferences);
        return sharedPreferences;
    }

    public static SharedPreferences getDefaultPreferences() {
        return getPreferences(null);
    }

    /**
     * With a token, the value is serialized by that type even when null. Without one, a non-null
     * value is serialized by its runtime class and null removes the key. This only stages the
     * change; nothing is saved until commit.
     */
    public static final <T> Editor editValue(Editor editor, String key, T value, TypeToken<T> typeToken) {
        if (typeToken != null) {
            Editor result = editor.putString(key, HelpersKt.toJson(typeToken, value));
            return result;
        } else if (value != null) {
            Editor result = editor.putString(key, HelpersKt.toJsonString(value));
            return result;
        } else {
            Editor result = editor.remove(key);
            return result;
        }
    }

    public static Editor editDefault() {
        SharedPreferences defaultPreferences = getPreferences(null);

        return edit(defaultPreferences);
    }

    public static final boolean getBoolean(android.content.SharedPreferences prefs, String key) {
        return prefs.getBoolean(key, false);
    }

    /**
     * Stored text that is not a number makes parseDouble throw NumberFormatException. Example:
     * "2.5" gives 2.5, and an absent key gives defaultValue.
     */
    public static final double getDouble(android.content.SharedPreferences prefs, String key, double defaultValue) {
        String stored = prefs.getString(key, null);
        if (stored != null) {
            defaultValue = Double.parseDouble(stored);
        }
        return defaultValue;
    }

    /**
     * Returns an uncommitted editor, so each caller must commit or apply it; that is why the lint
     * warning is suppressed.
     */
    @SuppressLint({"CommitPrefEdits"})
    public static final Editor edit(android.content.SharedPreferences sharedPreferences) {
        Editor editor = sharedPreferences.edit();
        return editor;
    }

    public static final int getInt(android.content.SharedPreferences prefs, String key) {
        return prefs.getInt(key, 0);
    }

    public static final long getLong(android.content.SharedPreferences prefs, String key) {
        return prefs.getLong(key, 0);
    }

    /**
     * Takes the key from a string resource. The null check throws only if a null default is passed
     * and the key is absent.
     */
    public static final String getStringRes(android.content.SharedPreferences sharedPreferences, @StringRes int resId, String defaultValue) {
        String value = sharedPreferences.getString(ThemeUtils.getString(resId), defaultValue);
        Intrinsics.checkNotNull(value);
        return value;
    }

    public static final String getString(android.content.SharedPreferences prefs, String key) {
        String value = prefs.getString(key, "");
        Intrinsics.checkNotNull(value);
        return value;
    }

    public static final Set<String> getStringSet(android.content.SharedPreferences prefs, String key) {
        // A missing key gives a new empty set.
        Set<String> values = prefs.getStringSet(key, new HashSet());
        Intrinsics.checkNotNull(values);
        return values;
    }

    public static final void setVersionCode(android.content.SharedPreferences prefs) {
        // Writes a fixed value as a long and commits it, the type getVersionCodeLong reads back.
        putLong(prefs, ThemeUtils.getString(R.string.key_version_code), 526L);
    }

    public static final void setStringRes(android.content.SharedPreferences sharedPreferences, @StringRes int resId, String value) {
        putString(sharedPreferences, ThemeUtils.getString(resId), value);
    }

    public static final boolean putInt(android.content.SharedPreferences prefs, String key, int value) {
        // Each put method opens its own editor and commits synchronously, so several calls mean
        // several writes. To batch changes, use edit with a single commit.
        return edit(prefs).putInt(key, value).commit();
    }

    public static final boolean putLong(android.content.SharedPreferences prefs, String key, long value) {
        return edit(prefs).putLong(key, value).commit();
    }

    public static final <T> boolean putValue(android.content.SharedPreferences prefs, String key, T value, TypeToken<T> typeToken) {
        return editValue(edit(prefs), key, value, typeToken).commit();
    }

    public static final boolean putString(android.content.SharedPreferences prefs, String key, String value) {
        return edit(prefs).putString(key, value).commit();
    }

    public static final boolean putStringSet(android.content.SharedPreferences prefs, String key, Set<String> value) {
        return edit(prefs).putStringSet(key, value).commit();
    }

    public static final boolean putBoolean(android.content.SharedPreferences prefs, String key, boolean value) {
        return edit(prefs).putBoolean(key, value).commit();
    }

    public static final void putDouble(Editor editor, String key, double value) {
        // Only stages the text from String.valueOf on the given editor, the form getDouble parses;
        // e.g. 2.5 becomes "2.5". The caller commits.
        editor.putString(key, String.valueOf(value));
    }

    public static final boolean remove(android.content.SharedPreferences prefs, String key) {
        return edit(prefs).remove(key).commit();
    }

    /** Legacy key prefixes, removed by the migrations of LegacyKt. */
    public static final String KEY_FREE_USES_TOTAL_EXPENSIVE_WATERMARKED_PREFIX = "prefsKeyFreeUsesTotalExpensiveWatermarked_";
    public static final String KEY_FREE_USES_TOTAL_FREE_PREFIX = "prefsKeyFreeUsesTotalFree_";
    public static final String KEY_FREE_USES_USED_PREFIX = "prefsKeyFreeUsesUsed_";
    public static final String KEY_COMPANIES_DETAILS_PREFIX = "prefsKeyCompanyByIdFor_";
    public static final String KEY_LAST_MARKETPLACE_SEARCH_KEYWORD_PREFIX = "prefsKeyLastSearchFor_";
    public static final String KEY_LAST_MARKETPLACE_SEARCH_TYPE_PREFIX = "prefsKeyLastSearchTypeFor_";

    /** The version code as builds before the long one stored it (an int). */
    public static long getVersionLegacy(SharedPreferences prefs) {
        return getVersionCode(prefs);
    }

    /** Removes the keys of features that are gone from the app preferences. */
    public static void clearLegacyKeys(SharedPreferences prefs) {
        Editor editor = edit(prefs);
        // Loops over a copy of the keys; the removals go to the editor and take effect only at the
        // commit below.
        for (String key : new HashSet<>(prefs.getAll().keySet())) {
            // Only the three free-use prefixes are matched; the company and search prefixes are
            // left in place.
            if (key.startsWith(KEY_FREE_USES_TOTAL_EXPENSIVE_WATERMARKED_PREFIX) || key.startsWith(KEY_FREE_USES_TOTAL_FREE_PREFIX)
                    || key.startsWith(KEY_FREE_USES_USED_PREFIX))
                editor.remove(key);
        }
        // One commit covers all removals, and its result is ignored.
        editor.commit();
    }

    /**
     * Writes [value] under [key], by its type: String, Boolean, Integer, Long, Float, a set of
     * strings, or anything else as JSON; null removes the key. Returns whether it was saved.
     */
    @SuppressWarnings("unchecked")
    public static boolean put(SharedPreferences prefs, String key, Object value) {
        Editor editor = edit(prefs);
        // Double is also handled, staged as text via putDouble, so it must be read back with
        // getDouble. Any other object falls to editValue without a token, becoming JSON of its
        // runtime class.
        if (value == null) editor.remove(key);
        else if (value instanceof String) editor.putString(key, (String) value);
        else if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
        else if (value instanceof Integer) editor.putInt(key, (Integer) value);
        else if (value instanceof Long) editor.putLong(key, (Long) value);
        else if (value instanceof Float) editor.putFloat(key, (Float) value);
        else if (value instanceof Double) putDouble(editor, key, (Double) value);
        else if (value instanceof Set) editor.putStringSet(key, (Set<String>) value);
        else editValue(editor, key, value, null);
        return editor.commit();
    }

    /**
     * The preferences of [owner]: a user id names that user's preferences; a context or null
     * gives the app preferences.
     */
    private static SharedPreferences of(Object owner) {
        // Any owner that is not a String selects the default file, not only a context or null.
        return owner instanceof String ? getPreferences((String) owner) : getPreferences(null);
    }

    /** Writes [value] under [key] in the preferences of [owner] (see [put]). */
    public static boolean set(Object owner, String key, Object value) {
        return put(of(owner), key, value);
    }

    public static boolean setInt(Object owner, String key, int value) {
        // Same owner rule as set, committed at once.
        return putInt(of(owner), key, value);
    }

    /** Records that the thing [key] names has been shown. */
    public static boolean setShown(Object owner, String key) {
        // Stores true under key and commits at once.
        return putBoolean(of(owner), key, true);
    }
}
