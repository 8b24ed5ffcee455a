/*
 * Handles the reply for one restricted template by parsing it, storing it on the Templates
 * fragment, swapping it into cached lists, posting a loaded event and refreshing the adapter. A
 * pending startId is then either fulfilled by selecting the template or cancelled with an error
 * toast.
 */
package com.dorderio.app.fragments

import com.dorderio.app.model.Cache
import com.dorderio.app.model.Event
import com.dorderio.app.utilities.showErrorMessage
import com.dorderio.certificates.R
import com.dorderio.core.util.fromJsonSafely
import com.dorderio.core.util.showFragmentToastRes
import app.callbacks.ItemTypeToken
import app.model.Document
import app.model.Sized
import app.networkcheck.ApiResponse

internal class FetchBrandingTemplatePagesCallback(private val templates: Templates) : (ApiResponse<Any>) -> Unit {
    override operator fun invoke(response: ApiResponse<Any>) {
        val template = response.body?.toString()?.fromJsonSafely(ItemTypeToken(), "")

        if (template != null) {
            templates.restrictedTemplate = template

            // Only an entry with the same id is overwritten, at its existing index, so list order
            // holds; lists without a match are left as they are.
            for (i in Cache.generatedTemplatesCache.values)
                (i as? MutableList<Sized>)?.let { list -> list.indexOfFirst { it is Document && it.id == template.id }.takeIf { it > -1 }?.let { list[it] = template } }

            Event("cmdRestrictedTemplateLoaded", template).post(0L)

            templates.refreshAdapter()

            if (templates.startId != null && template.id == templates.startId) {
                templates.startId = null
                templates.endId = template.id
                templates.selectItem(null, templates.items.indexOf(template), template)
            } else {
                // A startId that is still set but names another template is cleared, so the wait
                // ends with the toast.
                if (templates.startId != null) {
                    templates.startId = null
                    templates.showFragmentToastRes(R.string.unfortunately_an_error_has_occurred_please_try_again_etc)
                }
            }
        } else {
            templates.showErrorMessage()
        }

        // Runs on both success and parse failure, so the refresh indicator always stops.
        templates.onRefreshFinished()
    }
}
