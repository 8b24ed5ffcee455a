/*
 * Cleans the raw formats array, parses it into DesignFormat objects and groups them by campaign id
 * in the shared campaignFormats array. It then marks formatsLoaded under the lock shared with the
 * other handlers and calls finishFetchCampaignsFormatsSizesExpenses. Cleaning edits the JSONArray
 * in place before parsing, so dropped entries never reach the parser, and the isHidden filter is
 * the same environment check used for campaigns.
 */
package com.dorderio.app.utilities

import android.content.Context
import android.util.LongSparseArray
import app.billing2.SecondaryListTypeToken
import app.resources.EnvironmentConfig
import com.dorderio.core.util.Logger2
import app.model.DesignFormat
import app.model.FormatGroup
import app.networkcheck.ApiResponse
import app.util.ThemeUtils
import com.dorderio.certificates.R
import com.dorderio.core.util.fromJsonSafely
import kotlin.jvm.internal.Ref
import org.json.JSONArray

/** Handles the formats response in `fetchCampaignsFormatsSizesExpenses`. */
internal class FormatsHandler(
    private val context: Context?,
    private val campaignFormats: LongSparseArray<MutableList<DesignFormat>>,
    private val companyId: String,
    private val currentCompanyId: String?,
    private val devSuffix: String,
    private val originalFormats: String,
    private val callback: ((first: Boolean, second: Boolean) -> Unit)?,
    private val error: Ref.BooleanRef,
    private val formatsLoaded: Ref.BooleanRef,
    private val campaignsLoaded: Ref.BooleanRef,
    private val sizesLoaded: Ref.BooleanRef,
    private val expensesLoaded: Ref.BooleanRef,
    private val unitFilterLoaded: Ref.BooleanRef,
    private val campaigns: Ref.ObjectRef<List<FormatGroup>>,
    private val isCompanyFlow: Boolean,
    private val ifChanged: Boolean,
) : ((ApiResponse<Any>) -> Unit) {
    override fun invoke(apiResponse: ApiResponse<Any>) {
        Logger2.verbose("formats: ${apiResponse.data}")
        (apiResponse.data as JSONArray? ?: (if (apiResponse.statusCode == 204) JSONArray() else null))?.apply {
            // Iterate backwards so removing entries keeps the remaining indices valid
            for (i in (0 until length()).reversed()) {
                val format = optJSONObject(i)
                if (format == null || format.run {
                        // An entry is dropped when it is not an object, has deleted_at, lacks
                        // campaign, or has no more templates than drafts. optInt gives 0 for a
                        // missing key, so templates 3 with drafts 3, or neither key present, drops
                        // the entry, while templates 4 with drafts 1 keeps it.
                        has("deleted_at") || optInt("total_templates") <= optInt("total_drafts") ||
                                !has("campaign")
                    }
                )
                    remove(i)
                else {
                    val name = format.optString("name")
                    if (name.isBlank())
                        // Blank names, including a missing name that optString returns as an empty
                        // string, get the localized untitled label before parsing.
                        format.put("name", ThemeUtils.getString(R.string.untitled))
                }
            }
        }?.toString()?.fromJsonSafely(SecondaryListTypeToken(), "")?.filter { format ->
            (!EnvironmentConfig.isProduction && !EnvironmentConfig.isStaging && !EnvironmentConfig.isQa && !EnvironmentConfig.isQc) ||
                    !format.isHidden
        }?.forEach { format ->
            if (campaignFormats[format.campaign!!] == null)
                // Creates the list for a campaign id the first time that id appears and then
                // appends, so formats keep their array order within each campaign.
                campaignFormats.put(format.campaign!!, ArrayList())
            campaignFormats[format.campaign!!].add(format)
        } ?: run {
            // Reached only when the chain is null before forEach: either non-array data with a
            // status other than 204, or a null parse. forEach returns Unit, so an empty 204 reply
            // is not an error.
            error.element = true
        }

        synchronized(callback ?: context ?: companyId) {
            formatsLoaded.element = true
            finishFetchCampaignsFormatsSizesExpenses(
                context,
                campaignFormats,
                currentCompanyId,
                devSuffix,
                companyId,
                originalFormats,
                callback,
                campaignsLoaded,
                formatsLoaded,
                sizesLoaded,
                expensesLoaded,
                unitFilterLoaded,
                error,
                campaigns,
                isCompanyFlow,
                ifChanged
            )
        }
    }
}
