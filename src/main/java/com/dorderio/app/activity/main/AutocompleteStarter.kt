/*
 * Starts an autocomplete lookup once the typed query is confirmed unchanged, showing the progress
 * indicator and widening the field's end padding to make room for it. The request runs off the
 * main thread through AutocompleteRequest, and AutocompleteResponse later hides the indicator and
 * restores the padding.
 */
package com.dorderio.app.activity.main

import android.view.View
import android.view.ViewGroup
import org.jetbrains.anko.doAsync
import com.dorderio.core.util.setVisibilityAnimated
import com.dorderio.core.util.trimmedText
import kotlin.jvm.internal.Lambda
import kotlinx.android.synthetic.main.activity_order_print_address.*

internal class AutocompleteStarter(
    private val activity: OrderPrintAddressActivity,
    private val query: String
) : Lambda<Unit>(0), () -> Unit {
    override fun invoke() {
        // Does nothing if the user has typed further since this starter was scheduled.
        if (query == activity.etAddress.trimmedText()) {
            activity.progressAutocomplete.setVisibilityAnimated(View.VISIBLE)
            // Make room for the progress indicator at the end of the field
            activity.etAddress.setPaddingRelative(
                activity.etAddress.paddingStart,
                activity.etAddress.paddingTop,
                activity.progressAutocomplete.width + ((activity.progressAutocomplete.layoutParams as? ViewGroup.MarginLayoutParams)?.marginEnd ?: 0),
                activity.etAddress.paddingBottom
            )
            activity.doAsync(task = AutocompleteRequest(activity, query))
        }
    }
}
