/*
 * Media picker for videos that builds its tabs from the picking flow, the brand kit context and
 * whether a workspace exists. onCreate reads the brand kit context and folder id from the intent
 * before the superclass is created. loadPages then adds tabs in a fixed order, so tab indices
 * depend on which pages were included. addPageFragment forwards the context, folder and intent
 * flags into each page's arguments.
 */
package com.dorderio.app.activity

import android.os.Bundle
import app.search.FragmentUtils
import app.util.FragmentScreen
import app.util.Prefs
import com.dorderio.app.Screen
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.utilities.hasWorkspace
import com.dorderio.app.utilities.test.videoPicker
import com.dorderio.app.utilities.userPrefs
import com.dorderio.app.widget.VideoAction.VideoActionHost
import com.dorderio.certificates.R
import com.dorderio.core.fragment.ScreenFragment

class VideoPickerActivity : MediaPickerActivity(), VideoActionHost {
    override var brandKitContext: BrandKitContext? = null
    /**
     * This is read from the intent only when a brand kit context is present, and only the
     * USER_VIDEOS page receives it.
     */
    private var folderId = 0L
    private var pickingFlow = MediaPickingFlow.VIDEO

    override var mediaPickingFlow: MediaPickingFlow
        get() = pickingFlow
        set(value) { pickingFlow = value }

    /**
     * The LIBRARY_LOGO and LIBRARY_ICON flows return defaultPageIndex; every other flow returns 0.
     */
    override val minTabIndex: Int get() {
        val flow = pickingFlow
        return if (flow == MediaPickingFlow.LIBRARY_LOGO || flow == MediaPickingFlow.LIBRARY_ICON) defaultPageIndex
        else 0
    }

    /**
     * The values follow the order used in loadPages. In a LIBRARY flow with saved projects, the
     * tabs are my projects, gallery and more, so 2 lands on more. Without saved projects the tabs
     * are gallery and more, so the value is 1. With no context and a workspace, the tabs are
     * gallery, my assets, workspace assets and more, which gives 3.
     */
    val defaultPageIndex: Int
        get() = when {
            pickingFlow.name.startsWith("LIBRARY") ->
                if (Prefs.getJson(userPrefs(), "prefsKeyVideoProjects", ProjectKeysTypeToken()).isEmpty()) 1 else 2
            brandKitContext == null && hasWorkspace() -> 3
            else -> 2
        }

    /**
     * The computed index is used only when itemName is "ADD_EXTRA"; otherwise the superclass
     * default applies.
     */
    override val defaultPage
        get() = if (itemName == "ADD_EXTRA") defaultPageIndex else super.defaultPage

    override fun loadPages() {
        // The same preference key is read here as in defaultPageIndex, so the project tab appears
        // exactly when that index counts it.
        if (pickingFlow.name.startsWith("LIBRARY") &&
            !Prefs.getJson(userPrefs(), "prefsKeyVideoProjects", ProjectIdsTypeToken()).isEmpty()
        )
            addPageWithIcon(Screen.USER_VIDEOS, R.string.my_projects, testKey = videoPicker.button.myProjects.key)

        addPageWithIcon(Screen.DEVICE_VIDEO_PICKER, R.string.gallery, testKey = videoPicker.button.gallery.key)

        if (!pickingFlow.name.startsWith("LIBRARY")) {
            // "!= true" also matches a null context, so personal assets show when there is no
            // context or when the context is not a company.
            if (brandKitContext?.isCompany != true)
                addPageWithIcon(Screen.BRAND_KIT_VIDEOS, R.string.my_assets, testKey = videoPicker.button.brandKit.key)

            // "!= false" also matches a null context, so workspace assets show for company or
            // missing context, as long as a workspace exists.
            if (brandKitContext?.isCompany != false && hasWorkspace())
                addPageWithIcon(Screen.BRAND_KIT_VIDEOS, R.string.workspace_assets, testKey = videoPicker.button.companyAssets.key)
        }

        addPageWithIcon(Screen.MEDIA_SOURCE_PICKER, R.string.more, testKey = videoPicker.button.more.key)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // -1 means the extra is absent. Any other value is taken as a BrandKitContext ordinal,
        // matching how addPageFragment writes it.
        intent.getIntExtra("argBrandKitContext", -1).takeIf { it > -1 }?.let {
            brandKitContext = BrandKitContext.values()[it]
            folderId = intent.getLongExtra("argFolderId", 0L)
        }

        // The fields are parsed before this call, so they are already set while the superclass
        // creates the activity.
        super.onCreate(savedInstanceState)
    }

    override fun addPageFragment(i: Int, caption: FragmentScreen, pageFragment: ScreenFragment) {
        super.addPageFragment(i, caption, pageFragment)

        brandKitContext?.let {
            FragmentUtils.requireArgs(pageFragment).putInt("argBrandKitContext", it.ordinal)

            if (caption == Screen.USER_VIDEOS)
                FragmentUtils.requireArgs(pageFragment).putLong("argFolderId", folderId)
        }

        // These three flags are copied from the intent to every page, and each defaults to false
        // when missing.
        FragmentUtils.requireArgs(pageFragment).putBoolean("argDisableOnlineOptions", intent.getBooleanExtra("argDisableOnlineOptions", false))
        FragmentUtils.requireArgs(pageFragment).putBoolean("argOfferVideoTransitions", intent.getBooleanExtra("argOfferVideoTransitions", false))
        FragmentUtils.requireArgs(pageFragment).putBoolean("argOfferSeparateGifOption", intent.getBooleanExtra("argOfferSeparateGifOption", false))
    }

    /**
     * Only currentTab is set here.
     */
    override fun scrollToPage(i: Int) {
        currentTab = i
    }

    fun onPagesChanged() {
    }
}
