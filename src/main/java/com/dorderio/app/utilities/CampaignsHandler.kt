/*
 * Parses the campaigns reply into the shared campaigns ref and marks an error when a fetch outside
 * the company flow returns no campaigns. Under a lock shared with the other handlers, it then sets
 * campaignsLoaded and calls finishFetchCampaignsFormatsSizesExpenses. All state arrives as Ref
 * cells built by the caller, so writes made here are visible to the formats, sizes, expenses and
 * unit filter handlers that hold the same refs.
 */
package com.dorderio.app.utilities

import android.content.Context
import android.util.LongSparseArray
import app.billing2.ItemListTypeToken
import app.resources.EnvironmentConfig
import com.dorderio.core.util.Logger2
import app.model.DesignFormat
import app.model.FormatGroup
import app.networkcheck.ApiResponse
import com.dorderio.core.util.fromJsonSafely
import kotlin.jvm.internal.Ref
import org.json.JSONArray

/** Handles the campaigns response in `fetchCampaignsFormatsSizesExpenses`. */
internal class CampaignsHandler(
    private val context: Context?,
    private val campaignFormats: LongSparseArray<MutableList<DesignFormat>>,
    private val companyId: String,
    private val currentCompanyId: String?,
    private val devSuffix: String,
    private val originalFormats: String,
    private val callback: ((first: Boolean, second: Boolean) -> Unit)?,
    private val error: Ref.BooleanRef,
    private val campaignsLoaded: Ref.BooleanRef,
    private val formatsLoaded: Ref.BooleanRef,
    private val sizesLoaded: Ref.BooleanRef,
    private val expensesLoaded: Ref.BooleanRef,
    private val unitFilterLoaded: Ref.BooleanRef,
    private val campaigns: Ref.ObjectRef<List<FormatGroup>>,
    private val isCompanyFlow: Boolean,
    private val ifChanged: Boolean,
) : ((ApiResponse<Any>) -> Unit) {
    override fun invoke(apiResponse: ApiResponse<Any>) {
        Logger2.verbose("campaigns: ${apiResponse.data}")
        // Null data with status 204 becomes an empty array. Null data with any other status, or a
        // null parse result, falls through to an empty list, so campaigns.element is never null.
        campaigns.element = ((apiResponse.data as JSONArray?) ?: (if (apiResponse.statusCode == 204) JSONArray() else null))
            ?.toString()?.fromJsonSafely(ItemListTypeToken(), "")?.filter {
                // Hidden campaigns are only kept while none of the flags is set
                (!EnvironmentConfig.isProduction && !EnvironmentConfig.isStaging && !EnvironmentConfig.isQa && !EnvironmentConfig.isQc) ||
                        !it.isHidden
            } ?: mutableListOf()

        if (!isCompanyFlow) {
            // An empty list, including the 204 case, counts as a failure only outside the company
            // flow.
            if (campaigns.element.isEmpty()) {
                error.element = true
            }
        }

        // Locks on the first non-null of callback, context and companyId, which is the same
        // expression every handler uses. Handlers built with the same values therefore serialize
        // their flag update and finish call.
        synchronized(callback ?: context ?: companyId) {
            campaignsLoaded.element = true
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
