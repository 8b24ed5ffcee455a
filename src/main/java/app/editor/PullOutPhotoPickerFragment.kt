/*
 * Builds the tab set of the pull-out photo picker from feature restrictions, company membership
 * and the current picking flow. Tabs are added in a fixed order, and each tab appears only when
 * its checks pass. A constructor argument can suppress the backgrounds tab. As each page fragment
 * is created, it receives a brand-kit context, which tells the user-assets tab apart from the
 * workspace-assets tab that shares its screen.
 */
package app.editor

import android.os.Bundle
import android.view.View
import com.dorderio.app.Screen
import com.dorderio.app.activity.MediaPickingFlow
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.model.ElementType
import com.dorderio.app.utilities.getCurrentCompany
import com.dorderio.app.utilities.isFunctionUsed
import com.dorderio.app.utilities.isInCompany
import com.dorderio.app.utilities.isPlatformUser
import com.dorderio.app.utilities.test.imagePicker
import com.dorderio.certificates.R
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.util.enumName
import app.search.FragmentUtils
import app.util.FragmentScreen

class PullOutPhotoPickerFragment : BasePickerFragment() {
    override val screen get() = Screen.PULL_OUT_PHOTO_PICKER

    /**
     * The default is image picking. The brand-kit check in loadPages reads this value to choose
     * between the image and background restriction keys.
     */
    override var mediaPickingFlow: MediaPickingFlow = MediaPickingFlow.EDITOR_IMAGE

    private var disableBackground = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // If the argument is missing or there are no arguments, the flag stays false and the
        // backgrounds tab stays eligible.
        disableBackground = arguments?.getBoolean("argDisableBackgroundPicker") == true
    }

    /**
     * The order of the calls below is the order of the tabs. A tab is left out when its check
     * fails.
     */
    override fun loadPages() {
        // Stock images also need the current company to be enabled, not only the web-images
        // function.
        if (isFunctionUsed("function_use_web_images", restrictions) && getCurrentCompany().isEnabled)
            addPageWithIcon(Screen.ONLINE_PHOTO_PICKER, R.string.stock, testKey = imagePicker.button.stock.key)

        if (isFunctionUsed("function_use_own_images", restrictions))
            addPageWithIcon(Screen.DEVICE_PHOTO_PICKER, R.string.gallery, testKey = imagePicker.button.gallery.key)

        // Each flow has its own restriction key. For example, the background flow with only
        // "function_use_asset_images" enabled gets no asset tabs.
        if (mediaPickingFlow == MediaPickingFlow.EDITOR_IMAGE && isFunctionUsed("function_use_asset_images", restrictions)
            || mediaPickingFlow == MediaPickingFlow.EDITOR_BACKGROUND && isFunctionUsed("function_use_asset_background", restrictions)
        ) {
            addPageWithIcon(Screen.BRAND_KIT_IMAGES, R.string.my_assets, testKey = imagePicker.button.brandKit.key)

            // The second asset tab uses the same screen as the first. addPageFragment tells the
            // two apart by position.
            if (isInCompany())
                addPageWithIcon(Screen.BRAND_KIT_IMAGES, R.string.workspace_assets, testKey = imagePicker.button.companyAssets.key)
        }

        // This is null when the restrictions have no background entry. Inside a company, that
        // leaves the tab out.
        val features = restrictions.optJSONObject(ElementType.background.enumName())

        if (!disableBackground) {
            if (isInCompany()) {
                val addBackgroundsTab = when {
                    // optBoolean gives false for a missing key. A "basic" object without "color"
                    // therefore takes this branch, just like an explicit false.
                    features?.optJSONObject("basic")?.optBoolean("color") == false -> {
                        // When "basic" exists but has no "image", the image check fails. For
                        // example, with color false, the image key absent and an images list of 3,
                        // the tab is still added through the list-length check.
                        isFunctionUsed("function_use_dorderio_background", restrictions) && features.optJSONObject("basic")?.optBoolean("image") != false
                                || (features.optJSONObject("images")?.optJSONArray("list")?.length() ?: 0) > 0
                    }
                    features != null -> true
                    else -> false
                }

                if (addBackgroundsTab)
                    addPageWithIcon(Screen.BACKGROUND_PICKER, R.string.backgrounds, testKey = imagePicker.button.backgrounds.key)
            } else
                addPageWithIcon(Screen.BACKGROUND_PICKER, R.string.backgrounds, testKey = imagePicker.button.backgrounds.key)
        }

        if (isFunctionUsed("function_use_own_images", restrictions)) {
            addPageWithIcon(Screen.FACEBOOK_PHOTO_PICKER, R.string.facebook, testKey = imagePicker.button.facebook.key)

            // Platform users do not get the previously-uploaded tab.
            if (!isPlatformUser())
                addPageWithIcon(Screen.PLATFORM_PHOTO_PICKER, R.string.previously_uploaded, testKey = imagePicker.button.previouslyUploaded.key)

            addPageWithIcon(Screen.MEDIA_SOURCE_PICKER, R.string.more, testKey = imagePicker.button.more.key)
        }
    }

    /**
     * Every page gets a brand-kit context, not only the asset pages. A brand-kit page whose
     * position lies past indexOfPage for its screen gets the company context; all other pages get
     * the user context. For example, if the asset tabs sit at positions 2 and 3 and indexOfPage
     * returns 2, position 3 is the workspace tab.
     */
    override fun addPageFragment(position: Int, pageScreen: FragmentScreen, pageFragment: ScreenFragment) {
        super.addPageFragment(position, pageScreen, pageFragment)

        FragmentUtils.argumentsOf(pageFragment).putInt(
            "argBrandKitContext",
            if (pageScreen == Screen.BRAND_KIT_IMAGES && position > indexOfPage(pageScreen)) BrandKitContext.EDITOR_COMPANY_ASSETS.ordinal
            else BrandKitContext.EDITOR_USER_ASSETS.ordinal
        )
    }

    /**
     * Tabs are fixed, not scrollable.
     */
    override val isTabModeScrollable get() = false

    private var viewCache = mutableMapOf<Int, View>()

    /**
     * Ids are cached only when a view was found. A missing view returns null without caching.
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
