/*
 * Hosts font picker pages in a pager and finishes once a FontVariant is selected. A JSON
 * restrictions string from the intent decides whether company users see the stock page. The
 * intent's extras are copied into each page fragment's arguments, and the first two pages also get
 * a brand kit context.
 */
package com.dorderio.app.activity.main

import android.os.Bundle
import android.view.View
import app.util.FragmentScreen
import app.util.ThemeUtils.getString
import com.dorderio.app.Screen
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.model.Event
import com.dorderio.app.utilities.Fonts
import com.dorderio.app.utilities.isCompanyUser
import com.dorderio.app.utilities.isFeatureEnabled
import com.dorderio.app.utilities.test.fontPicker
import com.dorderio.certificates.R
import com.dorderio.core.activity.PagerActivity
import com.dorderio.core.fragment.ScreenFragment
import app.search.ensureArguments
import app.model.FontVariant
import org.json.JSONObject

class FontPickerActivity : PagerActivity() {
    /**
     * Stays an empty object unless onCreate finds the restrictions extra; loadPages passes it to
     * the feature check.
     */
    var restrictions = JSONObject()

    fun onEventMainThread(event: Event) {
        if (event.command == "cmdFontSelected" && event.payload is FontVariant)
            finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (intent?.hasExtra("argRestrictions") == true)
            restrictions = JSONObject(intent.getStringExtra("argRestrictions")!!)
    }

    override fun onPause() {
        Fonts.removeFontRequestThread(this)
        super.onPause()
    }

    override fun loadPages() {
        addPageWithIcon(Screen.FONT_PICKER, R.string.my_assets, testKey = fontPicker.button.brandKit.key)

        if (isCompanyUser) {
            addPageWithIcon(Screen.FONT_PICKER, R.string.workspace_assets, testKey = fontPicker.button.companyAssets.key)

            if (isFeatureEnabled("function_use_dorderio_font", restrictions))
                addPageWithDefaults(Screen.FONT_PICKER, getString(R.string.stock), testKey = fontPicker.button.stock.key)
        } else {
            // Users outside a company get only the my assets page, so the tab strip is hidden.
            tabLayout?.visibility = View.GONE
        }
    }

    override fun addPageFragment(position: Int, screen: FragmentScreen, pageFragment: ScreenFragment) {
        // Arguments from the launching intent, including any restrictions string, reach every
        // page.
        intent.extras?.let { pageFragment.ensureArguments().putAll(it) }

        // Only positions 0 and 1 get a brand kit context, stored as the enum ordinal, so the stock
        // page gets none. A font picker page after the position that indexOfPage returns (position
        // 1 when it returns 0) gets COMPANY_ASSETS.
        if (position < 2) {
            pageFragment.ensureArguments().putInt("argBrandKitContext",
                    (if (screen == Screen.FONT_PICKER && position > indexOfPage(screen))
                        BrandKitContext.COMPANY_ASSETS
                    else
                        BrandKitContext.USER_ASSETS).ordinal
            )
        }
    }

}
