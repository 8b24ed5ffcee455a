package utils

import android.content.SharedPreferences
import android.view.View
import androidx.annotation.Px
import app.util.Prefs
import app.util.ThemeUtils
import java.util.Locale

/** The locale the app's texts are shown in now. */
fun currentLocale(): Locale =
    try {
        // An empty locale list gives null, hence the default; any throw, such as getLocales
        // missing below API 24, falls back to it as well.
        ThemeUtils.configuration.locales[0] ?: Locale.getDefault()
    } catch (t: Throwable) {
        Locale.getDefault()
    }

/** The double stored (as text) under [key], [defaultValue] when there is none. */
fun SharedPreferences.getDouble(key: String, defaultValue: Double): Double = Prefs.getDouble(this, key, defaultValue)

/** Sets the same top and bottom padding, keeping the side paddings. */
fun View.setVerticalPadding(@Px padding: Int) = setPadding(paddingLeft, padding, paddingRight, padding)
