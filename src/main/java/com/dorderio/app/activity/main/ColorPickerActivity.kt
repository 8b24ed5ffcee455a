/*
 * Hosts a tabbed color picker whose tabs are chosen from the launching intent's extras: a custom
 * picker, brand kit color tabs for user and workspace assets, and colors tabs for in-design,
 * recent and more colors. onCreate reads the extras into fields, which loadPages uses to build the
 * tab list and addPageFragment uses to give each tab's fragment its arguments. Several tabs share
 * one Screen value, so the code tells them apart by their position after that screen's first
 * index. Bus events from the tabs can switch tabs, update the palette, pass back a picked color or
 * refill the in-design tab.
 */
package com.dorderio.app.activity.main

import analytics.Analytics
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.dorderio.core.util.withArgs
import app.model.BrandKitColor
import com.dorderio.app.Screen
import com.dorderio.app.fragments.editor.ColorsType
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.model.BrandKitPalette
import com.dorderio.app.model.Event
import com.dorderio.app.utilities.addToRecentColors
import com.dorderio.app.utilities.test.colorPicker
import com.dorderio.certificates.R
import com.dorderio.core.activity.PagerActivity
import com.dorderio.core.base.recycler.Recycler
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.util.toLowerUs
import app.search.ensureArguments
import app.search.FragmentUtils
import hints.withPosition as putIndex
import org.json.JSONObject
import app.util.FragmentScreen as PagerScreen
import kotlin.math.max

class ColorPickerActivity : PagerActivity() {

    /**
     * Picks the starting tab from colorsType and then shifts it left for tabs that are hidden. For
     * example, with DESIGN, no brand kit context and the custom picker hidden, the result is
     * max(0, 3 + 0 - 1) = 2.
     */
    override var defaultPage: Int = 0
        get() {
            val idealPage = when (colorsType) {
                ColorsType.USER_ASSETS -> 1
                ColorsType.COMPANY_ASSETS -> 2
                ColorsType.DESIGN -> 3
                ColorsType.RECENT -> 4
                else -> -1
            }
            
            // Pages after the brand kit tabs move left when fewer brand kit tabs are shown
            val pageDelta = 
                if (!showBrandKit || brandKitContext != null) {
                    // With a brand kit context only one brand kit tab is added, so later tabs
                    // shift by 1; with brand kit hidden both are gone, so they shift by 2.
                    if (showBrandKit) -1 else -2
                } else {
                    0
                }

            val modifiedPage = when (idealPage) {
                1, 2 -> 1
                3 -> 3 + pageDelta
                4 -> 4 + pageDelta
                else -> field
            }

            // For types with no matching tab the result is field plus at most 0, so max keeps
            // field.
            return max(field, modifiedPage + if (showCustomPicker) 0 else -1)
        }
    
    /**
     * Navigation is hidden while the custom picker tab is showing.
     */
    override fun shouldShowNavigation() = currentPage != indexOfPage(Screen.CUSTOM_COLOR_PICKER) && super.shouldShowNavigation()

    private var itemIndex = 0

    private var colorsType: ColorsType? = null
    private var colors: ArrayList<Int>? = null

    private var showBrandKit = true
    private var showCustomPicker = true
    private var brandKitPalette: BrandKitPalette? = null
    private var brandKitContext: BrandKitContext? = null

    /**
     * Tab order here must match the indexes used in defaultPage, addPageFragment and
     * onPageSelected. A CUSTOM type shows only the custom picker, even if showCustomPicker is
     * false.
     */
    override fun loadPages() {
        if (showCustomPicker || colorsType == ColorsType.CUSTOM) {
            addPageWithIcon(Screen.CUSTOM_COLOR_PICKER, R.string.custom, testKey = colorPicker.button.custom.key)
        }

        if (colorsType != ColorsType.CUSTOM) {
            if (showBrandKit) {
                // With no brand kit context, both brand kit tabs are added; a context keeps only
                // the user tab or only the workspace tab.
                if (brandKitContext?.isCompany != true)
                    addPageWithIcon(Screen.BRAND_KIT_COLORS, R.string.my_assets, testKey = colorPicker.button.brandKit.key)

                if (brandKitContext?.isCompany != false)
                    addPageWithIcon(Screen.BRAND_KIT_COLORS, R.string.workspace_assets, testKey = colorPicker.button.companyAssets.key)
            }

            if (colorsType != null)
                // The in-design tab exists only when a colorsType was passed in, which is why
                // later code adds 1 to find the recent tab.
                addPageWithIcon(Screen.COLORS, R.string.in_design, testKey = colorPicker.button.inDesign.key)

            addPageWithIcon(Screen.COLORS, R.string.recent, testKey = colorPicker.button.recent.key)
            addPageWithIcon(Screen.COLORS, R.string.more, testKey = colorPicker.button.more.key)
        }
    }

    override fun addPageFragment(index: Int, screen: PagerScreen, fragment: ScreenFragment) {
        fragment.withArgs(
            "argShowBrandKitAndAddToRecent" to showBrandKit,
            "argPalette" to intent.getStringExtra("argPalette"),
            "argBrandKitContext" to (brandKitContext ?: if (screen == Screen.BRAND_KIT_COLORS && index > indexOfPage(screen)) BrandKitContext.EDITOR_COMPANY_ASSETS else BrandKitContext.EDITOR_USER_ASSETS).ordinal
        )

        if (screen == Screen.CUSTOM_COLOR_PICKER) {
            fragment.ensureArguments().apply {
                putInt("item", itemIndex)
                putBoolean("argDisableNoColorOption", intent.getBooleanExtra("argDisableNoColorOption", false))
            }
        } else if (screen == Screen.COLORS && colorsType != null && index == pages.indexOf(screen)) {
            fragment.putIndex(ColorsType.DESIGN.ordinal)
            fragment.ensureArguments().putIntegerArrayList("argColors", colors)
        } else if (screen == Screen.COLORS && index == pages.indexOf(screen) + (if (colorsType != null) 1 else 0)) {
            fragment.putIndex(ColorsType.RECENT.ordinal)
        } else if (screen == Screen.COLORS) {
            fragment.putIndex(ColorsType.DEFAULT.ordinal)
        }
    }

    override fun hasTabLayout2(): Boolean {
        return colorsType != ColorsType.CUSTOM
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The fields are filled before super.onCreate, because loadPages and defaultPage read
        // them.
        showBrandKit = intent.getBooleanExtra("argShowBrandKitAndAddToRecent", showBrandKit)
        showCustomPicker = intent.getBooleanExtra("argShowCustomColorPicker", showCustomPicker)
        itemIndex = intent.getIntExtra("item", 0)
        if (intent.hasExtra("index"))
            // The extra is treated as a ColorsType ordinal, so a value out of range throws.
            colorsType = ColorsType.values()[intent.getIntExtra("index", 0)]
        colors = intent.getIntegerArrayListExtra("argColors")

        brandKitPalette = intent.getStringExtra("argPalette")?.let { BrandKitPalette(JSONObject(it)) }

        if (intent.hasExtra("argBrandKitContext"))
            brandKitContext = BrandKitContext.values()[intent.getIntExtra("argBrandKitContext", -1)]

        super.onCreate(savedInstanceState)

        // A title extra wins over the default pick-a-color title.
        intent.getStringExtra("title")?.let { setTitle(it) } ?: setTitle(R.string.pick_a_color)
    }

    fun onEventMainThread(event: Event) {
        when (event.command) {
            "cmdAddColorToBrandKit" -> {
                val screen = Screen.BRAND_KIT_COLORS

                // If the brand kit tab is not visible, this switches to it and posts the same
                // event again after 300 ms, so it is handled once the tab is showing.
                if (!FragmentUtils.isVisibleToUser(pageFragments[indexOfPage(screen)])) {
                    setPage(screen)
                    event.post(300L)
                }
            }
            "cmdBrandKitPaletteUpdated" -> {
                val brandKitPalette = brandKitPalette
                val updatedPalette = event.payload as? BrandKitPalette

                // Only an update to the palette this picker was opened with is applied. An enabled
                // event clears it; otherwise the new JSON goes into the intent, so fragments built
                // later by addPageFragment get it.
                if (brandKitPalette != null && updatedPalette != null && updatedPalette.paletteId == brandKitPalette.paletteId) {
                    if (event.enabled == true) {
                        intent.removeExtra("argPalette")
                        this.brandKitPalette = null
                    } else {
                        intent.putExtra("argPalette", updatedPalette.toJsonWithId().toString())
                        this.brandKitPalette = updatedPalette
                    }
                }
            }
            "cmdEditorCloseAndGo" -> finish()
            "cmdBrandKitElementSelected" -> {
                val color = (event.payload as? BrandKitColor)?.color

                if (color != null) {
                    // Recent colors are updated only when the brand kit is shown. The picked color
                    // goes back to the caller under "item".
                    if (showBrandKit)
                        addToRecentColors(color)

                    setResult(Activity.RESULT_OK, Intent().putExtra("item", color))
                    finish()
                }
            }
            "cmdShowColors" -> {
                // The payload colors and the optional extra colors are joined into one list and
                // pushed to the first colors tab if it is a Recycler; pickers with no type or the
                // CUSTOM type ignore this.
                if (colorsType != null && colorsType != ColorsType.CUSTOM) {
                    colors = ArrayList(event.payload as List<Int>)

                    (event.extra as? List<Int>)?.let {
                        colors!!.addAll(it)
                    }

                    indexOfPage(Screen.COLORS).takeIf { it > -1 }?.let { indexOfColorsTab ->
                        (pageFragments[indexOfColorsTab] as? Recycler<Int>)?.setItems(colors)
                    }
                }
            }
        }
    }

    override fun onPageSelected(pagerPosition: Int) {
        // Logs only real tab changes, labelling the colors tabs by position in the same way
        // addPageFragment does.
        if (pagerPosition != currentPage) {
            val screen = pages[pagerPosition]

            Analytics.logEvent("Switched color picker tab", mapOf("tab" to
                when {
                    screen == Screen.COLORS && colorsType != null && pagerPosition == pages.indexOf(screen) -> "DESIGN"
                    screen == Screen.COLORS && pagerPosition == pages.indexOf(screen) + (if (colorsType != null) 1 else 0) -> "RECENT"
                    screen == Screen.COLORS -> "DEFAULT"
                    else -> pages[pagerPosition].name
                }.toLowerUs()
            ))
        }

        super.onPageSelected(pagerPosition)

        // The toolbar is refreshed after super has handled the page change, so that it matches the
        // custom picker tab.
        if (pagerPosition == indexOfPage(Screen.CUSTOM_COLOR_PICKER))
            refreshToolbarState()
    }

}
