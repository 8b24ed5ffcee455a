/*
 * Hosts the brand kit as a pager whose loadPages adds five pages: brand kit, texts, images,
 * elements and videos. It switches between user and workspace assets through brandKitContext, and
 * passes search queries on to its pages. onCreate reads argAction, shaped "flag:action", which
 * sets the context variant, marks launchedWithAction and stores either a pending ADD or ADD_EXTRA
 * or a VideoPart.Type. argBrandKitContext then overrides the context by ordinal. addPageFragment
 * copies these arguments into each page with the resolved context and the query, so the fields
 * must be set before pages are created. A cmdAddVideo event repeats the parsing at runtime, and
 * other events go to the toolbar activity.
 */
package com.dorderio.app.fragments.library

import app.billing2.AnalyticsLogger
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import com.dorderio.app.Screen
import com.dorderio.app.activity.SetupBrandKitActivity
import com.dorderio.app.model.Event
import com.dorderio.app.model.VideoPart
import com.dorderio.app.utilities.dispatchEvent
import com.dorderio.app.utilities.hasBrandKitAccess
import com.dorderio.app.utilities.isBrandKitEnabled
import com.dorderio.app.utilities.isTwoColumnLayout
import com.dorderio.app.utilities.pickBrandKitContext
import com.dorderio.app.utilities.showCompanyAssets
import com.dorderio.app.utilities.test.brandKit
import com.dorderio.app.utilities.userPrefs
import com.dorderio.certificates.R
import com.dorderio.core.fragment.PagerScreenFragment
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.util.Search
import com.dorderio.core.util.toDisplayName
import com.dorderio.core.util.toLowerUs
import com.dorderio.core.util.toSlug
import com.dorderio.core.util.toUpperUs
import com.dorderio.core.view.Button
import app.search.Searchable
import app.search.requireArgs
import com.dorderio.core.util.toolbarActivity
import com.dorderio.core.util.logError
import app.util.FragmentScreen
import app.util.ThemeUtils.getColor
import app.util.ThemeUtils.getThemeColor
import ui.getToolbarElevation

class BrandAssets : PagerScreenFragment(), Searchable {
    companion object {
        /**
         * The picker opens with the current context, and the chosen one is delivered to
         * BrandKitContextCallback, which stores it and reloads.
         */
        fun showBrandKitPicker(brandAssets: BrandAssets) {
            brandAssets.activity?.pickBrandKitContext(
                false,
                brandAssets.brandKitContext,
                BrandKitContextCallback(brandAssets)
            )
        }
    }

    override val screen = Screen.BRAND_ASSETS

    /**
     * Starts from the global showCompanyAssets flag, and every later change of this field writes
     * that flag back so the two stay in step.
     */
    var brandKitContext = if (showCompanyAssets) BrandKitContext.MANAGE_COMPANY_ASSETS else BrandKitContext.MANAGE_USER_ASSETS
    /**
     * Set once argAction is parsed; it makes the videos page the default and lets addPageFragment
     * forward the action to it.
     */
    var launchedWithAction = false
    var videoType: VideoPart.Type? = null
    /**
     * Only one of videoType and pendingAction reaches the videos page, and videoType wins in
     * addPageFragment.
     */
    var pendingAction: String? = null

    /**
     * The fixed-tabs layout is used when hasRoomForPages allows it; with the brand kit disabled,
     * the base layout is used.
     */
    override fun getLayoutId() =
        if (isBrandKitEnabled) {
            if (hasRoomForPages())
                R.layout.fragment_brand_assets_fixed_tabs
            else
                R.layout.fragment_brand_assets
        } else {
            super.getLayoutId()
        }

    override val defaultPage: Int get() {
        // Indexes follow loadPages order (0 brand kit, 1 texts, 2 images, 3 elements, 4 videos),
        // so an action opens videos and a two-column layout opens images.
        return if (launchedWithAction) {
            4
        } else if (isTwoColumnLayout) {
            2
        } else {
            pageLimit
        }
    }

    override fun onCreateView(savedInstanceState: Bundle?) {
        initPager(savedInstanceState)

        // Besides turning off swiping, this drops the context button bar's elevation to 0 when
        // applyTabElevation accepts the change.
        setSwipeEnabled(false)

        if (brandKitContext.usesBrandedBackground())
            // R.color.primary is passed as the fallback for the theme's colorPrimary.
            viewPager.setBackgroundColor(getThemeColor(activity, R.attr.colorPrimary, getColor(R.color.primary, activity)))

        // The same label choice appears in onEventMainThread and BrandKitContextCallback, so a
        // change to it belongs in all three places.
        view?.findViewById<Button>(R.id.bContext)?.setText(if (brandKitContext.isCompany) R.string.workspace_assets else R.string.my_assets)

        view?.findViewById<Button>(R.id.bContext)?.setOnClickListener { showBrandKitPicker(this) }
    }

    override fun loadPages() {
        // The test key is derived from the BRAND_KIT name: display name, then slug, then spaces
        // removed.
        Screen.BRAND_KIT.let { addPageWithIcon(it, R.string.brand_kit, testKey = brandKit.button.key(it.name.toDisplayName().toSlug().replace(" ", ""))) }

        addPageWithIcon(Screen.BRAND_KIT_TEXTS, R.string.text, testKey = brandKit.button.key(BrandKitAssetType.TEXT.pluralName()))
        addPageWithIcon(Screen.BRAND_KIT_IMAGES, R.string.images, testKey = brandKit.button.key(BrandKitAssetType.IMAGE.pluralName()))
        addPageWithIcon(Screen.BRAND_KIT_ICONS, R.string.elements, testKey = brandKit.button.key(BrandKitAssetType.ICON.pluralName()))
        addPageWithIcon(Screen.BRAND_KIT_VIDEOS, R.string.videos, testKey = brandKit.button.key(BrandKitAssetType.VIDEO.pluralName()))
    }

    /**
     * Current search text: it is restored in onCreate, saved in onSaveInstanceState and handed to
     * each page as search_query.
     */
    override var query = ""

    override fun setHint(hint: String) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        restoreQuery(arguments, savedInstanceState)

        arguments?.let {
            if (it.containsKey("argAction")) {
                // "true:ADD" yields ["true", "ADD"], which selects the company variant and sets
                // pendingAction. "false:xyz" tries "XYZ" as a VideoPart.Type, and if the name is
                // unknown, valueOf throws, the error is logged and videoType stays null. An empty
                // string still yields [""], so it sets launchedWithAction with the flag false.
                val args = it.getString("argAction")?.split(':')

                if (!args.isNullOrEmpty()) {
                    brandKitContext = brandKitContext.variant(args.first() == "true")
                    showCompanyAssets = brandKitContext.isCompany
                    launchedWithAction = true

                    if (args.size > 1) {
                        when (val action = args[1].toUpperUs()) {
                            "ADD", "ADD_EXTRA" -> {
                                pendingAction = action
                            }
                            else -> {
                                try {
                                    videoType = VideoPart.Type.valueOf(action)
                                } catch (t: Throwable) {
                                    logError(t, 6)
                                }
                            }
                        }
                    }
                }
            }
        }

        if (arguments?.containsKey("argBrandKitContext") == true) {
            // The stored int is an enum ordinal, as written by addPageFragment, and an
            // out-of-range value throws. This runs after argAction, so it overrides that context
            // while launchedWithAction stays set.
            brandKitContext = BrandKitContext.values()[requireArgs().getInt("argBrandKitContext")]
            showCompanyAssets = brandKitContext.isCompany
        }

        // The first open of a brand kit that is not set up yet starts its setup (SetupBrandKitActivity stores prefsKeyIsBrandKitSetup)
        if (savedInstanceState == null && hasBrandKitAccess() && !userPrefs().getBoolean("prefsKeyIsBrandKitSetup", false))
            activity?.let { startActivity(Intent(it, SetupBrandKitActivity::class.java)) }
    }

    @Suppress("unused")
    fun onEventMainThread(e: Event) {
        // Only a cmdAddVideo whose number equals this screen's ordinal is handled here; everything
        // else goes to the toolbar activity.
        if (e.command == "cmdAddVideo") {
            if (e.number == screen.ordinal) {
                arguments?.let {
                    if (it.containsKey("argAction")) {
                        val args = it.getString("argAction")?.split(':')

                        if (!args.isNullOrEmpty()) {
                            // The company flag from before the change decides between refreshing
                            // the videos page alone and reloading the whole pager.
                            val oldCompany = brandKitContext.isCompany
                            brandKitContext = brandKitContext.variant(args.first() == "true")
                            showCompanyAssets = brandKitContext.isCompany
                            launchedWithAction = true

                            if (args.size > 1) {
                                when (val action = args[1].toUpperUs()) {
                                    "ADD", "ADD_EXTRA" -> {
                                        pendingAction = action
                                    }
                                    else -> {
                                        try {
                                            videoType = VideoPart.Type.valueOf(action)
                                        } catch (t: Throwable) {
                                            logError(t, 6)
                                        }
                                    }
                                }
                            }

                            val screen = Screen.BRAND_KIT_VIDEOS
                            val i = indexOfPage(screen)

                            if (oldCompany == brandKitContext.isCompany) {
                                // Re-adding the existing fragment makes addPageFragment copy the
                                // new action into its arguments. The reposted event carries
                                // BRAND_KIT_VIDEOS' ordinal, so if it reaches this method it fails
                                // the check above and is dispatched to the toolbar activity. If no
                                // fragment exists at i, nothing is re-added or posted.
                                pageFragments[i]?.let { f ->
                                    addPageFragment(i, screen, f)

                                    Event("cmdAddVideo", screen.ordinal).post(0L)
                                }
                            } else {
                                view?.findViewById<Button>(R.id.bContext)?.setText(if (brandKitContext.isCompany) R.string.workspace_assets else R.string.my_assets)

                                reload(true, false)
                            }

                            // The videos page is selected only when indexOfPage finds it.
                            if (i > -1)
                                selectPage(i)
                        }
                    }
                }
            }
        } else {
            toolbarActivity?.dispatchEvent(e)
        }
    }

    override fun onPageSelected(
        i: Int,
    ) {
        // The tab switch is logged only when i differs from currentPage, checked before
        // super.onPageSelected runs.
        if (i != currentPage)
            AnalyticsLogger.logEvent("Switched brand tab", mapOf("tab" to pages[i].name.toLowerUs()))

        super.onPageSelected(i)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        saveQuery(outState)
    }

    /**
     * Does nothing when this fragment has no arguments. Removing argAction from this fragment's
     * own arguments after the videos page takes it keeps a later page creation from applying it
     * again. A custom context is passed on unchanged, and any other context collapses to
     * MANAGE_COMPANY_ASSETS or MANAGE_USER_ASSETS, stored by ordinal.
     */
    override fun addPageFragment(index: Int, page: FragmentScreen, pageFragment: ScreenFragment) {
        arguments?.let { args ->
            pageFragment.requireArgs().putAll(args)

            if (page == Screen.BRAND_KIT_VIDEOS && launchedWithAction) {
                videoType?.let { videoType ->
                    pageFragment.requireArgs().putInt("argAction", videoType.ordinal)
                } ?: pendingAction?.let { action ->
                    pageFragment.requireArgs().putString("argAction", action)
                } ?: pageFragment.requireArgs().remove("argAction")

                arguments?.remove("argAction")
            }

            pageFragment.requireArgs().putInt(
                "argBrandKitContext",
                (if (brandKitContext.isCustomContext()) brandKitContext
                else if (brandKitContext.isCompany) BrandKitContext.MANAGE_COMPANY_ASSETS
                else BrandKitContext.MANAGE_USER_ASSETS).ordinal
            )

            pageFragment.requireArgs().putString("search_query", query)
        }
    }

    override fun applyQuery(query: String) {}
    override fun searchResults(query: String): List<Any?>? = null
    /**
     * Searching skips local results and submits the query to the pages straight away.
     */
    override fun shouldSearch(query: String): Boolean {
        onQueryTextSubmit(query)
        return true
    }
    override fun scrollToPage(page: Int) {
        selectPage(page)
    }
    override fun clearQuery() {}
    override fun closeSearch() {}
    /**
     * Search is always reported active, since results live in the pages rather than here.
     */
    override val isSearchActive get() = true
    override fun hasTabs() = true

    override fun setSwipeEnabled(enabled: Boolean): Boolean {
        // Reports whether applyTabElevation took the change, and only then sets the context bar's
        // elevation to the toolbar elevation or 0.
        return if (applyTabElevation(enabled)) {
            (view?.findViewById<Button>(R.id.bContext)?.parent as? View)?.elevation = if (enabled) getToolbarElevation() else 0f

            true
        } else {
            false
        }
    }

    override fun onMenuItemActionExpand(item: MenuItem) = true
    override fun onMenuItemActionCollapse(item: MenuItem) = true
    override fun onQueryTextSubmit(query: String): Boolean {
        // Passes the query to every page with false as the flag; this fragment keeps no results
        // itself.
        submitToPages(query, false)
        return true
    }
    override fun onQueryTextChange(newText: String): Boolean {
        return false
    }

    /**
     * Every submit is reported as a suggestion, whatever the value.
     */
    override fun buildSubmit(value: Any?) = Search.Submit.SUGGESTION
}
