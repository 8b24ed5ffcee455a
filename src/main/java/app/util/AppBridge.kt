package app.util

import android.content.Context

/** What depends on the resources ThemeUtils caches and must follow when they change. */
object AppBridge {
    /** The locale may have changed with the resources: number formats are built again on next use. */
    @JvmStatic
    fun onResourcesUpdated(context: Context) {
        // All three are cleared together, so no format of the old locale stays.
        ThemeUtils.numberFormat = null
        ThemeUtils.decimalNumberFormat = null
        ThemeUtils.numberFormatSymbols = null
    }
}
