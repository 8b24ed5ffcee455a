/*
 * Models a named font family whose styles map style names to values, and picks a style by weight
 * and italic flag. getStyleWeights derives a weight from each style name on every call.
 * findClosestStyle, getBoldStyles and findStyleByWeight each filter that derived map. Equality and
 * hashing use the family name and the exact runtime class. The companion resolves a name across
 * default fonts, loaded font families, the company brand kit and then the user brand kit,
 * converting brand kit hits into this type.
 */
package app.model

import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.model.getBrandKitFormats
import com.dorderio.app.utilities.Fonts
import com.dorderio.app.utilities.toFontWeight
import com.dorderio.core.util.fromJsonSafely
import com.dorderio.core.util.toJsonString
import com.google.gson.annotations.SerializedName
import com.dorderio.core.util.Logger2
import fonts.DefaultFonts
import kotlin.math.abs

/**
 * Represents a font family and its styles. [equals] and [hashCode] only take the [family] into account.
 */
@Suppress("NAME_SHADOWING")
open class FontFamily(familyName: String) : Cloneable {

    /**
     * Serialized under the short key "b"; both clone paths carry it over.
     */
    @SerializedName("b")
    var selected: Boolean = false

    @SerializedName("missing")
    private var missing: Boolean = false

    /**
     * fromBrandKit copies it from the brand kit family, and hasContext reports whether it is set.
     */
    @SerializedName("context")
    var context: BrandKitContext? = null

    @SerializedName("family")
    val family: String = familyName

    /**
     * Maps style name to value; weights are not stored but derived from the names by
     * getStyleWeights. It is open so WebFont can fill it lazily from its files.
     */
    open var styles: Map<String, String> = LinkedHashMap<String, String>()

    public override fun clone(): FontFamily {
        // Copies through a JSON round trip. A new instance with context, selected and a mutable
        // copy of styles is built only when that round trip yields null.
        return toJsonString().fromJsonSafely(FontFamilyTypeToken(), "") ?: FontFamily(family).also {
            it.context = context
            it.selected = selected
            it.styles = styles.toMutableMap()
        }
    }

    fun findClosestStyle(weight: Int, italic: Boolean): kotlin.String {
        // An empty map yields "Regular" even though no such style exists, and a single style is
        // returned whatever its weight or italic flag.
        if (styles.isEmpty())
            return "Regular"
        else if (styles.size == 1)
            return styles.keys.first()

        val styleWeights = getStyleWeights()

        Logger2.v("searchedStyles: $styleWeights")

        // Keeps only the styles whose name contains "italic", in any case, when italic was
        // requested, and only those without it otherwise.
        val filteredByItalic = LinkedHashMap<kotlin.String, Int>().apply {
            for (entry in styleWeights)
                if (italic == entry.key.contains("italic", true))
                    put(entry.key, entry.value)
        }.let { HashMap(it) }

        Logger2.v("filteredByItalic: $filteredByItalic")

        // If no style matches the requested italic flag, all styles are searched instead, so a
        // candidate always exists.
        val weightsToAttempt = filteredByItalic.takeIf { it.isNotEmpty() } ?: styleWeights

        // Keeps the first style with the smallest weight difference
        var closestStyle: String? = null
        var closestDiff = 0
        for (entry in weightsToAttempt.entries) {
            val wDiffToSearched = abs(entry.value - weight)
            // Strict less-than keeps the earlier entry on ties. Example: if Regular maps to 400
            // and Bold to 700, a search for 600 gives differences of 200 and 100 and picks Bold.
            if (closestStyle == null || wDiffToSearched < closestDiff) {
                closestStyle = entry.key
                closestDiff = wDiffToSearched
            }
        }

        Logger2.v("searched weight: $weight, found weight: ${styles[closestStyle]}")
        // Cannot be null here, because at least two styles remain to search.
        return closestStyle!!
    }

    /** Styles with a weight of at least 600, limited to italic or non-italic ones */
    fun getBoldStyles(italic: Boolean): LinkedHashMap<String, Int> =
        getStyleWeights().let { styleWeights ->
            styleWeights.filterTo(LinkedHashMap()) { it.value >= 600 }.let { boldWeights ->
                LinkedHashMap(boldWeights).apply {
                    // Removes styles whose italic flag differs from the requested one; for
                    // italic=true, !italic is false, so names without "italic" are dropped.
                    for (styleName in boldWeights.keys)
                        if (!italic == styleName.contains("italic", true))
                            remove(styleName)
                }
            }
        }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Compares exact classes, so a WebFont and a plain FontFamily with the same family are
        // never equal.
        if (other?.javaClass != javaClass) return false

        other as FontFamily

        if (family != other.family) return false

        return true
    }

    /**
     * Rebuilt on each call, in the iteration order of styles.
     */
    fun getStyleWeights(): LinkedHashMap<String, Int> = LinkedHashMap<String, Int>().apply {
        for (styleName in styles.keys)
            put(styleName, styleName.toFontWeight())
    }

    /**
     * Matches the weight exactly with no fallback, unlike findClosestStyle, so null means no style
     * has that weight and italic flag.
     */
    fun findStyleByWeight(weight: Int, italic: Boolean): String? =
        getStyleWeights().let { styleWeights ->
            styleWeights.filterTo(LinkedHashMap()) { it.value == weight }.let { matchingWeightStyles ->
                LinkedHashMap(matchingWeightStyles).apply {
                    for (styleName in matchingWeightStyles.keys)
                        if (italic != styleName.contains("italic", true))
                            remove(styleName)
                }
            }
        }.let { styleMapForWeight ->
            if (styleMapForWeight.isNotEmpty()) styleMapForWeight.keys.toList().first() else null
        }

    override fun hashCode(): Int {
        return family.hashCode()
    }

    fun hasContext(): Boolean = context != null

    companion object FontFamilyLookup {
        fun find(name: String): FontFamily? = findFamily(name)

        /**
         * Never null, because it falls back to findLocalFamily.
         */
        fun placeholder(family: String): FontFamily = findLocalFamily(family)

        fun findLocalFamily(family: String): FontFamily {
            Logger2.w("FONT FAMILY ($family) NOT FOUND, USING FIRST LOCAL FONT")

            // Matches Google fonts by getVariantName, that is the variant name or else the family.
            // Otherwise it returns a new family with no styles, for which findClosestStyle returns
            // "Regular".
            return (Fonts.getGoogleFonts().find { it.getVariantName() == family } ?: FontFamily(family))
        }

        /**
         * Order matters: default fonts win over loaded families, then the company brand kit, then
         * the user brand kit. Only brand kit hits are converted; other hits are returned as found
         * in their list.
         */
        fun findFamily(name: String): FontFamily? =
            DefaultFonts.families.find { it.family == name }
                ?: Fonts.fontFamilies.find { it.family == name }
                ?: getBrandKitFormats(BrandKitContext.COMPANY_ASSETS)?.find { it.family == name }?.let(::fromBrandKit)
                ?: getBrandKitFormats(BrandKitContext.USER_ASSETS)?.find { it.family == name }?.let(::fromBrandKit)

        /**
         * A brand kit font family (kept by the brand kit as its own type) as an editor font family.
         */
        fun fromBrandKit(brandKitFamily: com.dorderio.app.model.FontFamily) =
            FontFamily(brandKitFamily.family).also {
                it.context = brandKitFamily.context
                // Styles are copied into a new LinkedHashMap, so later edits here do not reach the
                // brand kit family.
                it.styles = LinkedHashMap(brandKitFamily.styles)
            }
    }
}
