@file:JvmMultifileClass
@file:JvmName("HelpersKt")

package com.dorderio.core.util

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.widget.EditText
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.fragment.app.Fragment
import app.util.ThemeUtils
import com.dorderio.core.base.Config
import java.io.File
import java.util.Locale

/** The color with its alpha replaced by [alpha] (0 to 255). */
@ColorInt
fun withAlpha(@ColorInt color: Int, alpha: Int): Int = ColorUtils.setAlphaComponent(color, alpha.coerceIn(0, 255))

@JvmName("withAlphaOf")
infix fun Int.withAlpha(alpha: Int): Int = withAlpha(this, alpha)

/** True if both colors have the same red, green and blue, whatever their alpha. */
infix fun Int.isSameColor(@ColorInt other: Int?): Boolean = isSameRgb(this, other)

/** "#RRGGBB", without alpha. */
fun Int.toHexColor(): String = String.format(Locale.US, "#%06X", 0xFFFFFF and this)

/**
 * Property form of toHexColor(); alpha is dropped, so 0x80FF0000 reads "#FF0000".
 */
val Int.toHexColor: String
    @JvmName("hexColorOf")
    get() = toHexColor()

@JvmName("toHexColorOf")
fun toHexColor(@ColorInt color: Int): String = color.toHexColor()

/** The color of a "#RGB", "RGB", "#RRGGBB" or "#AARRGGBB" string, or null if it is not one. */
fun String.parseColorOrNull(): Int? = parseColorOrNull(3, this)

/**
 * Whitespace around it and one leading "#" are ignored; null input gives null without logging.
 */
fun parseColorOrNull(logPriority: Int, color: String?): Int? {
    val hex = color?.trim()?.removePrefix("#") ?: return null
    // A three-digit form doubles each digit: "F0A" becomes "FF00AA".
    val full = if (hex.length == 3) hex.map { "$it$it" }.joinToString("") else hex
    return try {
        // Only 6 or 8 digits are parsed, and other lengths give null without logging; a non-hex
        // digit makes parseColor throw, which is logged at logPriority.
        when (full.length) {
            6 -> Color.parseColor("#$full")
            8 -> Color.parseColor("#$full")
            else -> null
        }
    } catch (e: IllegalArgumentException) {
        writeLog(logPriority, "Not a color: $color", e)
        null
    }
}

fun isDarkColor(@ColorInt color: Int): Boolean = ThemeUtils.isDarkColor(color)

@ColorInt
fun colorResource(@ColorRes colorRes: Int, context: Context): Int = ContextCompat.getColor(context, colorRes)

fun drawableResource(@DrawableRes drawableRes: Int, context: Context): Drawable? = ContextCompat.getDrawable(context, drawableRes)

/** The theme's primary text color. */
@ColorInt
fun textColor(context: Context): Int =
    ThemeUtils.getThemeColor(context, android.R.attr.textColorPrimary, if (ThemeUtils.isDarkMode(context)) Color.WHITE else Color.BLACK)

/** The white-label color that overrides the theme, or null when the app runs with its own theme. */
@ColorInt
fun themeOverride(context: Context): Int? = Config.statusBarColor

/** True when the white-label color is light, so the app keeps a light theme. */
fun forcesLightTheme(context: Context): Boolean =
    themeOverride(context)?.let { !ThemeUtils.isDarkColor(it) } ?: false

/** Folder of the app's temporary copies. */
val appCacheFolder: File
    get() = ThemeUtils.tempDir

/**
 * When whitelabeled is false the view keeps its colors.
 */
fun TextView.applyTextColors(ctx: Context, whitelabeled: Boolean) {
    if (whitelabeled)
        applyWhitelabelText(ctx)
}

/** Styles the field for the white-label accent; the second pass (after layout) styles its layout. */
fun EditText.applyEditTextStyle(fragment: Fragment? = null, includeColors: Boolean = false, pass: Int = 0) {
    // Nothing is styled unless includeColors is true; any pass above 0 also styles the text input
    // layout.
    if (includeColors)
        applyWhitelabel(fragment, textInputLayout = pass > 0)
}
