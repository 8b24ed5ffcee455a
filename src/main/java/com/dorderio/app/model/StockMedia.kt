/*
 * Models a stock media item whose price and access flags are worked out on each read from its
 * provider, model, collection and price code, checked against the app config's "shutterstock"
 * section and a price cache. Version entries describe renditions, and the getters pick a large or
 * a thumbnail one by key. setPurchaseData flattens and trims purchase JSON into purchaseJson,
 * which joPurchase parses back. copyLicenseDataFrom carries that JSON over together with the other
 * license fields.
 */
package com.dorderio.app.model

import android.graphics.Bitmap
import androidx.annotation.CallSuper
import com.dorderio.app.Dorderio
import com.dorderio.app.utilities.formatPrice
import com.dorderio.app.utilities.fitSize
import com.dorderio.app.utilities.getCurrentCompany
import com.dorderio.app.utilities.hasSubscription
import com.dorderio.certificates.R
import com.dorderio.core.util.contains
import com.google.android.gms.common.annotation.KeepName
import app.model.BrandKitAsset
import app.model.Company
import org.json.JSONException
import org.json.JSONObject
import app.util.ThemeUtils

/**
 * A provider–agnostic, deliverable media file. It may have been purchased already, etc.
 */
abstract class StockMedia(
    @Transient var asset: BrandKitAsset? = null,
    var thumbUrl: String? = null,
    var url: String? = null,
    var description: String? = null,
    var provider: String? = null,
    var model: String? = null,
    var collection: String? = null,
    var contentType: String? = null,
    var purchaseJson: String? = null,
    var versions: List<Version>? = null,
    var priceCode: String? = null,
    var willReplaceSvgId: String? = null
) {

    companion object {
        private val MOVE_CONTENT_OF_PURCHASE_FIELDS_TO_ROOT = setOf("marketplace")
        private val IRRELEVANT_PURCHASE_FIELDS = setOf("id", "description", "type")
    }

    data class Version(
        @field:KeepName
        val key: String,
        @field:KeepName
        val url: String,
        @field:KeepName
        val width: Float,
        @field:KeepName
        val height: Float
    ) {
        object ThumbnailSizing {
            /**
             * With m non-null, the longer side is cut to four fifths before fitting, and the width
             * when the sides are equal: 1000x800 becomes 800x800, and 600x900 becomes 600x720.
             * With m null, the bitmap's own size is fitted.
             */
            fun fitThumbSize(bitmap: Bitmap, containerSize: Size, m: StockMedia?): Size =
                fitSize(if (m == null) Size(bitmap.width, bitmap.height) else if (bitmap.height > bitmap.width) Size(bitmap.width, bitmap.height * 4 / 5) else Size(bitmap.width * 4 / 5, bitmap.height), containerSize)
        }

        val size: Size = Size(width, height)
    }

    /**
     * Copies every constructor field except asset; overrides must call super to keep these in
     * step.
     */
    @CallSuper
    open fun copyLicenseDataFrom(other: StockMedia) {
        thumbUrl = other.thumbUrl
        url = other.url
        description = other.description
        provider = other.provider
        model = other.model
        collection = other.collection
        contentType = other.contentType
        purchaseJson = other.purchaseJson
        versions = other.versions
        priceCode = other.priceCode
        willReplaceSvgId = other.willReplaceSvgId
    }

    /**
     * Takes the version keyed preferredWidth, else the last one; with resolvableBySize a pick
     * lacking positive width and height yields null rather than another version.
     */
    fun getBestLargeVersion(preferredWidth: String? = null, resolvableBySize: Boolean = false): Version? =
        (versions?.firstOrNull { it.key == preferredWidth } ?: versions?.last())?.takeIf { !resolvableBySize || (it.width > 0f && it.height > 0f) }

    fun getBestThumbVersion(forWeb: Boolean, resolvableBySize: Boolean = false): Version? {
        return (versions?.find {
            // The key sought is "web" for sstk on web and "mobile" for other providers off web.
            // Every other case uses "tab". With no match, the first version is taken.
            when (if (forWeb && provider == "sstk") "web" else if (provider != "sstk" && !forWeb) "mobile" else "tab") {
                it.key -> true
                else -> false
            }
        } ?: versions?.first())?.takeIf { !resolvableBySize || (it.width > 0f && it.height > 0f) }
    }

    /**
     * SSTK media are always paid; otherwise the model must not be listed as free.
     */
    val paid: Boolean
        get() = if (provider == "sstk")
            true
        else
            model?.let { model ->
                Dorderio.config?.optJSONObject("shutterstock")?.optJSONObject("models")?.optJSONArray("free")?.let { free -> !free.contains(model) }
                    ?: (model != "free")
            } == true

    /**
     * A Number cached under priceCode is the price; otherwise credit-priced items report 0.0 and
     * the rest 9999.0.
     */
    val price: Double
        get() = Cache.sizeCache[priceCode].let { sizeAsPrice ->
            if (sizeAsPrice is Number)
                sizeAsPrice.toDouble()
            else {
                if (requiredCredits > 0)
                    0.0
                else
                    9999.0
            }
        }

    /**
     * With no priceCode and one required credit this gives "credits1"; with neither it gives null.
     */
    fun getPriceCodeOrCredits() = priceCode ?: requiredCredits.takeIf { it > 0 }?.let { "credits$it" }

    @Throws(JSONException::class)
    fun setPurchaseData(joItem: JSONObject) {
       // Nested "marketplace" keys are copied to the root without overwriting, so
       // {"marketplace":{"a":1},"a":2} keeps a=2. The nested entry is then removed.
       for (fieldToRoot in MOVE_CONTENT_OF_PURCHASE_FIELDS_TO_ROOT) {
            val v = joItem.optJSONObject(fieldToRoot)
            v?.keys()?.forEach { key ->
                if (!joItem.has(key))
                    joItem.put(key, v.get(key))
            }
            joItem.remove(fieldToRoot)
        }

        IRRELEVANT_PURCHASE_FIELDS.forEach {
            joItem.remove(it)
        }

        purchaseJson = joItem.toString()
    }

    val businessUpsell: Boolean
        get() = paid && priceCode == null && model != null && model != "subscription" && model != "pro"

    val formattedPrice: String
        get() = requiredCredits.takeIf { it > 0 }?.let { credits ->
            ThemeUtils.getQuantityString(R.plurals.p_credits, credits)
        } ?: price.formatPrice()

    val free: Boolean
        get() = !paid

    val includedInSubscription: Boolean
        get() = paid && priceCode == null && model != null &&
                if (model == "subscription") {
                    hasSubscription()
                } else {
                    Company.canUseFromPrefs(getCurrentCompany(), model!!)
                }

    val requiredCredits: Int
        get() = if (paid && priceCode == null && collection != null && Dorderio.config?.optJSONObject("shutterstock")?.optJSONObject("collections")?.optJSONArray("pay_with_credits")?.contains(collection) == true)
            1
        else
            0

    /**
     * Needs purchaseJson set, as setPurchaseData does; a null value throws.
     */
    val joPurchase: JSONObject
        get() = JSONObject(purchaseJson!!)

    abstract val licenseId: String

    abstract val thumbSize: Size?
}
