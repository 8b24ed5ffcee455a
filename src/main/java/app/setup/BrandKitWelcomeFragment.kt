/*
 * Fills the brand kit welcome screen: on a German locale it sets a fixed extra greeting, and in
 * every case it sets the title to a premium welcome formatted with the user's first name.
 */
package app.setup

import android.annotation.SuppressLint
import android.os.Bundle
import com.dorderio.app.Screen
import com.dorderio.app.utilities.getLocale
import com.dorderio.app.utilities.getUserFirstName
import com.dorderio.certificates.R
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.view.TextView
import app.resources.ViewIds
import app.util.ThemeUtils
import java.util.Locale

class BrandKitWelcomeFragment : ScreenFragment(), CompletionListener {

    override val screen = Screen.BRAND_KIT_WELCOME

    override fun getLayoutId() = R.layout.fragment_brand_kit_welcome

    @SuppressLint("SetTextI18n")
    override fun loadData(savedInstanceState: Bundle?) {
        // Only the language code is compared, so any German region matches; in other languages
        // tvWelcomeGerman keeps its layout text.
        if (getLocale().language == Locale.GERMAN.language)
            requireView().findViewById<TextView>(ViewIds.tvWelcomeGerman).text = "Welcome"

        requireView().findViewById<TextView>(ViewIds.tvTitle).text = ThemeUtils.formatString(R.string.welcome_to_premium_s, getUserFirstName())
    }

    override fun onComplete(action: () -> Unit) {
        action()
    }
}
