package theme

import android.content.Context
import androidx.annotation.ColorInt
import app.util.ThemeUtils

/** The white-label accent, null when the app runs with its own theme. */
val Context.backgroundAccent: Int?
    @ColorInt get() = ThemeUtils.getBackgroundAccent(this)

/** The accent the app's controls use: the white-label accent, else the theme accent. */
val Context.defaultAccentColor: Int
    @ColorInt get() = ThemeUtils.getDefaultAccentColor(this)

/**
 * Gives the same color as the extension, for callers whose Context may be null.
 */
@ColorInt
fun defaultAccentColor(context: Context?): Int = ThemeUtils.getDefaultAccentColor(context)
