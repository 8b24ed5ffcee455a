/*
 * Builds the editor's element-picking pager. loadPages chooses which picker pages appear from
 * elementType, addOwnElements and restriction checks, and addPageFragment fills in each page's
 * arguments as the page is added. Both fields are read from the fragment arguments in onCreate,
 * and loadPages and addPageFragment need them set by then. The logo and icon brand-kit screens can
 * each appear twice, once for the user's assets and once for workspace assets. The two copies are
 * told apart only by page index.
 */
package app.editor

import android.os.Bundle
import app.search.ensureArguments
import app.util.FragmentScreen
import com.dorderio.app.Screen
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.model.ElementType
import com.dorderio.app.utilities.currentCompany
import com.dorderio.app.utilities.hasCompanyAssets
import com.dorderio.app.utilities.isAllowed
import com.dorderio.app.utilities.okHttpClient
import com.dorderio.app.utilities.test.elementPicker
import com.dorderio.certificates.R
import com.dorderio.core.fragment.ScreenFragment
import org.json.JSONObject

/**
 * Pager for picking elements in the editor.
 *
 * @property argAddOwnElements [Boolean] (arg, optional, default = false)
 *      True if the user should be allowed to add elements from their own files, false otherwise.
 * @property argElementType [ElementType] [Int] (arg, optional)
 *      The type of element to pick. Leave unspecified to allow picking of any element through multiple categories.
 */
class ElementPickerPage : PullOutSearchBoxFragment() {
    override val screen = Screen.PULL_OUT_ELEMENT_PICKER

    /**
     * Calls the base class first, then hands searchText and btnClear to the elementPicker test
     * handles.
     */
    override fun loadData2(savedInstanceState: Bundle?) {
        super.loadData2(savedInstanceState)
        elementPicker.textField.search.set(searchText)
        elementPicker.button.clearSearch.set(btnClear)
    }

    /**
     * One more than the column count; for example, 3 columns give a limit of 4.
     */
    override val pageLimit get() = getColumnCount() + 1

    override fun loadPages() {
        // Logo and icon types get only brand-kit pages of their own kind. A null or any other type
        // gets the mixed set in the else branch, which is gated by restrictions.
        when (elementType) {
            ElementType.logo -> {
                addPageWithIcon(
                    Screen.BRAND_KIT_LOGOS,
                    R.string.my_assets,
                    testKey = elementPicker.button.brandKit.key
                )
                // A second page for the same screen is added only when the company has assets;
                // addPageFragment marks it as workspace assets by its index.
                if (hasCompanyAssets()) {
                    addPageWithIcon(
                        Screen.BRAND_KIT_LOGOS,
                        R.string.workspace_assets,
                        testKey = elementPicker.button.companyAssets.key
                    )
                }
            }

            ElementType.icon -> {
                addPageWithIcon(
                    Screen.BRAND_KIT_ICONS,
                    R.string.my_assets,
                    testKey = elementPicker.button.brandKit.key
                )
                if (hasCompanyAssets()) {
                    addPageWithIcon(
                        Screen.BRAND_KIT_ICONS,
                        R.string.workspace_assets,
                        testKey = elementPicker.button.companyAssets.key
                    )
                }
            }

            else -> {
                // Stock stickers and shapes need both vector permissions and vector support on the
                // current company.
                if (
                // if vectors
                    isAllowed("vector_add", restrictions) &&
                    isAllowed("function_use_dorderio_vector", restrictions) &&
                    currentCompany.isVectorEnabled()
                ) {
                    addPageWithIcon(
                        Screen.STICKER_PICKER,
                        R.string.stock,
                        testKey = elementPicker.button.sticker.key
                    )
                    addPageWithIcon(
                        Screen.SHAPE_PICKER,
                        R.string.shapes,
                        testKey = elementPicker.button.shape.key
                    )
                }

                // Icons take priority: brand-kit logos appear only when icon_add is not allowed
                // but logo_add is.
                if (isAllowed("icon_add", restrictions)) {
                    addPageWithIcon(
                        Screen.BRAND_KIT_ICONS,
                        R.string.my_assets,
                        testKey = elementPicker.button.brandKit.key
                    )
                    if (hasCompanyAssets()) {
                        addPageWithIcon(
                            Screen.BRAND_KIT_ICONS,
                            R.string.workspace_assets,
                            testKey = elementPicker.button.companyAssets.key
                        )
                    }
                } else if (isAllowed("logo_add", restrictions)) {
                    addPageWithIcon(
                        Screen.BRAND_KIT_LOGOS,
                        R.string.my_assets,
                        testKey = elementPicker.button.brandKit.key
                    )
                    if (hasCompanyAssets()) {
                        addPageWithIcon(
                            Screen.BRAND_KIT_LOGOS,
                            R.string.workspace_assets,
                            testKey = elementPicker.button.companyAssets.key
                        )
                    }
                }

                // Gallery and more sources need the caller's opt-in, vector_add, and either logo
                // or icon permission.
                if (addOwnElements && isAllowed("vector_add", restrictions) &&
                    (isAllowed("logo_add", restrictions) || isAllowed("icon_add", restrictions))
                ) {
                    addPageWithIcon(
                        Screen.DEVICE_PHOTO_PICKER,
                        R.string.gallery,
                        testKey = elementPicker.button.gallery.key
                    )
                    addPageWithIcon(
                        Screen.MEDIA_SOURCE_PICKER,
                        R.string.more,
                        testKey = elementPicker.button.more.key
                    )
                }
            }
        }
    }

    /**
     * Null means no fixed type, so loadPages shows the mixed categories.
     */
    var elementType: ElementType? = null

    /**
     * Read from argAddOwnElements in onCreate and passed on to every page.
     */
    var addOwnElements = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (arguments?.containsKey("argElementType") == true)
            // The argument holds an ordinal into ElementType.values(), so it must be in range; a
            // value under the key that is not an Int falls back to ordinal 0.
            elementType = ElementType.values()[ensureArguments().getInt("argElementType", 0)]

        // A missing key gives false.
        addOwnElements = arguments?.getBoolean("argAddOwnElements") ?: false
    }

    override fun addPageFragment(index: Int, fragmentScreen: FragmentScreen, pageFragment: ScreenFragment) {
        super.addPageFragment(index, fragmentScreen, pageFragment)

        pageFragment.ensureArguments().putBoolean("argAddOwnElements", addOwnElements)

        // Example: if indexOfPage(BRAND_KIT_ICONS) returns 2, the page at index 2 gets
        // EDITOR_USER_ASSETS and the one at 3 gets EDITOR_COMPANY_ASSETS; every other screen gets
        // EDITOR_USER_ASSETS. The context is stored as an ordinal.
        pageFragment.ensureArguments().putInt(
            "argBrandKitContext", if ((
                        fragmentScreen == Screen.BRAND_KIT_ICONS || fragmentScreen == Screen.BRAND_KIT_LOGOS
                        ) && index > indexOfPage(fragmentScreen))
                BrandKitContext.EDITOR_COMPANY_ASSETS.ordinal
            else
                BrandKitContext.EDITOR_USER_ASSETS.ordinal
        )

        if (fragmentScreen == Screen.SHAPE_PICKER) {
            // Forwards the caller's argDelegateShapeRequests flag, false when absent.
            pageFragment.ensureArguments().putBoolean(
                "argDelegateShapeRequests", arguments?.getBoolean("argDelegateShapeRequests") == true
            )
        } else if (fragmentScreen == Screen.BRAND_KIT_LOGOS || fragmentScreen == Screen.BRAND_KIT_ICONS) {
            // With a fixed element type, the brand-kit page gets restriction JSON that turns off
            // the other kind, for example {"icon_add":false} for logos; with no fixed type,
            // argRestrictions is not set.
            when {
                elementType == ElementType.logo -> {
                    okHttpClient
                    pageFragment.ensureArguments().putString(
                        "argRestrictions", JSONObject()
                            .put("icon_add", false)
                            .toString()
                    )
                }

                elementType == ElementType.icon -> {
                    okHttpClient
                    pageFragment.ensureArguments().putString(
                        "argRestrictions", JSONObject()
                            .put("logo_add", false)
                            .toString()
                    )
                }
            }
        }
    }
}
