package format

import app.util.ThemeUtils

/** The number in the user's locale digits, as typed in the number fields. */
val Int.formatted: String
    get() = ThemeUtils.formatInt(this)
