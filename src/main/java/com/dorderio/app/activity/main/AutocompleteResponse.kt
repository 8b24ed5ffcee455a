/*
 * Applies an autocomplete reply to the address screen, but only if the field still holds the query
 * that produced it, so replies for earlier keystrokes are dropped. Client-error codes move the
 * user to the full address form, prefilled with the query. Other codes parse the suggestions with
 * SuggestionAddressParser and store them on the activity. They are then cached under mode,
 * language and query, and shown in the field's drop-down.
 */
package com.dorderio.app.activity.main

import app.menu.SuggestionAdapter
import android.view.View
import com.dorderio.app.model.Cache
import com.dorderio.app.utilities.locale
import com.dorderio.app.utilities.parseJsonArrayInto
import com.dorderio.app.utilities.showNoResults
import com.dorderio.core.util.setVisibilityAnimated
import com.dorderio.core.util.trimmedText
import kotlin.jvm.internal.Lambda
import kotlinx.android.synthetic.main.activity_order_print_address.*
import app.model.PostalAddress
import app.networkcheck.ApiResponse
import org.jetbrains.anko.AnkoAsyncContext
import org.json.JSONObject
import com.dorderio.core.util.logThrowable as logStackTrace
import util.report
import util.setPaddingEnd

internal class AutocompleteResponse(
    val activity: OrderPrintAddressActivity,
    val q: String,
    val ac: AnkoAsyncContext<OrderPrintAddressActivity>
) : Lambda<Unit>(1), (ApiResponse<JSONObject>) -> Unit {

    override fun invoke(apiResponse: ApiResponse<JSONObject>) {
        // Together with the same check in AutocompleteStarter, comparing against the current
        // trimmed text is what discards out-of-order replies.
        if (q == activity.etAddress.trimmedText) {
            activity.progressAutocomplete.setVisibilityAnimated(View.GONE)
            // Drop the room that was made for the progress indicator
            activity.etAddress.setPaddingEnd(activity.etAddress.paddingStart)

            val suggestions = apiResponse.body?.optJSONArray("suggestions")
            val asyncActivity = ac.weakRef.get()

            when (apiResponse.code) {
                in 400..499 -> {
                    // A 4xx reply is reported, and the user falls back to typing the address by
                    // hand, with the query placed in the first address line.
                    report(Exception("Here API autocomplete ${apiResponse.code}"))
                    activity.etAddressLine1.setText(q)
                    activity.showFullAddressForm("autocomplete_${apiResponse.code}", true)
                    activity.etAddressLine1.requestFocus()
                }
                else -> {
                    // Any code outside 400..499, including server errors, is handled as a normal
                    // reply; a body without a suggestions array shows the no-results state.
                    if (suggestions == null)
                        asyncActivity.showNoResults()
                    else if (asyncActivity != null) try {
                        val userInput = q

                        val list = ArrayList<PostalAddress>()
                        parseJsonArrayInto(suggestions, list, SuggestionAddressParser)
                        asyncActivity.addressSuggestions = list

                        // Example key: business mode, English, query "main st" gives "true-en_main
                        // st".
                        Cache.colorCache[activity.isBusiness().toString() + '-' + locale.language + '_' + userInput] = asyncActivity.addressSuggestions!!

                        asyncActivity.etAddress.setAdapter(SuggestionAdapter(asyncActivity, userInput, asyncActivity.addressSuggestions!!, false))
                        asyncActivity.etAddress.showDropDown()
                    } catch (e: Throwable) {
                        // Failures while parsing or updating the drop-down are logged and not
                        // rethrown.
                        logStackTrace(e, 6)
                    }
                }
            }
        }
    }
}
