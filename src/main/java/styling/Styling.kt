package styling

import androidx.annotation.ColorInt
import app.util.ThemeUtils

/** A light color: not dark by ThemeUtils.isDarkColor (transparent counts as dark). */
fun isLightColor(@ColorInt color: Int): Boolean = !ThemeUtils.isDarkColor(color)

/** A whole number as the user's locale writes it. */
fun formatLong(value: Long): String = with(ThemeUtils) { value.formatLong() }
