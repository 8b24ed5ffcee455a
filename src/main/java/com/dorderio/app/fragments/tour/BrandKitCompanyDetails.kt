/*
 * Collects a company name, website and phone number, pre-filled from the cached user details, and
 * hands them to showPrompt when the step is completed. A visible progress indicator marks a
 * submission in flight and blocks repeat calls; the error callback hides it again so onComplete
 * can run once more. The block given to showPrompt logs an analytics event for each non-empty
 * field and then runs the caller's andDo.
 */
package com.dorderio.app.fragments.tour

import android.os.Bundle
import android.view.View
import app.billing2.AnalyticsLogger
import app.resources.ViewIds
import app.setup.CompletionListener
import com.dorderio.app.Screen
import com.dorderio.app.model.Cache
import com.dorderio.app.utilities.showPrompt
import com.dorderio.certificates.R
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.util.addOnTextChangedListener
import com.dorderio.core.util.trimmedText
import com.dorderio.core.view.TextInputEditText

class BrandKitCompanyDetails : ScreenFragment(), CompletionListener {
    override val screen = Screen.BRAND_KIT_DETAILS

    override fun getLayoutId() = R.layout.fragment_brand_kit_details

    override fun onComplete(andDo: () -> Unit) {
        // If the progress view cannot be found, its visibility reads as null, which is not
        // VISIBLE, so the submission goes ahead.
        if (getCachedView(ViewIds.progressMain)?.visibility == View.VISIBLE)
            return

        showProgress(View.VISIBLE)

        val name = (getCachedView(ViewIds.etCompanyName) as TextInputEditText).trimmedText()
        val website = (getCachedView(ViewIds.etWebsiteUrl) as TextInputEditText).trimmedText()
        val phone = (getCachedView(ViewIds.etPhoneNumber) as TextInputEditText).trimmedText().let {
            if (it == "+") // Special case when leaving the field empty, if 0 digits are typed it must be empty and not "+"
                ""
            else
                it
        }

        (activity ?: return).showPrompt(
            "company_name" to name,
            "company_website" to website,
            "company_phone_number" to phone,
            onError = { _ ->
                showProgress(View.GONE)
                true
            }
        ) {
            // Only fields the user actually filled in are logged, so empty strings produce no
            // event.
            if (name.isNotEmpty())
                AnalyticsLogger.logEvent("company_name", true, true)
            if (website.isNotEmpty())
                AnalyticsLogger.logEvent("company_website", true, true)
            if (phone.isNotEmpty())
                AnalyticsLogger.logEvent("company_phone_number", true, true)

            andDo()
        }
    }

    /**
     * The phone field's listener rewrites the text as it is typed: "5" becomes "+5", "+05" becomes
     * "+5", and "+11" becomes "+1".
     */
    override fun onCreateView(savedInstanceState: Bundle?) {
        (getCachedView(ViewIds.etPhoneNumber) as TextInputEditText).addOnTextChangedListener {
            val value = it

            // Keep a leading "+" and drop leading zeros or a leading "1" after a "+1"
            if ('+' !in value)
                value.insert(0, "+")
            else if (value.startsWith("+0"))
                value.delete(1, 2)
            else if (value.startsWith("+10") || value.startsWith("+11"))
                value.delete(2, 3)
        }

        val uidData = Cache.getUserDetails()

        // The phone field uses company_phone_number and falls back to phone; each field takes the
        // first entry of its key, or "" when the key is missing.
        if (uidData != null) {
            (getCachedView(ViewIds.etCompanyName) as TextInputEditText).setText(uidData["company_name"]?.firstOrNull() ?: "")
            (getCachedView(ViewIds.etWebsiteUrl) as TextInputEditText).setText(uidData["website"]?.firstOrNull() ?: "")
            (getCachedView(ViewIds.etPhoneNumber) as TextInputEditText).setText(uidData["company_phone_number"]?.firstOrNull() ?: uidData["phone"]?.firstOrNull() ?: "")
        }
    }

    // region UI BOILERPLATE

    val cachedViews = mutableMapOf<Int, View>() // Always reference views through the cache, see getCachedView() below!

    /**
     * The non-local return skips caching when the view or id is missing, so a later call looks the
     * view up again instead of storing null.
     */
    fun getCachedView(id: Int): View? =
        cachedViews.getOrPut(id) { view?.findViewById<View>(id) ?: return null }

    override fun clearCache() {
        cachedViews.clear()
    }

    /**
     * The cache is emptied so views from a destroyed hierarchy are not returned after the view is
     * recreated.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        clearCache()
    }

    // endregion
}
