package screens

import com.dorderio.app.Screen
import com.dorderio.core.util.toReadableForm

/** Titles of the app's screens. */
object ScreenTitles {
    /** The title a screen is shown and tracked under: its name in words ("BRAND_KIT" -> "Brand kit"). */
    @JvmStatic
    fun getTitle(screen: Screen): String = screen.toReadableForm()
}
