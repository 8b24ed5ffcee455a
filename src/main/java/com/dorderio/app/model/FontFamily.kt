/*
 * Models a font family as a name, a map keyed by style name and a few flags, and picks styles from
 * it by numeric weight and italic flag. Every weight comes from running fontWeight() on a style
 * name, so which style is chosen depends only on the key names. The companion turns a name into a
 * family by copying an entry from the editor's font lists or by taking one from the brand kit
 * formats. Equality and hash code use only the family name.
 */
package com.dorderio.app.model

import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.utilities.Fonts
import com.dorderio.app.utilities.fontWeight
import com.dorderio.core.util.fromJson
import com.dorderio.core.util.toJson
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import fonts.DefaultFonts
import logging.logDebug
import logging.logWarning

open class FontFamily(familyName: String) : Cloneable {
    @SerializedName("b")
    var enabled = false

    @SerializedName("missing")
    private var missing = false

    @SerializedName("context")
    var context: BrandKitContext? = null

    @SerializedName("family")
    val family: String = familyName

    open var styles: MutableMap<String, String> = LinkedHashMap()

    // Deep copy through JSON, with a manual copy as fallback
    override fun clone(): FontFamily = toJson(this).fromJson(object : TypeToken<FontFamily>() {})
            ?: FontFamily(family).apply {
                context = this@FontFamily.context
                enabled = this@FontFamily.enabled
                // The styles map is copied, so changing the clone's styles leaves this instance's
                // map untouched.
                styles = this@FontFamily.styles.toMutableMap()
            }

    /**
     * Keeps the styles' insertion order, so callers that take the first match get it in style
     * order.
     */
    fun getStyleWeights(): Map<String, Int> = styles.keys.associateWithTo(LinkedHashMap()) { it.fontWeight() }

    fun getClosestStyle(weight: Int, italic: Boolean): String {
        if (styles.isEmpty())
            return "Regular"
        if (styles.size == 1)
            return styles.keys.first()

        val searchedStyles = getStyleWeights()

        logDebug("searchedStyles: $searchedStyles")

        // Keeps a style exactly when its name contains "italic" (in any case) and italic is
        // requested, or when it lacks it and italic is not requested; the HashMap drops style
        // order, so on equal distance the winner is whichever entry it yields first.
        val filteredByItalic = HashMap(searchedStyles.filterKeys { italic == it.contains("italic", true) })

        logDebug("filteredByItalic: $filteredByItalic")

        // Example: styles Regular and Bold, weights 400 and 700, italic requested: no name
        // matches, so all styles are searched, and weight 600 picks Bold at distance 100.
        val weights = if (filteredByItalic.isNotEmpty()) filteredByItalic else searchedStyles

        var closestStyle: String? = null
        var closestWeightDifference = 0

        for ((key, value) in weights) {
            val weightDifference = Math.abs(value - weight)
            if (closestStyle == null || weightDifference < closestWeightDifference) {
                closestWeightDifference = weightDifference
                closestStyle = key
            }
        }

        logDebug("searched weight: " + weight + ", found weight: " + closestStyle.let { styles[it] })

        return closestStyle!!
    }

    fun hasContext() = context != null

    override fun equals(other: Any?) = other?.javaClass == javaClass && family == (other as FontFamily).family

    override fun hashCode(): Int {
        return family.hashCode()
    }

    fun getStyleByWeight(weight: Int, italic: Boolean): String? {
        return getStyleWeights()
                .filter { (_, value) -> value == weight }
                .keys.filter { key -> italic == key.contains("italic", true) }
                .let { if (it.size > 0) it.first() else null }
    }

    fun getBoldStyles(italic: Boolean): Map<String, Int> {
        return getStyleWeights()
                .filter { (_, value) -> value >= 600 }
                .filterKeys { key -> italic == key.contains("italic", true) }
    }

    companion object {
        @JvmStatic
        fun findOrCreate(font: String): FontFamily {
            logWarning("FONT FAMILY ($font) NOT FOUND, USING FIRST LOCAL FONT")
            return Fonts.fontFamilies.firstOrNull { it.family == font }?.let(::fromEditorFamily) ?: FontFamily(font)
        }

        @JvmStatic
        fun valueOf(name: String) = DefaultFonts.families.find { it.family == name }?.let(::fromEditorFamily) ?:
            Fonts.fontFamilies.find { it.family == name }?.let(::fromEditorFamily) ?:
            getBrandKitFormats(BrandKitContext.COMPANY_ASSETS)?.find { it.family == name } ?:
            getBrandKitFormats(BrandKitContext.USER_ASSETS)?.find { it.family == name }

        // The editor's font families are their own type; the brand kit keeps a copy of this one
        private fun fromEditorFamily(family: app.model.FontFamily) = FontFamily(family.family).also {
            it.context = family.context
            it.enabled = family.selected
            it.styles = LinkedHashMap(family.styles)
        }
    }
}
