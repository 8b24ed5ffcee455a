/*
 * Lets the user choose a country and an industry, and sends both to the user details when the
 * setup step completes. loadData fills the two spinners from the stored country code and the
 * cached industry alias. Touching either spinner opens a picker dialog, and each pick comes back
 * as an event handled by onEventMainThread. showCountry and showBusinessCategory store the chosen
 * values in fields and show each as a single-entry spinner, so onComplete saves whatever was shown
 * last.
 */
package com.dorderio.app.fragments.tour

import app.billing2.AnalyticsLogger
import android.annotation.SuppressLint
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.ArrayAdapter
import com.dorderio.app.DialogScreen
import com.dorderio.app.Screen
import com.dorderio.app.model.Cache
import com.dorderio.app.model.Country
import com.dorderio.app.model.Event
import com.dorderio.app.utilities.loadBusinessCategories
import com.dorderio.app.utilities.loadCountry
import com.dorderio.app.utilities.updateUserDetails
import com.dorderio.app.utilities.userCountryCode
import com.dorderio.certificates.R
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.util.toolbarActivity
import com.dorderio.core.util.doAsyncDefault
import kotlinx.android.synthetic.main.fragment_brand_kit_category.*
import app.model.Category
import org.jetbrains.anko.uiThread
import app.setup.CompletionListener
import app.util.ThemeUtils

/**
 * Fragment that lets the user pick the country and the industry of their company.
 */
class BrandKitCompanyCategory : ScreenFragment(), CompletionListener {
    override val screen = Screen.BRAND_KIT_CATEGORY

    /**
     * Both stay null until a value is shown; onComplete then sends an empty string for the missing
     * one.
     */
    private var country: Country? = null
    private var category: Category? = null

    override fun onComplete(andDo: () -> Unit) {
        // Progress is also visible while the categories load, so a call during that load or during
        // an update returns without sending anything.
        if (progressMain?.visibility == View.VISIBLE)   // Already in progress
            return

        showProgress(View.VISIBLE)

        val industry = category?.alias.orEmpty()
        val countryCode = country?.code.orEmpty()

        // The callback hides the progress. andDo logs the industry only when one was chosen, then
        // runs the caller's andDo.
        activity?.updateUserDetails(
            "country_code" to countryCode,
            "company_industry" to industry,
            callback = { _ ->
                showProgress(View.GONE)
                true
            },
            andDo = {
                if (industry.isNotEmpty())
                    AnalyticsLogger.logEvent("company_industry", mapOf("value" to industry))

                andDo()
            }
        )
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun loadData(savedInstanceState: Bundle?) {

        userCountryCode?.let { country ->
            activity?.loadCountry(country) { showCountry(it) }
        }

        // Only the first stored alias is used. With none stored, the category spinner stays unset.
        Cache.getUserDetails()?.get("company_industry")?.firstOrNull()?.let { selectedAlias ->
            showProgress(View.VISIBLE)
            // The fragment is reached through a weak reference. If its activity is gone, the load
            // is skipped and the search uses whatever Cache already holds.
            doAsyncDefault {
                weakRef.get()?.activity?.let { loadBusinessCategories(it) }

                // Category.OTHER is appended so its alias can match too. A miss still hides the
                // progress but leaves the spinner empty.
                val category = (Cache.companyFilterCache + Category.OTHER)
                    .find { it.alias == selectedAlias }

                uiThread {
                    it.showProgress(View.GONE)

                    category?.let(it::showBusinessCategory)
                }
            }
        }

        // Touch-down opens the country or category picker and moves are consumed, so the spinner
        // never shows its own drop-down.
        sCountry.setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> { toolbarActivity?.showDialog(DialogScreen.COUNTRY_PICKER); true }
                MotionEvent.ACTION_MOVE -> true
                else -> false
            }
        }
        sIndustry.setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> { toolbarActivity?.showDialog(DialogScreen.BUSINESS_CATEGORY_PICKER); true }
                MotionEvent.ACTION_MOVE -> true
                else -> false
            }
        }
    }

    override fun getLayoutId() = R.layout.fragment_brand_kit_category

    /**
     * Payloads are cast without checks, so cmdCountrySelected must carry a Country and
     * cmdCategorySelected a Category. Other commands are ignored.
     */
    fun onEventMainThread(event: Event) {
        when (event.command) {
            "cmdCountrySelected" -> event.payload.let { showCountry(it as Country) }
            "cmdCategorySelected" -> event.payload.let { showBusinessCategory(it as Category) }
        }
    }

    private fun showCountry(country: Country) {
        this.country = country

        // Without an activity this returns before setting the adapter, but the country field has
        // already been updated.
        sCountry?.adapter =
            ArrayAdapter(activity ?: return, R.layout.item_spinner, arrayOf(country.name)).apply {
                setDropDownViewResource(R.layout.item_spinner_dropdown)
            }
    }

    private fun showBusinessCategory(category: Category) {
        // Clears the subcategories on the passed object itself before keeping it.
        category.clearSubcategories()
        this.category = category

        // A null title shows the error string in its place.
        sIndustry?.adapter =
            ArrayAdapter(
                activity ?: return,
                R.layout.item_spinner,
                arrayOf(category.title ?: ThemeUtils.getString(R.string.error))
            ).apply {
                setDropDownViewResource(R.layout.item_spinner_dropdown)
            }
    }

    companion object {
        private const val DEFAULT_INDEX = 0
    }
}
