/*
 * Handles one page of the branding template list. It resets pagination on refresh, drops drafts
 * and page-less templates, and stores the rest in the template cache under dataKey, or under
 * baseDataKey on the generated-templates screen. The visible list changes only when dataKey is the
 * fragment's current screen. After a refresh, any pending startId is selected from the new page or
 * reported with a toast, then cleared.
 */
package com.dorderio.app.fragments

import com.dorderio.app.Screen
import com.dorderio.app.model.Cache
import com.dorderio.app.utilities.showErrorToastRes
import com.dorderio.certificates.R
import com.dorderio.core.util.fromJsonSafely
import com.dorderio.core.util.showFragmentToastRes
import app.resources.EnvironmentConfig
import app.callbacks.ItemListTypeToken
import ui.isActive
import com.dorderio.core.util.Logger2
import app.model.PaginationData
import app.model.Sized
import app.networkcheck.ApiResponse
import org.json.JSONArray

internal class FetchBrandingTemplatesCallback(
    private val templates: Templates,
    private val refresh: Boolean,
    private val paginationData: PaginationData,
    private val templatesApi: Pair<String, String>,
    private val limit: Int,
    private val dataKey: String,
    private val baseDataKey: String
) : (ApiResponse<Any>) -> Unit {

    override fun invoke(response: ApiResponse<Any>) {
        // A reply that arrives after the fragment is no longer active is ignored.
        if (!templates.isActive) return

        val json = response.result as JSONArray?

        if (json != null || response.code < 300) {
            val jaTemplates = json ?: JSONArray()

            if (refresh) {
                paginationData.run {
                    lastPage = 0
                    itemCount = 0
                }
            }

            // A draft is dropped without logging, while a non-draft template with no pages is
            // logged as an error and also dropped.
            val scopedDocuments = jaTemplates.toString().fromJsonSafely(ItemListTypeToken(), "")?.filter {
                if (it.isDraft)
                    false
                else if (it.pages.isNotEmpty())
                    true
                else {
                    Logger2.logError(Exception("Template ${it.encodedId} (${it.id}) has no pages"))
                    false
                }
            }.orEmpty()

            if (templates.templatesScreen != Screen.GENERATED_TEMPLATES) {
                // The raw length is counted, not the filtered one: 20 returned with 3 drafts adds
                // 20 here while only 17 are shown.
                paginationData.itemCount += jaTemplates.length()

                // A further page is expected only for the configured API URL and a full page; with
                // limit 20, 20 results means more, 15 means none.
                paginationData.morePages = templatesApi.second.let { it == EnvironmentConfig.getApiUrl() || it == EnvironmentConfig.getApiUrl() } && jaTemplates.length() >= limit

                // A refresh replaces the cached list; a later page appends only if a list already
                // exists under that key.
                if (refresh) {
                    Cache.generatedTemplatesCache[dataKey] = scopedDocuments.toMutableList<Sized>()
                    templates.setCacheTimestamp(dataKey)
                } else {
                    (Cache.generatedTemplatesCache[dataKey] as MutableList<Sized>?)?.addAll(scopedDocuments)
                }

                // Other keys only fill the cache; the items on screen are left as they are.
                if (dataKey == templates.screenName) {
                    if (!refresh)
                        templates.addItems(scopedDocuments)
                    else
                        templates.setItems(scopedDocuments)
                }

                templates.onRefreshFinished()
            } else {
                // On this screen, results go under baseDataKey, and a refresh of the current
                // screen starts a page load instead of finishing the refresh here.
                if (refresh) {
                    Cache.generatedTemplatesCache[baseDataKey] = scopedDocuments.toMutableList<Sized>()
                    templates.setCacheTimestamp(baseDataKey)
                    if (dataKey == templates.screenName)
                        templates.onPageLoadRequested(refresh)
                } else {
                    (Cache.generatedTemplatesCache[baseDataKey] as MutableList<Sized>?)?.addAll(scopedDocuments)
                }
            }

            if (refresh) {
                // The index is taken in the filtered page, not in the fragment's whole item list.
                templates.startId?.let { startId ->
                    val documentToSelect = scopedDocuments.find { it.id == startId }

                    if (documentToSelect != null) {
                        templates.endId = documentToSelect.id
                        templates.selectItem(null, scopedDocuments.indexOf(documentToSelect), documentToSelect)
                    } else
                        templates.showFragmentToastRes(R.string.unfortunately_an_error_has_occurred_please_try_again_etc)
                }
            }

            // The wait is cleared after each refresh, whether or not the template was found.
            if (refresh)
                templates.startId = null

            // Any non-empty page, even one fully filtered out, asks the fragment to check whether
            // another page is needed.
            if (dataKey == templates.screenName && jaTemplates.length() > 0)
                templates.checkForNewPage(true)
        } else {
            // Failures for another screen only end the refresh; the error UI is shown just for the
            // current screen.
            if (dataKey == templates.screenName) {
                if (templates.isEmpty()) templates.refreshAdapter()
                if (templates.isUserVisible)
                    templates.showErrorToastRes(R.string.could_not_fetch_templates)
            }

            templates.onRefreshFinished()
        }

        Logger2.logDebug("items.size: ${templates.items.size}")
    }
}
