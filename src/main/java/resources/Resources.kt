package resources

import android.content.Context
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.Dimension
import androidx.annotation.StringRes
import app.util.ThemeUtils

// Resource look-ups in the forms their callers use; the values come from app.util.ThemeUtils.

/** The text of this string resource, formatted with [formatArgs] when there are any. */
fun @receiver:StringRes Int.getString(vararg formatArgs: Any?): String =
    if (formatArgs.isEmpty()) ThemeUtils.getString(this) else ThemeUtils.formatString(this, *formatArgs)

/** This many dp in whole pixels. */
val Int.dpToPxInt: Int
    @Dimension get() = ThemeUtils.dpToPxInt(this)

@Dimension
fun Int.dpToPxInt(): Int = ThemeUtils.dpToPxInt(this)

/**
 * JvmName is needed because the Int.dpToPxInt() extension also compiles to dpToPxInt(int) in this
 * file, and the two would clash.
 */
@Dimension
@JvmName("dpToPxIntOf")
fun dpToPxInt(dp: Int): Int = ThemeUtils.dpToPxInt(dp)

/** This many dp in pixels. */
val Float.dpToPx: Float
    @Dimension get() = ThemeUtils.dpToPx(this)

val Int.dpToPx: Int
    /**
     * An Int of dp gives whole pixels, like dpToPxInt; use Float.dpToPx to keep the fraction.
     */
    @Dimension get() = ThemeUtils.dpToPxInt(this)

@Dimension
fun dpToPx(dp: Int): Int = ThemeUtils.dpToPxInt(dp)

@Dimension
fun dpToPx(dp: Float): Float = ThemeUtils.dpToPx(dp)

/** A color resource read without a theme (configuration qualifiers such as night still apply). */
@ColorInt
fun color(@ColorRes id: Int): Int = ThemeUtils.getColor(id, null)

/** A color resource with the theme of [context]. */
@ColorInt
fun color(@ColorRes id: Int, context: Context?): Int = ThemeUtils.getColor(id, context)

/** The number as the user's locale writes it. */
fun Int.format(): String = ThemeUtils.formatInt(this)

/**
 * The Float is widened to Double, so 0.1f reaches the formatter as 0.10000000149011612.
 */
fun Float.format(): String = ThemeUtils.formatDecimal(toDouble())
