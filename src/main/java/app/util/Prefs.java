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
 * Static helpers over SharedPreferences. The put*2 and remove2 methods write synchronously with
 * commit and return its success flag.
 */
public final class Prefs {
    public static final <T> T getJson(SharedPreferences getJson, String key, TypeToken<T> typeToken) {
        // A missing key reads as "[]". If the stored text yields null from fromJsonSafely, the
        // value parsed from "[]" is returned instead, so T must accept an empty array.
        String string = getJson.getString(key, "[]");
        Intrinsics.checkNotNull(string);
        Object fromJsonSafely = HelpersKt.fromJsonSafely(string, typeToken, "");
        if (fromJsonSafely != null) {
            return (T) fromJsonSafely;
        }
        Object fromJsonSafely2 = HelpersKt.fromJsonSafely("[]", typeToken, "");
        Intrinsics.checkNotNull(fromJsonSafely2);
        return (T) fromJsonSafely2;
    }

    public static int getVersionCode(SharedPreferences prefs) {
        return prefs.getInt(ThemeUtils.getString(R.string.key_version_code), 0);
    }

    /**
     * Reads the version key as a long, matching the type setVersionCode writes; 0 when absent.
     */
    public static long getVersionCodeLong(SharedPreferences prefs) {
        return prefs.getLong(ThemeUtils.getString(R.string.key_version_code), 0L);
    }

    /**
     * Only returns files already cached by PreferencesManager; an uncached name fails the not-null
     * check.
     */
    public static SharedPreferences getPreferences(String str) {
        PreferencesManager manager = PreferencesManager.INSTANCE;
        SharedPreferences sharedPreferences = PreferencesManager.preferencesByName.get(str);
        Intrinsics.checkNotNull(sharedPreferences);
        return sharedPreferences;
    }

    public static SharedPreferences getDefaultPreferences() {
        return getPreferences(null);
    }

    public static final <T> Editor editValue(Editor editValue, String key, T value, TypeToken<T> typeToken) {
        // With a type token the value is serialized as that type; otherwise its runtime class is
        // used. A null value without a token removes the key.
        if (typeToken != null) {
            Editor putString = editValue.putString(key, HelpersKt.toJson(typeToken, value));
            return putString;
        } else if (value != null) {
            Editor putString2 = editValue.putString(key, HelpersKt.toJsonString(value));
            return putString2;
        } else {
            Editor remove = editValue.remove(key);
            return remove;
        }
    }

    public static Editor editDefault() {
        SharedPreferences defaultPreferences = getPreferences(null);

        return edit(defaultPreferences);
    }

    public static final boolean getBoolean(android.content.SharedPreferences getBoolean, String key) {
        return getBoolean.getBoolean(key, false);
    }

    public static final double getDouble(android.content.SharedPreferences getDouble, String key, double defaultValue) {
        // Doubles are stored as strings by putDouble and parsed back here. A missing key yields
        // defaultValue, and non-numeric text throws NumberFormatException.
        String string = getDouble.getString(key, null);
        if (string != null) {
            defaultValue = Double.parseDouble(string);
        }
        return defaultValue;
    }

    /**
     * Only opens an editor; the caller must apply or commit it.
     */
    @SuppressLint({"CommitPrefEdits"})
    public static final Editor edit(android.content.SharedPreferences sharedPreferences) {
        Editor edit = sharedPreferences.edit();
        return edit;
    }

    public static final int getInt(android.content.SharedPreferences getInt, String key) {
        return getInt.getInt(key, 0);
    }

    public static final long getLong(android.content.SharedPreferences getLong, String key) {
        return getLong.getLong(key, 0);
    }

    public static final String getStringRes(android.content.SharedPreferences sharedPreferences, @StringRes int resId, String defaultValue) {
        String string = sharedPreferences.getString(ThemeUtils.getString(resId), defaultValue);
        Intrinsics.checkNotNull(string);
        return string;
    }

    public static final String getString(android.content.SharedPreferences getString, String key) {
        // A missing key reads as an empty string, never null.
        String string = getString.getString(key, "");
        Intrinsics.checkNotNull(string);
        return string;
    }

    public static final Set<String> getStringSet(android.content.SharedPreferences stringSet, String key) {
        Set<String> stringSet2 = stringSet.getStringSet(key, new HashSet());
        Intrinsics.checkNotNull(stringSet2);
        return stringSet2;
    }

    public static final void setVersionCode(android.content.SharedPreferences putLong2) {
        // Stores a fixed version code, 526, as a long under the version key.
        putLong2(putLong2, ThemeUtils.getString(R.string.key_version_code), 526L);
    }

    public static final void setStringRes(android.content.SharedPreferences sharedPreferences, @StringRes int resId, String value) {
        putString2(sharedPreferences, ThemeUtils.getString(resId), value);
    }

    public static final boolean putInt2(android.content.SharedPreferences putInt2, String key, int value) {
        return edit(putInt2).putInt(key, value).commit();
    }

    public static final boolean putLong2(android.content.SharedPreferences putLong2, String key, long value) {
        return edit(putLong2).putLong(key, value).commit();
    }

    public static final <T> boolean putValue(android.content.SharedPreferences remove, String key, T value, TypeToken<T> typeToken) {
        return editValue(edit(remove), key, value, typeToken).commit();
    }

    public static final boolean putString2(android.content.SharedPreferences putString2, String key, String value) {
        return edit(putString2).putString(key, value).commit();
    }

    public static final boolean putStringSet2(android.content.SharedPreferences putStringSet2, String key, Set<String> value) {
        return edit(putStringSet2).putStringSet(key, value).commit();
    }

    public static final boolean putBoolean2(android.content.SharedPreferences putBoolean2, String key, boolean value) {
        return edit(putBoolean2).putBoolean(key, value).commit();
    }

    public static final void putDouble(Editor putDouble, String key, double value) {
        // String.valueOf keeps enough digits for Double.parseDouble in getDouble to return the
        // same value. The change is only staged on the editor.
        putDouble.putString(key, String.valueOf(value));
    }

    public static final boolean remove2(android.content.SharedPreferences remove2, String key) {
        return edit(remove2).remove(key).commit();
    }
}
