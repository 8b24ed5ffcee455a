/*
 * Represents a brand-kit font family and the font files (sources) for its variants. It parses and
 * writes the asset's JSON data, can be inserted into a BrandKitContext, and picks the closest
 * available variant for a requested style. Parsing and writeJson use the same keys, and clone
 * relies on that round trip.
 */
package com.dorderio.app.model

import app.model.BrandKitAsset
import com.dorderio.app.fragments.library.BrandKitAssetType
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.utilities.fontWeight
import com.dorderio.app.utilities.forEach
import com.dorderio.app.utilities.normalizedFontVariant
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import kotlin.math.abs
import com.dorderio.core.util.Logger2

class BrandKitFont : BrandKitAsset {

    /**
     * One font file. variant defaults to an empty string, and type defaults to "ttf".
     */
    class FontSource(var source: String, val variant: String = "", val type: String = "ttf") {
        // Other names readers give the file URL and the style
        val url get() = source
        val weight get() = variant
    }

    var sources: MutableList<FontSource> = ArrayList()
    var family: String
    val isSystemFont: Boolean
    val isEmbeddedFont: Boolean

    /**
     * A locally created font is never marked as a system font or an embedded font.
     */
    constructor(family: String = "", type: String = BrandKitAssetType.FONT.toString()) : super(type) {
        this.family = family
        isSystemFont = false
        isEmbeddedFont = false
    }

    @Throws(JSONException::class)
    constructor(joItem: JSONObject) : super(joItem) {
        // "data" and "sources" must be present, and each source needs "source" and "type", or a
        // JSONException is thrown. family and the two flags fall back to "" and false.
        val joData = joItem.getJSONObject("data")

        if (!joData.isNull("name"))
            name = joData.getString("name")

        family = joData.optString("family")
        isSystemFont = joData.optBoolean("is_system_font")
        isEmbeddedFont = joData.optBoolean("is_embedded_font")
        // Each source object in the array becomes a FontSource with an optional variant, collected
        // into sources.
        joData.getJSONArray("sources").forEach<JSONObject>(sources) {
            FontSource(
                it.getString("source"),
                it.optString("variant"),
                it.getString("type")
            )
        }
    }

    @Throws(JSONException::class)
    override fun writeJson(jo: JSONObject) =
        jo.apply {
            // An empty family and empty variants are left out, and reading them back with
            // optString yields "" again.
            if (family.isNotEmpty())
                put("family", family)

            put("is_system_font", isSystemFont)
            put("is_embedded_font", isEmbeddedFont)

            val jaSources = JSONArray()

            sources.forEach { source ->
                jaSources.put(
                    JSONObject()
                        .put("source", source.source)
                        .let { if (source.variant.isNotEmpty()) it.put("variant", source.variant) else it }
                        .put("type", source.type)
                )
            }

            put("sources", jaSources)
        }

    override fun addToContext(context: BrandKitContext, productId: Long, wide: Boolean): BrandKitAssetType? {
        with (getBrandKitFonts(context)) {
            // In wide mode the font is refused when the font list is absent or already holds this
            // id. Otherwise it goes to the front of the fonts list, and its family goes to the
            // front of the formats list.
            if (wide && (this == null || any { it.id == id }))
                return null

            getBrandKitFormats(context)?.addAll(0, context.toFontFamilies(listOf(this@BrandKitFont)))
            this?.add(0, this@BrandKitFont)
            return BrandKitAssetType.FONT
        }
    }

    /**
     * Copies through a JSON round trip, with the id added so the copy keeps it.
     */
    public override fun clone() = BrandKitFont(toJson().put("id", id))

    /** Returns [variant] if a source has it, otherwise the available variant closest in weight,
     * preferring variants with the same italic style. */
    fun findVariant(variant: String): String {
        val matchedVariant = sources.find { it.variant == variant }

        if (matchedVariant != null)
            return variant

        // Example: a request whose weight is 600, with sources weighing 400 and 700, gets 700. The
        // differences are 200 and 100, and on a tie the first source wins.
        val weight = variant.normalizedFontVariant.fontWeight
        val isItalic = variant.endsWith("italic", true)

        return when {
            // Without sources, "Regular" is returned. With exactly one source, its variant is
            // returned whatever its style.
            sources.isEmpty() ->    "Regular"

            sources.size == 1 ->    sources.single().variant

            else -> {
                val availableVariants = sources.map { it.variant }
                Logger2.v("searchedVariants: $availableVariants")

                // The request is italic only if it ends with "italic", but a source counts as
                // italic if "italic" appears anywhere in its name. Both checks ignore case.
                val italicVariants = availableVariants.filterTo(arrayListOf()) { isItalic == it.contains("italic", true) }
                Logger2.v("filteredByItalic: $italicVariants")

                val foundVariant = italicVariants.ifEmpty { availableVariants }
                    .minByOrNull { abs(it.normalizedFontVariant.fontWeight - weight) }
                Logger2.v("searched weight: $weight, found $foundVariant")

                // Non-null here because there are at least two sources and the empty italic filter
                // falls back to all variants.
                foundVariant!!
            }
        }
    }

}
