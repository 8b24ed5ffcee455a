/*
 * Pull-out text picker with search, built from up to three tabs: text banners plus personal and
 * workspace brand-kit texts. Two constructor arguments set whether text is being replaced and
 * whether own elements may be added. The replace flag removes the banner tab, and both flags are
 * passed on to the page fragments as they are created. After the base setup it registers the
 * search field and the clear button with the textPicker objects.
 */
package app.editor

import android.os.Bundle
import android.view.View
import com.dorderio.app.Screen
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.utilities.isInCompany
import com.dorderio.app.utilities.test.textPicker
import com.dorderio.certificates.R
import com.dorderio.core.fragment.ScreenFragment
import app.search.FragmentUtils
import app.util.FragmentScreen

class PullOutTextPickerFragment : PullOutSearchBoxFragment() {
    override val screen get() = Screen.PULL_OUT_TEXT_PICKER

    /**
     * Both flags are false unless onCreate finds them set in the arguments.
     */
    private var replaceText = false
    private var addOwnElements = false

    override fun loadData2(args: Bundle?) {
        super.loadData2(args)

        // This runs after super.loadData2, because searchText and btnClear look up views that the
        // base setup has made ready.
        textPicker.textField.search.set(searchText)
        textPicker.button.clearSearch.set(btnClear)
    }

    override fun loadPages() {
        // When replacing text, only the brand-kit tabs are shown.
        if (!replaceText)
            addPageWithIcon(Screen.TEXT_BANNER_PICKER, R.string.text, testKey = textPicker.button.text.key)

        addPageWithIcon(Screen.BRAND_KIT_TEXTS, R.string.my_assets, testKey = textPicker.button.brandKit.key)

        if (isInCompany())
            // The workspace tab shares its screen with the personal one. addPageFragment tells
            // them apart by position.
            addPageWithIcon(Screen.BRAND_KIT_TEXTS, R.string.workspace_assets, testKey = textPicker.button.companyAssets.key)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        replaceText = arguments?.getBoolean("argEditorReplaceText") == true
        addOwnElements = arguments?.getBoolean("argAddOwnElements") == true
    }

    override fun addPageFragment(position: Int, pageScreen: FragmentScreen, pageFragment: ScreenFragment) {
        super.addPageFragment(position, pageScreen, pageFragment)

        // Every page receives the own-elements flag.
        FragmentUtils.argumentsOf(pageFragment).putBoolean("argAddOwnElements", addOwnElements)

        // Only brand-kit pages get a context and the replace flag. A page placed past the first
        // index of its screen is the workspace tab and gets the company context.
        if (pageScreen == Screen.BRAND_KIT_TEXTS) {
            FragmentUtils.argumentsOf(pageFragment).apply {
                putInt(
                    "argBrandKitContext",
                    if (position > indexOfPage(pageScreen)) BrandKitContext.EDITOR_COMPANY_ASSETS.ordinal
                    else BrandKitContext.EDITOR_USER_ASSETS.ordinal
                )
                putBoolean("argEditorReplaceText", replaceText)
            }
        }
    }

    private var viewCache = mutableMapOf<Int, View>()

    /**
     * Only views that are found get cached. A missing view returns null without caching.
     */
    override fun findViewCached(id: Int): View? =
        viewCache.getOrPut(id) { view?.findViewById(id) ?: return null }

    /**
     * The cache is cleared so later lookups do not return views from the destroyed hierarchy.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }

    override fun clearCache() {
        viewCache.clear()
    }
}
