package core

import android.content.SharedPreferences
import androidx.annotation.StringRes
import app.util.Prefs

/** Something that happened in the app, posted on the event bus for the activity in front. */
interface AppEvent

/** Activities that start no session checks (billing, roles) when the app comes to the front. */
interface ExemptActivity

/** The string stored under the key named by the string resource [keyRes], [defaultValue] when there is none. */
fun SharedPreferences.getStringByRes(@StringRes keyRes: Int, defaultValue: String): String =
    Prefs.getStringRes(this, keyRes, defaultValue)

/** Stores [value] under the key named by the string resource [keyRes], at once. */
fun SharedPreferences.putStringByRes(@StringRes keyRes: Int, value: String?) =
    Prefs.setStringRes(this, keyRes, value)

/** Stages a double (as its text, which getDouble reads back). */
fun SharedPreferences.Editor.putDouble(key: String, value: Double): SharedPreferences.Editor =
    apply { Prefs.putDouble(this, key, value) }
