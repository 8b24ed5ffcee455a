/*
 * Models one design format read by Gson and derives what the format menus show and filter on.
 * sourceCode resolves a platform code from the icon field, a fixed key table or words in the name.
 * sizeLabel combines that code with the name and dimensions into a FormatStyle holding icon,
 * title, full text and document size code. Visibility joins a per-key preference with the unit
 * filter, while hasEnabledFormat matches physical sizes against Cache.printSizes and localized
 * names come from string resources keyed by id or key.
 */
package app.model

import app.billing2.FormatStyle
import com.dorderio.core.util.Logger2
import app.util.Prefs
import app.util.formatNumber
import app.util.formatString
import app.util.getResourceId
import app.util.string
import com.dorderio.app.model.Cache
import com.dorderio.app.utilities.App
import com.dorderio.app.utilities.getPreferences
import com.dorderio.app.utilities.getProUnlockedApps
import com.dorderio.app.utilities.getUnitFilter
import com.dorderio.app.utilities.isLegacyFormatKeys
import com.dorderio.certificates.R
import com.dorderio.core.util.fromJsonSafely
import com.dorderio.core.util.toJsonString
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken

/**
 * Gson fills each property under its serialized name, and url is also read from a "thumbnail"
 * entry.
 */
class DesignFormat(
        @SerializedName(value = "url", alternate = ["thumbnail"])
        var url: String? = null,
        @SerializedName("unit")
        var unit: String? = null,
        @SerializedName("width")
        var width: Float = 0f,
        @SerializedName("height")
        var height: Float = 0f,
        @SerializedName("icon")
        private var icon: String? = null,
        @SerializedName("availability")
        private var availability: String? = null,
        @SerializedName("status")
        var status: Int = 0,
        @SerializedName("total_templates")
        private var totalTemplates: Int = 0,
        @SerializedName("total_drafts")
        private var totalDrafts: Int = 0,
        @SerializedName("is_custom")
        var custom: Boolean = false,
        @SerializedName("campaign")
        var campaign: Long? = null
) : FormatGroup(), Cloneable {
    /** Java form of [custom]: whether the user created this format. */
    fun isCustom(): Boolean = custom

    /**
     * Searches Cache.formats before Cache.moreFormats for a group whose id equals campaign,
     * working on list copies; returns null when campaign is null or nothing matches.
     */
    fun findByCampaign(): FormatGroup? =
            campaign?.let { cid ->
                (Cache.formats.toList().firstOrNull { cid == it.id } ?:
                Cache.moreFormats.toList().firstOrNull { cid == it.id })
            }

    val sizeLabel: FormatStyle get() {
        // An unknown or null code maps to 0, meaning no icon, and only icon 0 lets the document
        // code search below run.
        val icon = when (sourceCode) {
            "be" -> R.drawable.source_behance
            "fb" -> R.drawable.source_facebook
            "gp" -> R.drawable.source_google_monochromatic
            "ig" -> R.drawable.source_instagram
            "li" -> R.drawable.source_linkedin
            "sc" -> R.drawable.source_soundcloud
            "tw" -> R.drawable.source_twitter
            "vi" -> R.drawable.source_vimeo
            "yt", "ytt" -> R.drawable.source_youtube
            "zm" -> R.drawable.source_zoom
            "igs" -> R.drawable.source_instagram_stories
            "pin" -> R.drawable.source_pinterest
            "snp" -> R.drawable.source_snapchat
            "tum" -> R.drawable.source_tumblr
            "twc" -> R.drawable.source_twitch
            "etsy" -> R.drawable.source_etsy
            else -> 0
        }

        // sizeText is computed once here and reused as fallback text in several branches below.
        val displaySizeText = sizeText
        // Keys ending in _ALL_FORMATS mark the combined entry, which skips both the bracketed size
        // text and the code search.
        val allFormats = key.endsWith("_ALL_FORMATS")

        // The all-formats entry shows only its name; an unnamed format shows just its dimensions,
        // e.g. "1080 × 1080 px".
        val displayFormat = if (allFormats)
            name
        else if (name.isEmpty())
            displaySizeText
        else
            formatString(R.string.s1_s2_in_brackets, name, displaySizeText)

        // shortName is the name with sizePattern matches removed, then trimmed, with "Papel Carta"
        // renamed "US".
        val shortName = if (allFormats)
            displayFormat
        else
            FormatStyle.sizePattern.matcher(name).replaceAll("").trim().replace("Papel Carta", "US")

        // Only formats without a source icon get a document size code split off their name
        var nameWithoutSize: String? = null
        // Source formats and the all-formats entry keep their name whole; a size code is only
        // looked for in the cleaned short name of the rest.
        val docFormat = if (icon == 0 && !allFormats) {
            // The search runs on shortName after parenthesesPattern matches are removed, and
            // replaceFirst later cuts from that same stripped text, not from the raw name.
            val m = FormatStyle.formatSuffixPattern.matcher(FormatStyle.parenthesesPattern.replace(shortName, ""))
            // group(1) is the code when the suffix pattern finds a match; otherwise match stays
            // null and no code is shown.
            val match = if (m.find()) m.group(1) else null

            // Codes in the excluded set are ignored, and any match of the US size pattern is shown
            // as "US".
            if (match !in FormatStyle.skipCodes && match != null) {
                // Removes only the first code match from the stripped short name; the text is not
                // trimmed afterwards.
                val cutName = m.replaceFirst("")
                // If cutting the code leaves nothing, the size text becomes the title instead of
                // an empty string.
                nameWithoutSize = if (cutName.isNotEmpty()) cutName else displaySizeText
                if (FormatStyle.countryPattern.matches(match)) "US" else match
            } else null
        } else null

        // Preference order: the name with its code cut off, then shortName, then sizeText when
        // shortName is empty.
        val title = if (icon == 0 && nameWithoutSize != null)
            nameWithoutSize
        else if (shortName.isNotEmpty())
            shortName
        else
            displaySizeText

        // docFormat is null for source formats, for the combined entry and for names without a
        // usable code.
        return FormatStyle(icon, title, displayFormat, docFormat)
    }

    /**
     * An explicit icon code wins; otherwise the key table applies unless legacy keys are in use,
     * and last the name is searched, returning the icon (null here) when nothing matches.
     */
    val sourceCode: String? get() = icon ?:
            (if (isLegacyFormatKeys())
                null
            else when (key) {
                "instagram" -> "ig"
                "instagram_1" -> "ig"
                "instagram_stories" -> "igs"
                "facebook" -> "fb"
                "facebook_1" -> "fb"
                "twitter" -> "tw"
                "twitter_1" -> "tw"
                "twitter_2" -> "tw"
                "linkedin" -> "li"
                "linkedin_1" -> "li"
                "youtube" -> "yt"
                "youtube_thumbnail" -> "ytt"
                "vimeo" -> "vi"
                "vimeo_1" -> "vi"
                "twitch" -> "twc"
                "twitch_1" -> "twc"
                "twitch_2" -> "twc"
                "twitch_3" -> "twc"
                "pinterest" -> "pin"
                "pinterest_1" -> "pin"
                "google" -> "gp"
                "zoom" -> "zm"
                "zoom_1" -> "zm"
                "behance" -> "be"
                "behance_1" -> "be"
                "soundcloud" -> "sc"
                "tumblr" -> "tum"
                "tumblr_1" -> "tum"
                "snapchat_geofilter" -> "snp"
                "etsy" -> "etsy"
                else -> null
            }) ?: run {
                // Fall back to guessing the source from the name
                when {
                    // Order matters: the first matching platform word wins, so a name mentioning
                    // two platforms gets the earlier branch.
                    name.contains("behance", ignoreCase = true) -> "be"
                    // Each test ignores case, so "ETSY banner" and "etsy banner" both give "etsy".
                    name.contains("etsy", ignoreCase = true) -> "etsy"
                    // Matching the App label as well means a name that uses that label instead of
                    // the platform word still maps to "fb".
                    name.contains("facebook", ignoreCase = true) ||
                            name.contains(App.FACEBOOK.label, ignoreCase = true) -> "fb"
                    name.contains("google", ignoreCase = true) -> "gp"
                    // Story wording picks the stories code, e.g. "instagram story" gives "igs" and
                    // "instagram post" gives "ig".
                    name.contains("instagram", ignoreCase = true) ||
                            name.contains(App.INSTAGRAM.label, ignoreCase = true) -> {
                        if (
                            name.contains("stories", ignoreCase = true) ||
                            name.contains("story", ignoreCase = true)
                        )
                            "igs"
                        else
                            "ig"
                    }
                    name.contains("linkedin", ignoreCase = true) -> "li"
                    name.contains("pinterest", ignoreCase = true) ||
                            name.contains(App.PINTEREST.label, ignoreCase = true) -> "pin"
                    name.contains("soundcloud", ignoreCase = true) -> "sc"
                    name.contains("snapchat", ignoreCase = true) -> "snp"
                    name.contains("tumblr", ignoreCase = true) -> "tum"
                    name.contains("twitter", ignoreCase = true) -> "tw"
                    name.contains("twitch", ignoreCase = true) -> "twc"
                    name.contains("vimeo", ignoreCase = true) -> "vi"
                    // A YouTube name containing a space is taken as the thumbnail variant, e.g.
                    // "YouTube Thumbnail" gives "ytt" while "YouTube" gives "yt".
                    name.contains("youtube", ignoreCase = true) -> if (name.contains(' ')) "ytt" else "yt"
                    name.contains("zoom", ignoreCase = true) -> "zm"
                    else -> icon
                }
            }

    /**
     * With a null unit the text ends in "null", since the unit is concatenated as is.
     */
    val sizeText: String get() =
        formatNumber(width) + " × " + formatNumber(height) + " " + unit

    /**
     * Can go negative if the draft count exceeds the template count.
     */
    val publishedCount get() = totalTemplates - totalDrafts

    /**
     * True when any pro-unlocked micro app lists this key, or lists the key of the first
     * Cache.allFormats group that contains this format; that group search is repeated for every
     * app.
     */
    fun isSupportedByMicroApps(): Boolean =
        getProUnlockedApps().any { micro ->
            key in micro.formatIds ||
                Cache.allFormats.firstOrNull { group -> group.formats.contains(this) }?.key in micro.formatIds
        }

    /**
     * Custom formats never get a localized name; others try a string keyed by id, then by key when
     * the key differs from the id, logging and returning null if both fail.
     */
    override fun getLocalizedName(): String? =
        if (custom) {
            null
        } else {
            // The combined entry always uses the generic "all" string, without any resource
            // lookup.
            if (key.endsWith("_ALL_FORMATS")) {
                string(R.string.all)
            } else {
                (try {
                    // Lookup failures are swallowed so a missing resource falls through to the
                    // next attempt.
                    val autoId = getResourceId("formatmenu$id", "string")
                    // A resource id of 0 means no string is named formatmenu plus the id, e.g. id
                    // 12 looks for formatmenu12, so the next attempt runs.
                    if (autoId != 0) string(autoId) else null
                } catch (e: Throwable) { null })
            ?: (if (key != id.toString()) {
                    // Skipped when the key is just the id as text, since that name was already
                    // tried.
                    try {
                        val manualId = getResourceId("formatmenu$key", "string")
                        if (manualId != 0) string(manualId) else null
                    } catch (e: Throwable) { null }
                } else null)
            ?: run {
                    // Logged on every call where both lookups find nothing; the caller then gets
                    // null.
                    Logger2.log("NO KEY FOUND format:menu:$key")

                    null
                }
            }
        }

    /**
     * Formats default to enabled until the user turns them off; the same preference key is written
     * by setMenuSectionEnabled.
     */
    override fun isVisibleToUser() =
            getPreferences().getBoolean("userPrefsKeyFormatEnabled$key", true)

    override fun hasEnabledFormat(): Boolean {
        // unit!! cannot throw in this branch because it matches only non-null strings; a null, px
        // or other unit returns false at once.
        when (unit) {
            "cm", "in", "mm" -> {
                // The exact width and height must match a print size listed under the same unit;
                // comparison is on raw floats, so 21.0 and 20.9999 do not match.
                if (!Cache.printSizes[unit!!].orEmpty().any { it.width == width && it.height == height }) {
                    // A cm size also counts when the mm list holds it scaled by ten, e.g. 21 ×
                    // 29.7 cm matches 210 × 297 mm.
                    if (unit != "cm" || Cache.printSizes["mm"].orEmpty().none { it.width == width * 10 && it.height == height * 10 }) {
                        // An mm size also counts when the cm list holds it divided by ten; any
                        // other unit reaching here has no fallback and is rejected.
                        if (unit != "mm" || Cache.printSizes["cm"].orEmpty().none { it.width == width / 10 && it.height == height / 10 })
                            // E.g. a cm format of 10 × 15 fails only when the cm list lacks 10 ×
                            // 15 and the mm list lacks 100 × 150.
                            return false
                    }
                }
            }
            else -> return false
        }

        // Reached when the size is found directly or through the cm and mm scaling fallbacks.
        return true
    }

    override fun setMenuSectionEnabled(enabled: Boolean) {
        // Stored per key, so every format sharing a key is switched on or off together.
        Prefs.putBoolean(getPreferences(), "userPrefsKeyFormatEnabled$key", enabled)
    }

    /**
     * Custom formats, px and unitless formats always pass; other units must be in the current unit
     * filter.
     */
    val isUnitSupported get() = custom || unit.let { it == null || it == "px" || it in getUnitFilter().units }

    /**
     * A format can be created here when its unit is one the app handles.
     */
    val isSupported get() = isUnitSupported

    /**
     * A printable format is unlocked when its size is among the print sizes on offer.
     */
    val isUnlocked get() = hasEnabledFormat()

    /**
     * Formats measured in a physical unit (not pixels) can be printed.
     */
    val isPrintable get() = unit.let { it != null && it != "px" }

    /**
     * Needs both the user preference and a supported unit; print-size matching through
     * hasEnabledFormat plays no part here.
     */
    override fun isVisible() = isVisibleToUser() && isUnitSupported

    /**
     * Deep copy made by a JSON round trip, so only serialized fields survive; the non-null
     * assertion throws if parsing fails.
     */
    public override fun clone(): DesignFormat = toJsonString().fromJsonSafely(FormatTypeToken(), "")!!

    /**
     * Carries the DesignFormat type to fromJsonSafely for the JSON round trip in clone.
     */
    class FormatTypeToken : TypeToken<DesignFormat>()
}
