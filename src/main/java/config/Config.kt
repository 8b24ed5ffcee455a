package config

import app.resources.EnvironmentConfig
import app.util.Prefs
import com.dorderio.app.Dorderio
import java.util.concurrent.TimeUnit

// App settings that are not part of the server environment (EnvironmentConfig has those).

/** Switches for SDK features; analytics can be turned off for test runs. */
object AppFlags {
    @JvmField var analyticsEnabled = true
}

/** How old the downloaded app config may get before it is fetched again. */
@JvmField val CONFIG_MAX_AGE: Long = TimeUnit.HOURS.toMillis(6)

/** How old the cached Google Fonts list may get before it is fetched again. */
@JvmField val GOOGLE_FONTS_MAX_AGE: Long = TimeUnit.DAYS.toMillis(7)

/** How often the launcher shortcut of a company (with its logo) is rebuilt. */
@JvmField val shortcutUpdateInterval: Long = TimeUnit.DAYS.toMillis(1)

/**
 * Last part of a project's master bucket -> URL format of the bucket (filled with the whole
 * bucket name); page previews are under it.
 */
@JvmField val bucketUrlFormats: Map<String, String> = mapOf(
    "example" to "https://s3.amazonaws.com/%s",
    "com" to "https://s3.amazonaws.com/%s"
)

/** Format keys the format pickers are limited to (remote config "formats"."filter"), null for all. */
val formatFilterIds: Set<String>?
    get() {
        // null when no config is loaded or it has no formats.filter array; an empty array gives an
        // empty set, not null.
        val array = Dorderio.config?.optJSONObject("formats")?.optJSONArray("filter") ?: return null
        // Duplicate keys collapse into one.
        return (0 until array.length()).map { array.optString(it) }.toSet()
    }

/** The long stored under [key] in the app preferences, [defaultValue] when there is none. */
fun prefsLong(key: String, defaultValue: Long = 0L): Long = Prefs.getPreferences(null).getLong(key, defaultValue)

/** The terms of service page (opened from the sign-up form). */
val termsOfService: String
    get() = "${EnvironmentConfig.getWebsiteUrl()}legal/terms-of-service/?app=1"

/** The privacy policy page (opened from the sign-up form). */
val privacyPolicy: String
    get() = "${EnvironmentConfig.getWebsiteUrl()}legal/privacy-policy/?app=1"
