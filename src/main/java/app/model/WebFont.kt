/*
 * Describes a web font built from category, variant, subset and file data, and derives its styles
 * lazily from the variants that have files. createVariant makes single-variant children that point
 * back to this font as their parent. The parent link changes both where styles come from and the
 * query built by buildQueryUrl. Per-context availability lives in transient fields.
 */
package app.model

import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.utilities.separatorRegex
import com.dorderio.app.utilities.toFontWeight
import com.dorderio.app.utilities.toStyleName
import com.dorderio.core.util.fromJsonSafely
import com.dorderio.core.util.toJsonString
import com.google.gson.annotations.SerializedName

@Suppress("NAME_SHADOWING")
class WebFont(
    familyName: String,
    @SerializedName("category") private val category: String,
    @SerializedName("variants") val variants: List<String>,
    @SerializedName("subsets") val subsets: List<String>,
    @SerializedName("files") val files: Map<String, String>,
    @SerializedName("variant_name") private val variantName: String?,
    @SerializedName("variant_parent") private val variantParent: WebFont?
) : FontFamily(familyName) {

    /**
     * Transient, so Gson skips it and a JSON clone starts with null.
     */
    @Transient
    var userValue: Boolean? = null
    @Transient
    var companyValue: Boolean? = null

    @SerializedName("family_styles")
    private var familyStyles: Map<String, String>? = LinkedHashMap()

    override var styles: Map<String, String>
        get() {
            if (familyStyles == null)
                familyStyles = LinkedHashMap()
            if (familyStyles!!.isEmpty()) {
                // A variant reads its parent's variant list, but only names present in its own
                // files pass the filter, so a font from createVariant yields just its one style.
                // Values are file URLs keyed by toStyleName, and an empty map is rebuilt on the
                // next read.
                val variantList = variantParent?.variants ?: variants
                for (styleName in variantList.filter { it in files.keys }) {
                    @Suppress("UNCHECKED_CAST")
                    (familyStyles as MutableMap<String, String>)[styleName.toStyleName()] = files.getValue(styleName)
                }
            }
            return familyStyles!!
        }
        set(value) {
            familyStyles = value
        }

    /**
     * Returns null when the variant has no file. With includeFamily set, the name is the family, a
     * space, then the style name with separatorRegex matches replaced by spaces.
     */
    fun createVariant(variant: String, includeFamily: Boolean): WebFont? =
        (if (variant in files.keys) variant else null)?.let webFont@ { vName ->
            val vFamily = family
            val vCategory = category
            val vVariants = listOf(vName)
            val vSubsets = subsets
            val vFileUrl = files.getValue(vName)
            val vFiles = mapOf(vName to vFileUrl)
            val vVariantName = (if (includeFamily) "$family " else "") + separatorRegex.replace(vName.toStyleName(), " ")
            WebFont(vFamily, vCategory, vVariants, vSubsets, vFiles, vVariantName, this)
        }

    fun buildQueryUrl(fontStyle: String): String {
        // Example: family "Roboto Condensed" with style "Bold Italic" gives name=Roboto, italic=1
        // and width=75, with the weight from toFontWeight. The suffix check ignores case but the
        // "Italic" check does not. besteffort is added only when variantName is null.
        val isCondensed = family.endsWith(" Condensed", true)
        val family = if (isCondensed) family.substring(0, family.length - " Condensed".length) else family

        val isItalic = fontStyle.contains("Italic")

        return "name=" +
                family +
                "&weight=" +
                fontStyle.toFontWeight() +
                "&italic=" +
                (if (isItalic) "1" else "0") +
                (if (isCondensed) "&width=75" else "") +
                "&besteffort=true".takeIf { variantName == null }.orEmpty()
    }

    override fun clone(): WebFont {
        return toJsonString().fromJsonSafely(WebFontTypeToken(), "") ?: WebFont(
            family,
            category,
            variants.toList(),
            subsets.toList(),
            files.toMap(),
            variantName,
            variantParent?.clone()
        )
    }

    fun getVariantName() = variantName ?: family

    /**
     * With no variants, falls back to the non-italic style nearest weight 400.
     */
    fun getDefaultStyle() = variants.firstOrNull()?.toStyleName() ?: findClosestStyle(400, false)

    fun setAvailableFor(context: BrandKitContext, value: Boolean?) {
        if (context.isCompany)
            companyValue = value
        else
            userValue = value
    }

    fun getAvailableFor(context: BrandKitContext): Boolean? =
        if (context.isCompany) companyValue else userValue
}
