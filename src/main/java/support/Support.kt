package support

import android.view.View
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import app.util.ThemeUtils

/** The surface color of the theme of this view. */
@ColorInt
fun View.getViewSurfaceColor(): Int = ThemeUtils.getSurfaceColor(context)

/**
 * JvmName is needed because the View extension above also compiles to getViewSurfaceColor(View).
 */
@ColorInt
@JvmName("getSurfaceColorOf")
fun getViewSurfaceColor(view: View): Int = ThemeUtils.getSurfaceColor(view.context)

/** Puts the drawable before the text (after it in right-to-left layouts); 0 removes it. */
fun setDrawableStart(@DrawableRes drawableRes: Int, view: TextView) {
    // Relative order is start, top, end, bottom; only start is replaced.
    val drawables = view.compoundDrawablesRelative
    val start = if (drawableRes != 0) ContextCompat.getDrawable(view.context, drawableRes) else null
    // Intrinsic bounds make the new drawable show at its own size.
    view.setCompoundDrawablesRelativeWithIntrinsicBounds(start, drawables[1], drawables[2], drawables[3])
}
