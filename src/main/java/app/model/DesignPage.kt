/*
 * Holds one design page as Gson reads it from JSON; each SerializedName alternate lets a field
 * arrive under a second key. From those fields it derives the thumbnail URL, the SVG cache file
 * and the size text. matchesPage decides whether a Format fits the page, using the stored format
 * id, the exact size and unit, or converted sizes. findFormatName and findMatchingName walk
 * FormatGroup lists with it. getFormatLabel and findDisplayName run six such searches in a fixed
 * order before falling back to Cache.companyFormatsCache and then to the page's own size or stored
 * formatId.
 */
package app.model

import app.util.ThemeUtils
import com.dorderio.app.utilities.isCompanyFirst
import com.dorderio.app.utilities.replaceSizeSegment
import com.dorderio.app.utilities.showsGroupName
import com.dorderio.app.utilities.convertUnit
import com.dorderio.app.model.Cache
import com.dorderio.app.model.Project
import app.model.DesignFormat as Format
import com.dorderio.certificates.R
import com.dorderio.core.util.fromJsonSafely
import com.dorderio.core.util.toJsonString
import com.google.gson.annotations.SerializedName
import java.io.File
import kotlin.math.abs

class DesignPage : Cloneable {
    /**
     * Gson accepts either "id" or "design_id" when reading but writes "id", so a clone round trip
     * keeps the value under the primary name.
     */
    @SerializedName(value = "id", alternate = ["design_id"]) var designId = 0L
    @SerializedName("last_mod") var lastMod = 0L
    @SerializedName(value = "width", alternate = ["size_width"]) var width = 0.0
        get() {
            // An unset or zero width reads as 300.0 and is stored back, so width never reads as
            // zero; with the height getter this keeps width / height in getThumbnailUrlForSize
            // from dividing by zero.
            if (field == 0.0) field = 300.0
            return field
        }
    @SerializedName(value = "height", alternate = ["size_height"]) var height = 0.0
        get() {
            if (field == 0.0) field = 300.0
            return field
        }
    @SerializedName("animation") var animation: String? = null
    @SerializedName(value = "minimumDuration", alternate = ["minimum_duration"]) var minimumDuration: Long? = null
    @SerializedName(value = "pageDuration", alternate = ["page_duration"]) var pageDuration: Long? = null
    @SerializedName(value = "inOutDuration", alternate = ["page_in_out_duration"]) var inOutDuration: Long? = null
    @SerializedName(value = "animateElementsTogether", alternate = ["animate_elements_together"]) var animateElementsTogether: Boolean = false
    @SerializedName(value = "elementAnimations", alternate = ["element_animations"]) var elementAnimations: MutableMap<String, String>? = null

    @SerializedName(value = "thumbnail", alternate = ["url"]) var thumbnailUrl: String? = null

    // Dynamic content of the page: inline, by id or url, and per-element overrides
    @SerializedName("content") var content: Any? = null
    @SerializedName("content_id") var contentId: Long? = null
    @SerializedName("content_url") var contentUrl: String? = null
    /**
     * Like content, the override values are typed Any, so Gson fills them with its generic maps,
     * lists, strings, booleans and doubles; JSON integers arrive as Double.
     */
    @SerializedName("overrides") var overrides: Map<String, Any?>? = null

    /**
     * Appends lastMod as a query, e.g. ".../p.png" with lastMod 1700 gives ".../p.png?1700"; when
     * lastMod is zero or negative the inner let yields null, so the result is empty even if
     * thumbnailUrl is set.
     */
    val thumbnailUrlWithVersion: String
        get() = thumbnailUrl?.let { lastMod.takeUnless { it <= 0L }?.let { lastMod -> "$it?$lastMod" } }.orEmpty()

    /**
     * Gson sets fields by reflection and can store null here despite the non-null type, so the
     * getter turns null into "" and stores it; projectId and unit use the same guard.
     */
    @SerializedName(value = "format_id") var formatId: String = ""
        get() {
            if (field == null) field = ""
            return field
        }

    @SerializedName(value = "project_id") var projectId: String = ""
        get() {
            if (field == null) field = ""
            return field
        }
    
    @SerializedName(value = "unit", alternate = ["size_unit"]) var unit: String = ""
        get() {
            if (field == null) field = ""
            return field
        }

    val sizeDescription: String
        get() = "${ThemeUtils.formatNumber(width)} × ${ThemeUtils.formatNumber(height)} ${unit}"


    /**
     * Every read calls mkdirs on designSvgCache/<projectId> under ThemeUtils.rootDir; only the
     * directory is created, and the returned <designId>.svg may not exist yet.
     */
    val svgFile: File
        get() {
            val dir = File(ThemeUtils.rootDir, "designSvgCache${File.separator}$projectId")
            dir.mkdirs()
            return File(dir, "$designId.svg")
        }



    /**
     * The id check gates everything unless strict is set. After it, a non-strict call with
     * allowConversion accepts the format on id alone. Otherwise width, height and unit must be
     * equal, or, with convertUnits, both sizes must agree within 1 after convertUnit.
     */
    fun matchesPage(
        format: Format, usesPoints: Boolean, strict: Boolean, allowConversion: Boolean,
        convertUnits: Boolean
    ): Boolean {
        // Conversion density: 72 for projects using points, 96 otherwise.
        val dpi = if (usesPoints) 72f else 96f
        val thisWidth = width.toFloat()
        val thisHeight = height.toFloat()
        val unit = unit

        // Because && binds tighter than ||, the body runs when strict is set, when allowConversion
        // is off and the page has no formatId, or when formatId equals the format's id or key;
        // e.g. a non-strict page with formatId "12" only tests formats whose id or key is "12".
        if (strict || (!allowConversion && formatId.isEmpty() || format.id.toString() == formatId || format.key == formatId))
            if (!strict && allowConversion || format.width == thisWidth && format.height == thisHeight && format.unit == unit) return true
            else if (convertUnits && format.unit != null) {
                if (abs(convertUnit(unit, thisWidth, dpi) - convertUnit(format.unit!!, format.width, dpi)) < 1f &&
                        abs(convertUnit(unit, thisHeight, dpi) - convertUnit(format.unit!!, format.height, dpi)) < 1f)
                    return true

                // Pixel pages get a second try at 72 regardless of usesPoints, so a px size drawn
                // at either density can match.
                if (unit == "px") {
                    if (abs(convertUnit(unit, thisWidth, 72f) - convertUnit(format.unit!!, format.width, 72f)) < 1f &&
                            abs(convertUnit(unit, thisHeight, 72f) - convertUnit(format.unit!!, format.height, 72f)) < 1f)
                        return true
                }
            }

        return false
    }

    /**
     * Tall narrow pages request a smaller segment: for 100 × 600 (ratio 0.17) "/1754/" becomes
     * "/344/", and for 200 × 600 (ratio 0.33) it becomes "/877/"; below ratio 0.4, "/877/" becomes
     * "/344/". Other sizes pass through unchanged.
     */
    fun getThumbnailUrlForSize(size: String): String {
        val thumbnailUrlWithVersion = thumbnailUrlWithVersion
        val targetSize = when {
            size == "/1754/" && width / height < .2 -> "/344/"
            size == "/1754/" && width / height < .4 -> "/877/"
            size == "/877/" && width / height < .4 -> "/344/"
            else -> size
        }

        return thumbnailUrlWithVersion.replaceSizeSegment(targetSize)
    }

    /**
     * Copies the page by writing it to JSON and parsing it back with PrintItemType(); the !!
     * throws NullPointerException if parsing yields null.
     */
    public override fun clone(): Any = toJsonString().fromJsonSafely(PrintItemType(), "")!!

    companion object {
        /**
         * Scans groups front to back when keepOrder is set, otherwise back to front; an entry that
         * is itself a Format counts as ungrouped, and a group's formats are scanned one level
         * deep. Without formatKey the first match wins. With formatKey every group is scanned, and
         * a format whose key or id equals formatKey replaces the best match if it fits with unit
         * conversion forced on.
         */
        private fun findFormatName(
            page: DesignPage,
            keepOrder: Boolean,
            formats: List<FormatGroup>,
            inBrackets: Boolean,
            usesPoints: Boolean,
            formatKey: String? = null,
            strict: Boolean = false,
            allowConversion: Boolean = false,
            convertUnits: Boolean = false
        ): String? {
            var bestGroup: FormatGroup? = null
            var bestFormat: Format? = null

            fun updateBestMatch(format: Format, group: FormatGroup?) {
                if ((
                    formatKey != null &&
                        (format.key == formatKey || format.id.toString() == formatKey) &&
                        page.matchesPage(format, usesPoints, strict, allowConversion, true)
                    ) ||
                    (
                        bestFormat == null &&
                            page.matchesPage(format, usesPoints, strict, allowConversion, convertUnits)
                    )
                ) {
                    bestGroup = group
                    bestFormat = format
                }
            }

            for (group in if (keepOrder) formats else formats.reversed()) {
                if (group is Format) updateBestMatch(group, null)
                else for (format in group.formats) updateBestMatch(format, group)

                if (bestFormat != null && formatKey == null)
                    break
            }

            // Picks whose size text is shown: the format's own sizeText when its key or id equals
            // formatKey, otherwise the page's sizeDescription.
            val keyMatches = bestFormat?.key == formatKey || bestFormat?.id?.toString() == formatKey

            var name = bestFormat?.run {
                when {
                    displayName.isEmpty() -> if (keyMatches) sizeText else page.sizeDescription
                    inBrackets -> ThemeUtils.formatString(
                        R.string.s1_s2_in_brackets,
                        displayName,
                        if (keyMatches) sizeText else page.sizeDescription
                    )
                    else -> displayName
                }
            }

            // Adds a "Group - Name" prefix only for grouped formats, and only when the project
            // does not use points and showsGroupName is false.
            if (name != null && bestGroup != null && !usesPoints && !showsGroupName)
                name = "${bestGroup!!.displayName} - $name"

            return name
        }
    }

    /**
     * Passes run in this order: standard formats accepted by stored formatId, the project's
     * formatKey, a strict size match on standard and then custom formats, a converted size on
     * standard formats, and a strict converted size on custom formats. The first non-null name
     * wins. After these come the company formats and then the plain size text, so the result is
     * never null.
     */
    fun getFormatLabel(project: Project, inBrackets: Boolean): String {
        val allFormats: List<FormatGroup> = Cache.allFormats

        // Groups keyed "CUSTOM_FORMATS" are searched only in the strict custom-format passes.
        val standardFormats: List<FormatGroup> =
            allFormats.filterNot { it.key == "CUSTOM_FORMATS" }

        val customFormats: List<FormatGroup> =
            Cache.allFormats.filter { it.key == "CUSTOM_FORMATS" }

        val isCompanyMenuFirst = isCompanyFirst

        return findFormatName(
                page = this,
                keepOrder = isCompanyMenuFirst,
                formats = standardFormats,
                inBrackets = inBrackets,
                usesPoints = project.usesPoints(),
                allowConversion = true
            ) ?: findFormatName(
                page = this,
                keepOrder = isCompanyMenuFirst,
                formats = standardFormats,
                inBrackets = inBrackets,
                usesPoints = project.usesPoints(),
                formatKey = project.formatKey()
            ) ?: findFormatName(
                page = this,
                keepOrder = isCompanyMenuFirst,
                formats = standardFormats,
                inBrackets = inBrackets,
                usesPoints = project.usesPoints(),
                strict = true
            ) ?: findFormatName(
                page = this,
                keepOrder = isCompanyMenuFirst,
                formats = customFormats,
                inBrackets = inBrackets,
                usesPoints = project.usesPoints(),
                strict = true
            ) ?: findFormatName(
                page = this,
                keepOrder = isCompanyMenuFirst,
                formats = standardFormats,
                inBrackets = inBrackets,
                usesPoints = project.usesPoints(),
                convertUnits = true
            ) ?: findFormatName(
                page = this,
                keepOrder = isCompanyMenuFirst,
                formats = customFormats,
                inBrackets = inBrackets,
                usesPoints = project.usesPoints(),
                strict = true,
                convertUnits = true
            ) ?: Cache.companyFormatsCache
                .firstNotNullOfOrNull { fragment ->
                    fragment.items
                        .firstOrNull {
                            // Company items match only on exact Float size and identical unit. The
                            // label is the fragment's title, or the string resource in count when
                            // it is nonzero, then " - " and the item title.
                            it.size.width == width.toFloat() &&
                                it.size.height == height.toFloat() &&
                                it.unit == unit
                        }?.run {
                            "${
                                fragment.count.takeIf { it != 0 }?.let { ThemeUtils.getString(it) } ?: fragment.title
                            } - ${getTitle()}"
                        }
                }?.let {
            // Only the company-format label gets its bracketed size here; findFormatName applies
            // inBrackets itself.
            if (inBrackets) ThemeUtils.formatString(
                R.string.s1_s2_in_brackets,
                it,
                sizeDescription
            )
            else it
        } ?: sizeDescription
    }

    /**
     * Runs the same six passes as getFormatLabel but collects a format key through
     * findMatchingName. It then falls back to the company item id for the page's exact size and to
     * the stored formatId.
     */
    fun findDisplayName(
        project: Project,
        formatIdFirst: Boolean
    ): String? {
        val allFormats: List<FormatGroup> = Cache.allFormats

        val standardFormats: List<FormatGroup> =
            allFormats.filterNot { it.key == "CUSTOM_FORMATS" }

        val customFormats: List<FormatGroup> =
            Cache.allFormats.filter { it.key == "CUSTOM_FORMATS" }

        val isCompanyFirst = isCompanyFirst

        return findMatchingName(
            keepOrder = isCompanyFirst,
            formats = standardFormats,
            usesPoints = project.usesPoints(),
            allowConversion = true
        ) ?: findMatchingName(
                keepOrder = isCompanyFirst,
                formats = standardFormats,
                usesPoints = project.usesPoints(),
                formatKey = project.formatKey()
        ) ?: findMatchingName(
                keepOrder = isCompanyFirst,
                formats = standardFormats,
                usesPoints = project.usesPoints(),
                strict = true
        ) ?: findMatchingName(
                keepOrder = isCompanyFirst,
                formats = customFormats,
                usesPoints = project.usesPoints(),
                strict = true
        ) ?: findMatchingName(
                keepOrder = isCompanyFirst,
                formats = standardFormats,
                usesPoints = project.usesPoints(),
                convertUnits = true
        ) ?: findMatchingName(
                keepOrder = isCompanyFirst,
                formats = customFormats,
                usesPoints = project.usesPoints(),
                strict = true,
                convertUnits = true
        ) ?: // With formatIdFirst only the stored format ID is used, otherwise the company formats come before it
            if (formatIdFirst)
                // A stored formatId of "" or "0" counts as unset and yields null.
                formatId.takeIf { it.isNotEmpty() && it != "0" }
            else
                null ?: Cache.companyFormatsCache
                .firstNotNullOfOrNull { fragment ->
                    fragment.items
                        .firstOrNull {
                            // Uses the same exact size and unit test as getFormatLabel, but
                            // returns the matching item's id instead of a label.
                            it.size.width == width.toFloat() &&
                                    it.size.height == height.toFloat() &&
                                    it.unit == unit
                        }?.id
                } ?: if (formatIdFirst)
                null
            else
                formatId.takeIf { it.isNotEmpty() && it != "0" }
    }

    /**
     * Returns the matching Format's key rather than a display name, with the same match and
     * ordering rules as findFormatName. It recurses into nested groups to any depth, passing
     * keepOrder down so every level is scanned in the same direction.
     */
    fun findMatchingName(
        keepOrder: Boolean,
        formats: List<FormatGroup>,
        usesPoints: Boolean,
        formatKey: String? = null,
        strict: Boolean = false,
        allowConversion: Boolean = false,
        convertUnits: Boolean = false
    ): String? {
        var name: String? = null

        // A nested group's result replaces name only when it found a match, so a match from an
        // earlier group is kept when a formatKey keeps the loop running.
        for (group in if (keepOrder) formats else formats.reversed()) {
            if (group is Format) {
                if ((
                    formatKey != null &&
                        (group.key == formatKey || group.id.toString() == formatKey) &&
                        matchesPage(group, usesPoints, strict, allowConversion, true)
                    ) ||
                    (
                        name == null &&
                            matchesPage(group, usesPoints, strict, allowConversion, convertUnits)
                    )
                )
                    // With formatKey set, a later format carrying that key or id overwrites an
                    // earlier size-only match.
                    name = group.key
            } else
                name = findMatchingName(keepOrder, group.formats, usesPoints, formatKey, strict, allowConversion, convertUnits) ?: name

            if (name != null && formatKey == null)
                break
        }
        return name
    }

    fun setFormatIdToDefault() {
        formatId = "2325"
    }

    /**
     * Includes only designId and projectId, e.g. "pageId = 7, projectId = p1".
     */
    override fun toString(): String {
        var s = "pageId = $designId"
        s += ", projectId = $projectId"
        return s
    }

}
