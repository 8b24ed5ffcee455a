package app.billing2

import app.resources.EnvironmentConfig
import app.util.ThemeUtils
import com.dorderio.certificates.R
import com.dorderio.app.DialogScreen
import com.dorderio.app.Dorderio
import com.dorderio.app.model.Size
import com.dorderio.app.utilities.isPdfFlavor
import java.util.concurrent.TimeUnit

/**
 * Fixed values of the app: names and addresses it shows, store products, the hosts and buckets
 * its files live on, the video formats it makes, the setup flow; and the lists the remote config
 * ("config" of Dorderio) may override.
 */
object Defaults {

    // Names

    /** The name of the app as the user sees it. */
    @JvmStatic
    val appName: String
        get() = ThemeUtils.appName?.takeIf { it.isNotEmpty() } ?: safeString(R.string.app_name, "Dorderio")

    /**
     * The same value as appName, read anew on each call.
     */
    @JvmStatic
    fun appName(): String = appName

    /** The address users write to for help. */
    @JvmStatic
    val supportEmail: String
        get() = safeString(R.string.support_at_app_com, "support@dorderio.com")

    /**
     * The same value as supportEmail, read anew on each call.
     */
    @JvmStatic
    fun supportEmail(): String = supportEmail

    /** The paid plan that removes ads and unlocks everything. */
    @JvmStatic
    fun proPlanName(): String = safeString(R.string.pro_plus, "Pro Plus")

    /**
     * Any Throwable from the lookup, not only a missing resource, yields the fallback, so these
     * names never throw.
     */
    private fun safeString(id: Int, fallback: String): String =
        try {
            ThemeUtils.getString(id)
        } catch (t: Throwable) {
            fallback
        }

    // Store products

    /** The subscriptions on sale: one yearly, one monthly and one weekly. */
    @JvmStatic
    fun subscriptionSkus(): List<String> =
        if (isPdfFlavor())
            /**
             * The order is yearly, monthly, weekly, as documented above. The ids must match the
             * store products exactly, version suffix included.
             */
            listOf("com.dorderio.pdf.yearly.3", "com.dorderio.pdf.monthly.3", "com.dorderio.pdf.weekly.3")
        else
            listOf("com.dorderio.pro.yearly.2", "com.dorderio.pro.monthly.2", "com.dorderio.pro.weekly.1")

    /** Subscriptions that count as paying for the plan even when a lifetime unlock is owned. */
    @JvmField
    val paymentSkus: Set<String> = setOf(
        "com.dorderio.pro.yearly.2", "com.dorderio.pro.monthly.2", "com.dorderio.pro.weekly.1",
        "com.dorderio.pro.yearly.discount.2", "com.dorderio.pro.monthly.discount.1",
        "com.dorderio.pdf.yearly.3", "com.dorderio.pdf.monthly.3", "com.dorderio.pdf.weekly.3",
        "com.dorderio.pdf.yearly.discount.1"
    )

    /** How many friends share an annual discount with the buyer. */
    @JvmStatic
    val numFriendSlotsForDiscount: Int
        get() = Dorderio.config?.optJSONObject("pricing")?.optInt("num_friend_slots_for_discount", 2) ?: 2

    // Hosts and buckets

    /** Buckets served by a CDN: master bucket -> base URL of its static copies. */
    @JvmField
    val staticUrls: Map<String, String> = mapOf(
        "virginia.printsite.example" to "https://static.logosite.example/",
        "virginia.storage.example" to "https://static.printsite-cdn.example/"
    )

    /** Bucket (first part of the name) -> S3 URL format, filled with the full bucket name. */
    @JvmField
    val s3UrlFormats: Map<String, String> = mapOf(
        "virginia" to "https://s3.amazonaws.com/%s/",
        "virginia-testing" to "https://s3.amazonaws.com/%s/",
        "singapore" to "https://s3-ap-southeast-1.amazonaws.com/%s/"
    )

    /** Region -> URL format of its server, filled with the region host. */
    @JvmField
    val serverUrlFormats: Map<String, String> = mapOf(
        "virginia" to "https://%s/",
        "singapore" to "https://%s/"
    )

    /**
     * Bucket id -> upload endpoint format (filled with the bucket); its last segment starts the key.
     * Under the environment override the buckets live on the override's host.
     */
    @JvmStatic
    val s3Endpoint: Map<String, String>
        get() = mapOf(
            "virginia" to "https://s3.amazonaws.com/%s/uploads",
            "virginia-testing" to "https://s3.amazonaws.com/%s/uploads",
            "singapore" to "https://s3-ap-southeast-1.amazonaws.com/%s/uploads"
        ).let { endpoints ->
            if (EnvironmentConfig.useEnvironmentOverride) endpoints.mapValues { EnvironmentConfig.getWebsiteUrl() + "%s/uploads" } else endpoints
        }

    /** Name -> host of the CDNs template files come from. */
    @JvmField
    val cdnDomains: Map<String, String> = mapOf(
        "static" to "static.logosite.example",
        "printsite" to "static.printsite-cdn.example",
        "assets" to "assets.dorderio.com"
    )

    /**
     * Plain-HTTP hosts (or first path segment) -> HTTPS URL format (filled with the host) to load
     * them from instead.
     */
    @JvmField
    val urlRewrites: Map<String, String> = mapOf(
        "virginia.printsite.example" to "https://s3.amazonaws.com/%s",
        "virginia.storage.example" to "https://s3.amazonaws.com/%s",
        "virginia-fonts.example" to "https://s3.amazonaws.com/%s"
    )

    // Files

    /** Extension -> mime type of the files the app reads and writes. */
    @JvmField
    val mimeTypeMap: Map<String, String> = mapOf(
        "jpg" to "image/jpeg",
        "jpeg" to "image/jpeg",
        "png" to "image/png",
        "gif" to "image/gif",
        "webp" to "image/webp",
        "svg" to "image/svg+xml",
        "pdf" to "application/pdf",
        "mp4" to "video/mp4",
        "mov" to "video/quicktime",
        "webm" to "video/webm",
        "mp3" to "audio/mpeg",
        "m4a" to "audio/mp4",
        "wav" to "audio/wav",
        "ttf" to "font/ttf",
        "otf" to "font/otf",
        "zip" to "application/zip",
        "json" to "application/json"
    )

    /** Export format (enum name of network.Format) -> mime type. */
    @JvmField
    val mimeTypes: Map<String, String> = mapOf(
        "jpg" to "image/jpeg",
        "png" to "image/png",
        "pdf" to "application/pdf",
        "doc" to "application/pdf",
        "mp4" to "video/mp4"
    )

    // Video

    /**
     * Extension of a picked or assembled video file -> extension of the file the app makes of it;
     * the first value is the default output.
     */
    @JvmField
    val VIDEO_FILE_EXTENSION_OPTIONS: Map<String, String> = linkedMapOf(
        "mp4" to "mp4",
        "gif" to "gif",
        "mov" to "mp4",
        "m4v" to "mp4",
        "3gp" to "mp4",
        "webm" to "mp4",
        "mkv" to "mp4"
    )

    /** Output extensions the video editor can make. */
    @JvmField
    val SUPPORTED_VIDEO_FORMATS: Set<String> = setOf("mp4", "gif")

    /** Output extension -> the sizes offered for it. */
    @JvmField
    val sizesByFormat: Map<String, List<Size>> = mapOf(
        "mp4" to listOf(Size(1080, 1080), Size(1080, 1920), Size(1920, 1080), Size(1080, 1350), Size(1280, 720)),
        "gif" to listOf(Size(480, 480), Size(480, 854), Size(854, 480), Size(480, 600))
    )

    /** Longest video the app takes, 0 for no limit. */
    @JvmField
    val VIDEO_LENGTH_LIMIT_MILLIS: Long = TimeUnit.MINUTES.toMillis(10)

    // Setup and formats

    /** The dialogs of the brand setup, in order. */
    @JvmStatic
    val setupFlow: List<DialogScreen> = listOf(
        DialogScreen.SETUP_PLACEHOLDERS_COMPANY,
        DialogScreen.SETUP_PLACEHOLDERS_COLORS,
        DialogScreen.SETUP_PLACEHOLDERS_FONTS,
        DialogScreen.SETUP_PLACEHOLDERS_LOGOS,
        DialogScreen.SETUP_PLACEHOLDERS_ICONS,
        DialogScreen.SETUP_PLACEHOLDERS_IMAGES,
        DialogScreen.SETUP_PLACEHOLDERS_BACKGROUNDS,
        DialogScreen.SETUP_PLACEHOLDERS_CONTACT
    )

    /** Ids of the format groups whose templates come with the app. */
    @JvmStatic
    val defaultTemplateIds: LongArray = longArrayOf(1L, 2L, 3L, 4L, 5L)

    /**
     * Every key but the last names a nested object, and the last names the array. For example,
     * ("formats", "hidden") reads config.formats.hidden. Path must not be empty: path.last()
     * throws on an empty list.
     */
    private fun configStrings(vararg path: String): List<String>? {
        // No config yet gives null, so callers fall back to their defaults.
        var json = Dorderio.config ?: return null
        for (key in path.dropLast(1))
            // A missing or non-object level also gives null rather than an empty list.
            json = json.optJSONObject(key) ?: return null
        // Only a missing array gives null. A present but empty array gives an empty list, which
        // skips the callers' fallbacks: "hidden": [] hides nothing instead of "printables".
        val array = json.optJSONArray(path.last()) ?: return null
        // Empty strings are dropped, so [" a", ""] is read as [" a"].
        return (0 until array.length()).mapNotNull { array.optString(it).takeIf { s -> s.isNotEmpty() } }
    }

    /** Format keys users of a company-only account may open (config "formats"."company_keys"). */
    @JvmStatic
    val formatKeys: Set<String>
        get() = configStrings("formats", "company_keys")?.toSet() ?: emptySet()

    /** Format categories hidden from restricted template users (config "formats"."hidden"). */
    @JvmStatic
    val hiddenFormats: Set<String>
        get() = configStrings("formats", "hidden")?.toSet() ?: setOf("printables")

    /** Format keys open to users limited to the latest formats (config "formats"."allowed"). */
    @JvmStatic
    fun allowedFormatKeys(): Set<String>? = configStrings("formats", "allowed")?.toSet()

    /** Tags of the collage templates (config "formats"."collage_tags"). */
    @JvmStatic
    fun getCollageTags(): List<String>? = configStrings("formats", "collage_tags") ?: listOf("collage", "grid")

    /** Keys of the app's own company library, first the default one (config "brand"."company_keys"). */
    @JvmStatic
    fun companyKeys(): List<String>? = configStrings("brand", "company_keys")
}
