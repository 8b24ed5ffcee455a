/*
 * Enumerates the apps and sources the program deals with, each with a package name, label, icon
 * and color, plus scheduling and platform data for networks. Most members return one of these
 * fields under another name or as a function. The rest derive installation checks, posting
 * capabilities and OAuth data. Installation checks go through isPackageInstalled on the package
 * manager. isAvailable, stateToken and authorizationUrl read or write shared preferences through
 * prefs(null), or resources through appContext.
 */
package com.dorderio.app.utilities

import android.content.Context
import android.content.pm.PackageManager
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.fragment.app.Fragment
import com.dorderio.certificates.R

/**
 * The apps the app works with: its sibling apps, the social networks designs are shared and
 * scheduled to, and the sources media is picked from. [packageName] is empty for sources that are
 * not apps (camera, gallery, clipboard, ...).
 */
enum class App(
    val packageName: String,
    val label: String,
    @DrawableRes val iconRes: Int,
    @ColorRes val color: Int = R.color.iconActive,
    /** Whether designs can be scheduled to this network. */
    val supportsScheduling: Boolean = false,
    /** The deep-link scheme of a sibling app. */
    val scheme: String = "",
    /** The platform codes of this network's formats (DesignFormat.sourceCode), space separated. */
    val platform: String = ""
) {
    /**
     * Entries that carry a scheme are the sibling apps; every other entry leaves scheme empty.
     */
    THIS("com.dorderio.certificates", "Dorderio Certificates", R.drawable.app_logomark, scheme = "dorderiocert"),
    DORDERIO("com.dorderio", "Dorderio", R.drawable.app_logomark, scheme = "dorderio"),
    DORDERIO_PRO("com.dorderio.pro", "Dorderio Pro", R.drawable.app_logomark, scheme = "dorderiopro"),
    PDF_EDITOR("com.dorderio.pdfeditor", "PDF Editor", R.drawable.app_logomark, scheme = "dorderiopdf"),
    VIDEO_EDITOR("com.dorderio.videoeditor", "Video Editor", R.drawable.app_logomark, scheme = "dorderiovideo"),
    WE_BRAND("com.dorderio.webrand", "WeBrand", R.drawable.app_logomark, scheme = "webrand"),
    WATT("com.dorderio.watt", "Covers for Wattpad", R.drawable.app_logomark, scheme = "dorderiowatt"),
    WATTPAD("wp.wattpad", "Wattpad", R.drawable.source_wattpad),
    WATTPAD_BETA("wp.wattpad.beta", "Wattpad Beta", R.drawable.source_wattpad),
    FACEBOOK("com.facebook.katana", "Facebook", R.drawable.source_facebook, supportsScheduling = true, platform = "fb"),
    /**
     * INSTAGRAM is the only entry whose platform holds two codes.
     */
    INSTAGRAM("com.instagram.android", "Instagram", R.drawable.source_instagram, supportsScheduling = true, platform = "ig igs"),
    TWITTER("com.twitter.android", "Twitter", R.drawable.source_twitter, supportsScheduling = true, platform = "tw"),
    PINTEREST("com.pinterest", "Pinterest", R.drawable.source_pinterest, supportsScheduling = true, platform = "pin"),
    LINKEDIN("com.linkedin.android", "LinkedIn", R.drawable.source_linkedin, supportsScheduling = true, platform = "li"),
    YOUTUBE("com.google.android.youtube", "YouTube", R.drawable.source_youtube, platform = "yt"),
    GOOGLE_PLUS("com.google.android.apps.plus", "Google+", R.drawable.source_google, platform = "gp"),
    GOOGLE_PHOTOS("com.google.android.apps.photos", "Google Photos", R.drawable.source_google_photos),
    GOOGLE_DRIVE("com.google.android.apps.docs", "Google Drive", R.drawable.source_google_drive),
    ONEDRIVE("com.microsoft.skydrive", "OneDrive", R.drawable.source_onedrive),
    DROPBOX("com.dropbox.android", "Dropbox", R.drawable.source_dropbox),
    /**
     * From here on the package name is empty, so for these entries isInstalled and canShare are
     * always false and isAvailableFor is always true.
     */
    DOCUMENTS("", "Documents", R.drawable.ic_insert_drive_file_24dp),
    PLATFORM("", "Dorderio", R.drawable.app_logomark),
    SVG("", "SVG", R.drawable.source_svg),
    GIF("", "GIF", R.drawable.source_gif),
    CAMERA("", "Camera", R.drawable.source_camera),
    MICROPHONE("", "Microphone", R.drawable.source_microphone),
    GALLERY("", "Gallery", R.drawable.source_gallery),
    CLIPBOARD("", "Clipboard", R.drawable.source_clipboard),
    TRANSITION_FADE("", "Fade", R.drawable.ic_fade_24dp);

    /**
     * This and the getters and functions below that return packageName, label, iconRes or color
     * add no logic; they give the same values under other names.
     */
    val pkg: String get() = packageName

    val displayName: String get() = label

    val title: String get() = label

    /**
     * The address is built from packageName alone, so an entry with an empty package name still
     * gets one, ending with nothing after id=.
     */
    val storeUrl: String get() = "https://play.google.com/store/apps/details?id=$packageName"

    /** A network is offered for scheduling while the server config enables it (the key Dorderio stores). */
    val isAvailable: Boolean
        get() = supportsScheduling && prefs(null).getBoolean("prefsKeySchedulingEnabledTo_$name", this != PINTEREST)

    /**
     * The preference defaults to true for every network but PINTEREST, so PINTEREST is offered
     * only once its stored flag is true. Entries without supportsScheduling are never available,
     * whatever is stored. The JvmName keeps this function from clashing on the JVM with the
     * property getter of the same name.
     */
    @JvmName("checkAvailable")
    fun isAvailable(): Boolean = isAvailable

    fun packageName(): String = packageName

    fun displayName(): String = label

    fun title(): String = label

    fun iconRes(): Int = iconRes

    /**
     * The && checks short-circuit, so the package manager is asked only with a non-empty package
     * name and a non-null context; otherwise the result is false.
     */
    fun isInstalled(context: Context? = appContext): Boolean =
        packageName.isNotEmpty() && context != null && isPackageInstalled(context, packageName)

    /** [isInstalled] checked with the context of [fragment]; false while it is detached. */
    fun isInstalled(fragment: Fragment): Boolean = isInstalled(fragment.context)

    /** A source of the device itself (no package, e.g. the documents picker) is always there; an app when installed. */
    fun isAvailableFor(context: Context?): Boolean = packageName.isEmpty() || isInstalled(context)

    // Social networks

    /** Designs can be posted to the user's own profile on the network. */
    val canPostToProfile: Boolean get() = this == TWITTER || this == LINKEDIN || this == PINTEREST

    /** Designs can be posted to pages (or business accounts) the user manages. */
    val canPostToPages: Boolean get() = this == FACEBOOK || this == INSTAGRAM || this == LINKEDIN

    /**
     * hasAccounts is true for TWITTER, LINKEDIN and PINTEREST, and hasPages for FACEBOOK,
     * INSTAGRAM and LINKEDIN, so LINKEDIN has both.
     */
    val hasAccounts: Boolean get() = canPostToProfile

    val hasPages: Boolean get() = canPostToPages

    /** The server posts to the network at the scheduled time. */
    val supportsScheduledPosting: Boolean get() = supportsScheduling && this != INSTAGRAM

    /** The server posts to the network right away. */
    val supportsDirectPosting: Boolean get() = canPostToProfile || canPostToPages

    /**
     * True for the five networks in either list above and for no other entry. Scheduled posting,
     * by contrast, leaves out INSTAGRAM.
     */
    fun canPublish(): Boolean = supportsDirectPosting

    /** Without publishing, the post is shared from the device with the network's app. */
    fun canShare(): Boolean = packageName.isNotEmpty() && supportsScheduling

    /**
     * True exactly when isAvailable is, since isAvailable already requires supportsScheduling.
     */
    fun isSchedulingTarget(): Boolean = supportsScheduling && isAvailable

    val colorRes: Int get() = color

    @JvmName("colorResource")
    fun colorRes(): Int = color

    val colorId: Int get() = color

    val iconId: Int get() = iconRes

    val buttonIconId: Int get() = iconRes

    /** The title of signing in to the network. */
    val actionTitleId: Int get() = R.string.sign_in

    fun storeLink(): String = storeUrl

    /** The store address of the app, for the promotions of the other apps. */
    fun androidUrl(): String = storeUrl

    /** The page that signs the user out of the network's web site ("" when the network has none). */
    val logoutUrl: String
        get() = when (this) {
            INSTAGRAM -> "https://www.instagram.com/accounts/logout/"
            FACEBOOK -> "https://m.facebook.com/logout.php"
            else -> ""
        }

    /** A random token that ties an OAuth answer to the request of this install. */
    val stateToken: String
        get() = prefs(null).getString("prefsKeyOAuth2State_$name", null) ?: java.util.UUID.randomUUID().toString().also {
            // Runs only when no token is stored yet. The new UUID is saved with apply, so later
            // reads return the same token. Each entry keeps its own token because the key ends in
            // name.
            prefs(null).edit().putString("prefsKeyOAuth2State_$name", it).apply()
        }

    /** The OAuth state of a redirect to an app: the token and the package that asked. */
    fun getOAuth2State(): String = "$stateToken:$packageName"

    /** The network's OAuth authorization page that redirects to [redirectUri]. */
    fun authorizationUrl(redirectUri: String): String {
        // One string resource supplies the client id for all three networks listed below.
        val clientId = appContext.getString(R.string.oauth_client_id)
        // The encoded form is used only by the three network branches; the fallback branch appends
        // the raw redirectUri.
        val redirect = java.net.URLEncoder.encode(redirectUri, "UTF-8")
        // Every branch carries stateToken as the state value, the token kept in preferences for
        // this entry.
        return when (this) {
            INSTAGRAM -> "https://api.instagram.com/oauth/authorize?client_id=$clientId&redirect_uri=$redirect&scope=user_profile,user_media&response_type=code&state=$stateToken"
            PINTEREST -> "https://www.pinterest.com/oauth/?client_id=$clientId&redirect_uri=$redirect&scope=boards:read,pins:write&response_type=code&state=$stateToken"
            LINKEDIN -> "https://www.linkedin.com/oauth/v2/authorization?client_id=$clientId&redirect_uri=$redirect&scope=w_member_social&response_type=code&state=$stateToken"
            // The server's own page signs in to the other networks and comes back with the state
            else -> "$redirectUri?state=$stateToken"
        }
    }

    /**
     * A source is offered on a picker when it needs no app, or when its app is on the device.
     */
    fun hasTransitionTitle(fragment: Fragment): Boolean =
        packageName.isEmpty() || isInstalled(fragment.context ?: appContext)

    companion object {
        @JvmStatic
        fun isPackageInstalled(context: Context, packageName: String): Boolean = try {
            context.packageManager.getPackageInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }

        @JvmStatic
        fun isAppInstalled(context: Context, packageName: String): Boolean = isPackageInstalled(context, packageName)
    }
}
