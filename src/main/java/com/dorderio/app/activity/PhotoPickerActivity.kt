/*
 * Builds the tabbed media picker for one picking flow. onCreate restores an optional brand-kit
 * context from the intent and sets the title. loadPages adds the source tabs in display order, and
 * addPageFragment writes extra arguments into each page as it is attached. pickingFlow and
 * brandKitContext are the shared state that every step reads, and flows are grouped by testing the
 * prefix or a substring of the enum name. computePickerTabCount derives a tab count from the same
 * state, and pagesToKeepLoaded and defaultPage both use it.
 */
package com.dorderio.app.activity

import android.content.Intent
import android.os.Bundle
import com.dorderio.app.Screen
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.model.Event
import com.dorderio.app.utilities.currentCompany
import com.dorderio.app.utilities.hasBrandKit
import com.dorderio.app.utilities.hasWorkspace
import com.dorderio.app.utilities.isPlatformRestricted
import com.dorderio.app.utilities.test.imagePicker
import com.dorderio.certificates.R
import com.dorderio.core.fragment.ScreenFragment
import app.util.FragmentScreen
import app.util.ThemeUtils
import app.search.FragmentUtils

class PhotoPickerActivity : MediaPickerActivity() {

    //region Activity
    override fun onCreate(savedInstanceState: Bundle?) {
        // The context travels as an enum ordinal, with -1 meaning absent. It is assigned before
        // super.onCreate so that anything the base class runs during creation already sees it.
        val brandKitContextIndex = intent.getIntExtra("argBrandKitContext", -1)
        if (brandKitContextIndex > -1) brandKitContext = BrandKitContext.values()[brandKitContextIndex]

        super.onCreate(savedInstanceState)

        // Logo and icon flows get the brand-kit titles only when a context was passed and
        // hasBrandKit is true; other flows keep the title they already have.
        when (pickingFlow) {
            MediaPickingFlow.TEMPLATE_PLACEHOLDER_LOGO ->
                setTitle(R.string.logo)
            MediaPickingFlow.LIBRARY_LOGO -> {
                if ((brandKitContext != null && hasBrandKit())) setTitle(R.string.logotype)
            }
            MediaPickingFlow.LIBRARY_ICON -> {
                if ((brandKitContext != null && hasBrandKit())) setTitle(R.string.logomark)
            }
            else -> { }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Every result is forwarded as an event after the base class has handled it, with
        // requestCode as the event number and resultCode as the payload.
        Event("cmdPickerOnActivityResult", number = requestCode, payload = resultCode, intent = data).post(0L)
    }
    //endregion


    //region View Pager
    val pagesToKeepLoaded: Int
        get() = if (pickingFlow == MediaPickingFlow.LIBRARY_LOGO || pickingFlow == MediaPickingFlow.LIBRARY_ICON) computePickerTabCount() else 0

    /**
     * When itemName is ADD_EXTRA, the tab count itself is used as the starting page index;
     * otherwise the base default applies.
     */
    override val defaultPage: Int get() = if (itemName == "ADD_EXTRA") computePickerTabCount() else super.defaultPage

    /**
     * Tab order is the order of the add calls below: stock, device, assets, Facebook, previously
     * uploaded, more. A condition that fails simply leaves its tab out.
     */
    override fun loadPages() {
        val isUserLoggedIn = com.dorderio.app.utilities.isLoggedIn

        // Stock
        if (isUserLoggedIn) {
            // This check must come before the substring test, because REMOVE_BACKGROUND contains
            // BACKGROUND and would otherwise get a stock photo tab; LIBRARY_IMAGE, for example,
            // falls through to the photo stock page.
            if (pickingFlow == MediaPickingFlow.REMOVE_BACKGROUND || pickingFlow == MediaPickingFlow.ADD_IMAGE) {
                // No stock page for these flows
            } else if (pickingFlow.name.contains("IMAGE") || pickingFlow.name.contains("BACKGROUND")) {
                addPageWithIcon(Screen.ONLINE_PHOTO_PICKER, R.string.stock, testKey = imagePicker.button.stock.key)
            } else if (pickingFlow == MediaPickingFlow.LIBRARY_LOGO || pickingFlow == MediaPickingFlow.LIBRARY_ICON || pickingFlow == MediaPickingFlow.TEMPLATE_PLACEHOLDER_LOGO) {
                addPageWithIcon(Screen.ONLINE_ELEMENT_PICKER, R.string.stock, testKey = imagePicker.button.stock.key)
            }
        }

        // Device
        addPageWithIcon(Screen.DEVICE_PHOTO_PICKER, R.string.gallery, testKey = imagePicker.button.gallery.key)

        // Assets
        val brandKit = ThemeUtils.getString(if (brandKitContext?.isCompany == true) R.string.workspace_assets else R.string.my_assets)

        // Library flows other than LIBRARY_IMAGE_FOR_VIDEO get a single brand-kit tab, and only
        // when there is a context and a brand kit; LIBRARY_LOGO also needs the context to have
        // logos.
        if (pickingFlow.name.startsWith("LIBRARY") && pickingFlow != MediaPickingFlow.LIBRARY_IMAGE_FOR_VIDEO) {
            if ((brandKitContext != null && hasBrandKit())) {
                when (pickingFlow) {
                    MediaPickingFlow.LIBRARY_LOGO -> {
                        if (brandKitContext!!.hasLogos())
                            addPageWithDefaults(Screen.BRAND_KIT_LOGOS, brandKit, testKey = imagePicker.button.brandKit.key)
                    }
                    MediaPickingFlow.LIBRARY_ICON -> addPageWithDefaults(Screen.BRAND_KIT_ICONS, brandKit, testKey = imagePicker.button.brandKit.key)
                    MediaPickingFlow.LIBRARY_IMAGE -> addPageWithDefaults(Screen.BRAND_KIT_IMAGES, brandKit, testKey = imagePicker.button.brandKit.key)
                    MediaPickingFlow.LIBRARY_BACKGROUND -> addPageWithDefaults(Screen.BRAND_KIT_IMAGES, brandKit, testKey = imagePicker.button.brandKit.key)
                    else -> {}
                }
            }
        } else {
            // Non-library flows show logos only for the template placeholder logo; every other
            // flow browses images.
            val screen = if (pickingFlow == MediaPickingFlow.TEMPLATE_PLACEHOLDER_LOGO) {
                Screen.BRAND_KIT_LOGOS
            } else {
                Screen.BRAND_KIT_IMAGES
            }

            if (brandKitContext != null) {
                addPageWithDefaults(screen, brandKit, testKey = (if (brandKitContext?.isCompany == true) imagePicker.button.companyAssets else imagePicker.button.brandKit).key)
            } else {
                // Without a context, the same screen is added twice, personal assets first and
                // then workspace assets, and addPageFragment tells the two apart by position.
                addPageWithIcon(screen, R.string.my_assets, testKey = imagePicker.button.brandKit.key)

                if (hasWorkspace()) {
                    addPageWithIcon(screen, R.string.workspace_assets, testKey = imagePicker.button.companyAssets.key)
                }
            }
        }

        // Facebook
        addPageWithIcon(Screen.FACEBOOK_PHOTO_PICKER, R.string.facebook, testKey = imagePicker.button.facebook.key)

        // Old uploads
        if (!isPlatformRestricted())
            // Only platforms that are not restricted show the previously uploaded tab.
            addPageWithIcon(Screen.PLATFORM_PHOTO_PICKER, R.string.previously_uploaded, testKey = imagePicker.button.previouslyUploaded.key)

        // More
        addPageWithIcon(Screen.MEDIA_SOURCE_PICKER, R.string.more, testKey = imagePicker.button.more.key)
    }

    /**
     * This runs for every page: the GIF option is copied from the intent, and the brand-kit
     * context is written as an ordinal.
     */
    override fun addPageFragment(position: Int, screenToLoad: FragmentScreen, pageFragment: ScreenFragment) {
        super.addPageFragment(position, screenToLoad, pageFragment)

        FragmentUtils.getOrCreateArguments(pageFragment).let {
            it.putBoolean("argOfferSeparateGifOption", intent.getBooleanExtra("argOfferSeparateGifOption", false))

            if (brandKitContext != null) {
                it.putInt("argBrandKitContext", brandKitContext!!.ordinal)
            } else if (!pickingFlow.name.startsWith("LIBRARY") || pickingFlow == MediaPickingFlow.LIBRARY_IMAGE_FOR_VIDEO) {
                // A page whose position is past indexOfPage for its screen gets COMPANY_ASSETS,
                // otherwise USER_ASSETS; with my assets and then workspace assets on the same
                // screen, the second page is the company one.
                it.putInt("argBrandKitContext", if (position > indexOfPage(screenToLoad)) BrandKitContext.COMPANY_ASSETS.ordinal else BrandKitContext.USER_ASSETS.ordinal)
            }
        }
    }
    //endregion

    //region Pager implementation
    override fun scrollToPage(index: Int) {
        // Only the tab index is recorded here; no scrolling is performed.
        currentTab = index
    }

    var pickingFlow: MediaPickingFlow = MediaPickingFlow.LIBRARY_IMAGE
    /**
     * The base class reads and writes the flow through this property, which is backed by
     * pickingFlow.
     */
    override var mediaPickingFlow: MediaPickingFlow
        get() = pickingFlow
        set(value) { pickingFlow = value }
    var brandKitContext: BrandKitContext? = null
    //endregion

    fun computePickerTabCount(): Int {
        // Uses the same library-flow test as loadPages.
        val isLibraryFlow = pickingFlow.name.startsWith("LIBRARY") && pickingFlow != MediaPickingFlow.LIBRARY_IMAGE_FOR_VIDEO
        val numThemeTypeTabs = if (isLibraryFlow) {
            // Example: LIBRARY_ICON with a context and a brand kit but no workspace gives 5, and
            // on a restricted platform that drops to 4.
            if ((brandKitContext != null && hasBrandKit()) && (pickingFlow != MediaPickingFlow.LIBRARY_ICON || hasWorkspace()))
                6
            else
                5
        } else
            6
        val subscription = isPlatformRestricted()
        return numThemeTypeTabs - if (subscription) 1 else 0
    }
}
