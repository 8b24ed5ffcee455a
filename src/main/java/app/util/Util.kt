package app.util

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.content.SharedPreferences
import android.view.View
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import java.io.File
import java.io.InputStream

// Preference, string and resource helpers in the forms Kotlin callers use; values come from
// Prefs and ThemeUtils.

/** The string stored under [key], empty when there is none. */
fun SharedPreferences.string(key: String): String = Prefs.getString(this, key)

/** A string resource, formatted with [formatArgs] when there are any. */
fun string(@StringRes id: Int, vararg formatArgs: Any?): String =
    if (formatArgs.isEmpty()) ThemeUtils.getString(id) else ThemeUtils.formatString(id, *formatArgs)

/** A string resource formatted with [formatArgs]. */
fun formatString(@StringRes id: Int, vararg formatArgs: Any?): String = ThemeUtils.formatString(id, *formatArgs)

/** A number in the app's locale format, at most four decimals and no grouping. */
fun formatNumber(number: Number): String = ThemeUtils.formatNumber(number)

/**
 * As an extension, formatNumber(Number) would clash on the JVM with the top-level function above.
 */
@JvmName("formatNumberOf")
fun Number.formatNumber(): String = ThemeUtils.formatNumber(this)

fun SharedPreferences.readString(key: String): String = Prefs.getString(this, key)

/**
 * Kept apart by JVM name from the extension readString, which has the same signature.
 */
@JvmName("readStringOf")
fun readString(prefs: SharedPreferences, key: String): String = Prefs.getString(prefs, key)

/** The rest of the stream as UTF-8 text; the stream is closed after when [close] is true. */
fun InputStream.readString(close: Boolean): String {
    val text = bufferedReader(Charsets.UTF_8).let { reader -> reader.readText() }
    // Only the stream is closed, and only on request; otherwise the caller closes it.
    if (close) close()
    return text
}

/**
 * Stores [value] under [key]: on [editor] when one is given (the caller applies it), else at
 * once, returning whether it was saved.
 */
fun SharedPreferences.putString(key: String, value: String?, editor: SharedPreferences.Editor? = null): Boolean {
    // With an editor the value is only staged and true comes back at once; nothing is saved until
    // the caller applies.
    if (editor != null) {
        editor.putString(key, value)
        return true
    }
    return Prefs.putString(this, key, value)
}

fun SharedPreferences.setString(key: String, value: String?): Boolean = Prefs.putString(this, key, value)

fun SharedPreferences.putBoolean(key: String, value: Boolean): Boolean = Prefs.putBoolean(this, key, value)

/** The long stored under [key], 0 when there is none. */
fun SharedPreferences.getLong(key: String): Long = Prefs.getLong(this, key)

/** Stores the current time in milliseconds under [key]. */
fun SharedPreferences.putCurrentTime(key: String): Boolean = Prefs.putLong(this, key, System.currentTimeMillis())

/** The id of the resource named [name] of [type] ("string", "drawable", ...), 0 when missing. */
fun getResourceId(name: String, type: String?): Int = ThemeUtils.getResourceId(name, type)

/**
 * The JVM name keeps it apart from getResourceId(String, String?) above.
 */
@JvmName("getResourceIdOf")
fun String.getResourceId(type: String?): Int = ThemeUtils.getResourceId(this, type)

/** A color resource with the theme of this fragment's activity. */
@ColorInt
fun Fragment.getFragmentColor(@ColorRes id: Int): Int = ThemeUtils.getFragmentColor(this, id)

/** Where downloaded media files are cached. */
val mediaCacheDir: File
    get() = File(ThemeUtils.cacheDir, "media").apply { mkdirs() }

/** Preference files by name, opened on the context given. */
object PrefsProvider {
    /**
     * Private to the app; the same name returns the same SharedPreferences instance.
     */
    @JvmStatic
    @JvmOverloads
    fun getPrefs(context: Context, name: String, create: Boolean = true): SharedPreferences =
        context.getSharedPreferences(name, Context.MODE_PRIVATE)
}

/**
 * Ends a fade out: [view] is set to GONE when [hide] is true, then [onEnd] runs; [onStart] runs
 * when the fade starts.
 */
class FadeOutListener(
    private val onStart: (() -> Unit)?,
    private val view: View,
    private val hide: Boolean,
    private val onEnd: (() -> Unit)?
) : AnimatorListenerAdapter() {
    override fun onAnimationStart(animation: Animator) {
        onStart?.invoke()
    }

    /**
     * Also called after a cancel, so a cancelled fade still hides the view.
     */
    override fun onAnimationEnd(animation: Animator) {
        // Hidden before onEnd runs, so onEnd sees it GONE.
        if (hide) view.visibility = View.GONE
        onEnd?.invoke()
    }
}
