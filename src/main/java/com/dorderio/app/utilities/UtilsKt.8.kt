package com.dorderio.app.utilities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import androidx.annotation.ColorInt
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import base.getJson
import base.prefs
import base.putBoolean
import base.putStringSet
import base.remove
import base.resources
import com.dorderio.app.Dorderio
import com.dorderio.app.LandingActivity
import com.dorderio.app.activity.CreditPacksActivity
import com.dorderio.app.model.Cache
import com.dorderio.app.model.LimitedOffer
import com.dorderio.app.model.Media
import com.dorderio.app.model.Size
import com.dorderio.app.model.sortFormats
import com.dorderio.certificates.R
import com.dorderio.core.base.recycler.Recycler
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.util.lowerCaseUS
import com.dorderio.core.util.showToastRes
import com.google.gson.reflect.TypeToken
import helpers.log
import helpers.logException
import helpers.logWarning
import helpers.startActivityWithArgs
import model.Format2
import app.billing2.AnalyticsLogger
import app.billing2.Defaults
import util.parseUri
import java.io.File
import java.text.NumberFormat
import java.util.Currency
import org.json.JSONObject

/**
 * The first matching branch wins: with credits disabled the upgrade screen is shown instead,
 * company-flow users get nothing, and a logged-out user may get the limited offer in place of the
 * credit packs.
 */
fun Activity?.showCreditPacks(requiredCredit: Int = 0, reason: String) {
    val offer = LimitedOffer.currentOffer

    this ?: return

    if (!isCreditsEnabled) {
        showUpgradeScreen(reason)
        return
    }

    if (isCompanyFlow) return

    if (isNotLoggedIn) {
        if (shouldShowLimitedOffer(
                offer = offer,
                reason = reason,
                shownIn = "credits"
        ))
            // When the limited offer was shown, the credit packs screen is skipped.
            return
    }

    startActivityWithArgs<CreditPacksActivity>(Pair("argReason", reason), Pair("argRequiredCredit", requiredCredit))
}

fun Context.redirectToSignUp(msgRes: Int? = null, callback: ((Activity) -> Unit)? = null) {
    AnalyticsLogger.logEventSimple("Sign up redirect", true, true)
    msgRes?.let { showToastRes(it) }
    Dorderio.activityCallback = callback
    Dorderio.debugEnabled = callback != null
    startActivityWithArgs<LandingActivity>(Pair("REDIRECT_FROM_GUEST_MODE", true))
}

fun String.parseFontStyle(): Pair<String, String> {
    // Keeps only the text after the last '.' (or the whole string if there is none) and turns
    // every non-letter, non-digit into '-'. For "Family.Bold Italic" this gives "Bold-Italic": the
    // variant is "Bold" and the name style is "Italic".
    with(substringAfterLast('.', this).trim().replace(Regex("[^\\d\\p{L}]"), "-")) {
        val variant = substringBefore('-', "")

        return if (variant.isNotEmpty()) {
            val nameStyle = substringAfterLast('-').replace("-", "")
            val weight = variant.lowerCaseUS().parseFontWeight(true)
            Pair(nameStyle, weight)
        } else {
            logWarning("UNPARSED STYLE: ${this@parseFontStyle}")
            val nameStyle = replace("-", "")
            Pair(nameStyle, "400")
        }
    }
}

/**
 * Lowercases and drops everything but letters and digits before matching, so "Semi Bold Italic"
 * becomes "semibolditalic" and maps to "SemiBoldItalic". Unknown values fall back to "Regular".
 */
fun String.toFontStyleName(): String =
    with(this.lowerCaseUS().replace(Regex("[^\\d\\p{L}]"), "")) {
        when (this) {
            "hairline", "thin", "100" -> "Thin"
            "hairlineitalic", "thinitalic", "100italic" -> "ThinItalic"
            "ultralight", "extralight", "200" -> "ExtraLight"
            "ultralightitalic", "extralightitalic", "200italic" -> "ExtraLightItalic"
            "light", "300" -> "Light"
            "lightitalic", "300italic" -> "LightItalic"
            "normal", "regular", "400" -> "Regular"
            "normalitalic", "regularitalic", "italic", "400italic" -> "Italic"
            "medium", "500" -> "Medium"
            "mediumitalic", "500italic" -> "MediumItalic"
            "demibold", "semibold", "600" -> "SemiBold"
            "demibolditalic", "semibolditalic", "600italic" -> "SemiBoldItalic"
            "bold", "700" -> "Bold"
            "bolditalic", "700italic" -> "BoldItalic"
            "extrabold", "extra", "800" -> "ExtraBold"
            "extrabolditalic", "extraitalic", "800italic" -> "ExtraBoldItalic"
            "black", "heavy", "ultra", "ultrablack", "900" -> "Black"
            "blackitalic", "heavyitalic", "ultraitalic", "ultrablackitalic", "900italic" -> "BlackItalic"
            else -> {
                logWarning("UNPARSED VARIANT: ${this@toFontStyleName}")
                "Regular"
            }
        }
    }

fun createBitmapDrawable(context: Context?, size: Size, @ColorInt tint: Int?): BitmapDrawable? {
    try {
        // Sizes are truncated to Int. A zero or negative result makes createBitmap throw, and that
        // is caught below, so the caller gets null.
        return Bitmap.createBitmap(size.width.toInt(), size.height.toInt(), Bitmap.Config.ARGB_8888).let { bmp ->
            tint?.let { color -> Canvas(bmp).drawColor(color) }
            // Needs either the context or the global resources. If both are missing, the exception
            // is caught and null is returned.
            BitmapDrawable(context?.resources ?: resources!!, bmp)
        }
    } catch (e: Throwable) {
        logException(e)
        return null
    }
}

fun updateUserRoles(joResponse: JSONObject) {
    // Without a "roles" array, every stored flag keeps its previous value.
    val remoteRoles = joResponse.optJSONArray("roles") ?: return
    val roles = (0 until remoteRoles.length()).mapTo(mutableSetOf()) {
        remoteRoles.getString(it)
    }
    // Each flag below is set when its role is present and removed otherwise, so the prefs mirror
    // the latest role list.
    prefs(null).putStringSet("prefsKeyRoles", roles)

    logWarning("USER ROLES UPDATED: $remoteRoles - USING APP ${if (isCompanyFlow) "IN COMPANY FLOW, COMPANY ID $companyId" else "AS PERSONAL USER"}")

    if (roles.contains("ROLE_LIBRARY")) {
        prefs(null).putBoolean("prefsKeyLibraryUnlocked", true)
        log("LIBRARY UNLOCKED")
    }
    else
        prefs(null).remove("prefsKeyLibraryUnlocked")

    if (roles.contains("ROLE_PRO")) {
        prefs(null).putBoolean("prefsKeyProPlus", true)
        log("PRO+ UNLOCKED")
    } else {
        prefs(null).remove("prefsKeyProPlus")
        // Losing this role also clears the cancelled-in-app flag.
        userPrefs.remove("prefsKeyCancelledInApp")
    }

    if (roles.contains("ROLE_PREMIUM")) {
        prefs(null).putBoolean("prefsKeyIsPremium295", true)
        log("PREMIUM UNLOCKED")
    } else {
        prefs(null).remove("prefsKeyIsPremium295")
        userPrefs.remove("prefsKeyCancelledInApp")
    }

    if (roles.contains("ROLE_PDF")) {
        prefs(null).putBoolean("prefsKeyPdfUnlocked", true)
        log("PDF UNLOCKED")
    } else {
        prefs(null).remove("prefsKeyPdfUnlocked")
        if (isPdfCert)
            userPrefs.remove("prefsKeyCancelledInApp")
    }

    if (roles.contains("ROLE_VIDEO")) {
        prefs(null).putBoolean("prefsKeyVideoUnlocked", true)
        log("VIDEO UNLOCKED")
    } else {
        prefs(null).remove("prefsKeyVideoUnlocked")
        if (isVideoCert)
            userPrefs.remove("prefsKeyCancelledInApp")
    }

    appId?.let { app ->
        if (roles.contains(String.format("ROLE_%s", app.name))) {
            prefs(null).putBoolean("prefsKeyProUnlocked", true)
            log("IS PRO")
        } else {
            prefs(null).remove("prefsKeyProUnlocked")
            prefs(userId).remove("prefsKeyCancelledInApp")
        }

        if (roles.contains(String.format("ROLE_POWER_UP_%s", app.name))) {
            prefs(null).putBoolean("prefsKeyPoweredUp", true)
            log("POWERED UP")
        } else {
            prefs(null).remove("prefsKeyPoweredUp")
        }
    }

    for (key in MicroApp.values()) {
        if (roles.contains(String.format("ROLE_%s", key.name))) {
            prefs(null).putBoolean("prefsKeyProUnlockedForApp_${key.name}", true)
            log("IS $key PRO")
        } else
            prefs(null).remove("prefsKeyProUnlockedForApp_${key.name}")
    }
}

fun computeScaledSize(width: Float, height: Float, viewWidth: Float, viewHeight: Float,
                      scale: Float, scaledSizeHolder: Size) {
    // A zero or negative source dimension leaves that axis at ratio 1.
    val ratioW = if (width > 0) viewWidth / width else 1f
    val ratioH = if (height > 0) viewHeight / height else 1f
    // The smaller ratio is used so both sides fit. Example: 200x100 into 100x100 gives ratios 0.5
    // and 1, so the result is 100x50 at scale 1.
    val ratio = if (ratioW > ratioH) ratioH else ratioW
    // A scale of 0 is treated as no scaling.
    val finalScale = if (scale == 0f) 1f else scale
    scaledSizeHolder.width = width * ratio * finalScale
    scaledSizeHolder.height = height * ratio * finalScale
}

fun String?.getCurrencyNumberFormat(): NumberFormat {
    val numberFormat = NumberFormat.getCurrencyInstance(locale)
    // A null code falls back to USD. An unknown code makes Currency.getInstance throw.
    numberFormat.currency = Currency.getInstance(this ?: "USD")

    return numberFormat
}

fun Context.shareVideoToYouTube(video: Media) {
    var err: Throwable? = null

    try {
        val intent = Intent(Intent.ACTION_SEND)
                .setPackage(App.YOUTUBE.packageName)
                .setType("video/*")
                .putExtra(Intent.EXTRA_STREAM, when (video.type) {
                    Media.typeOnlineUrl -> video.url?.parseUri()
                    else -> {
                        // fileUrl is tried first as a plain path, then as a URI whose path is
                        // used. A null fileUrl throws and ends in the toast.
                        val file = if (File(video.fileUrl!!).exists()) File(video.fileUrl!!) else File(video.fileUrl!!.parseUri().path!!)
                        // The authority must match the FileProvider declared for
                        // "$packageName.fileprovider".
                        FileProvider.getUriForFile(this, "$packageName.fileprovider", file)
                    }
                })

        if (this is Activity) {
            startActivityForResult(intent, 8001)
        } else {
            // A non-Activity context can only start an activity in a new task.
            intent.apply { addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) }
            startActivity(intent)
        }

        Dorderio.logger
    } catch (e: Throwable) {
        logException(e)
        err = e
    }

    // Any failure, including YouTube not being installed, ends in the same toast.
    if (err != null)
        showToastRes(R.string.unsupported_operation)
}

fun Context.openSubscriptionsInStore() {
    AnalyticsLogger.logEventSimple("Open subscriptions in store", true, true)
    startActivity(Intent(Intent.ACTION_VIEW, "https://play.google.com/store/account/subscriptions".parseUri()))
}

fun Context.openSubscriptionInStore(product: String) {
    // Drops ".debug" so the store link points at the release package.
    val appId = base.packageName.removeSuffix(".debug")
    AnalyticsLogger.logEvent("Open subscription in store", mapOf("product" to product))
    startActivity(Intent(Intent.ACTION_VIEW, "https://play.google.com/store/account/subscriptions?sku=$product&package=$appId".parseUri()))
}

fun fit(originalSize: Size, containerSize: Size, scale: Float = 1f, scaledSizeHolder: Size = Size(0f, 0f)): Size {
    computeScaledSize(originalSize.width, originalSize.height, containerSize.width, containerSize.height, scale, scaledSizeHolder)
    return scaledSizeHolder
}

fun getCustomFormats(refresh: Boolean): List<Format2> {
    var formats: List<Format2> = userPrefs.getJson("userPrefsKeyCustomFormats", object : TypeToken<List<Format2>>() {})

    if (refresh) {
        // Sorting happens only on refresh, and the sorted list also replaces the cached custom
        // group.
        formats = sortFormats("CUSTOM_FORMATS", formats).toMutableList()
    }

    if (refresh) {
        Cache.formats.find { it.key == "CUSTOM_FORMATS" }?.let { group ->
            group.formats = formats
        }
    }

    return formats
}

fun ScreenFragment.getDesignSizeLimitsAndCreateDesignFromImage(item: Media, homeDesign: Boolean = false) {
    // With formats already cached, the design is created directly. Otherwise the limits are
    // fetched first. A detached fragment does nothing.
    if (Cache.userFormatsCache.isNotEmpty() && isAttached) {
        createDesignFromImage(item, homeDesign = homeDesign)
    } else if (isAttached) {
        showProgress(true)

        getDesignSizeLimits(activity) { success ->
            showProgress(false)
            if (success) createDesignFromImage(item, homeDesign = homeDesign)
        }
    }
}

inline fun Recycler<*>.getRecyclerItemSize(
    originalSize: Size,
    rv: RecyclerView,
    scale: Float = 1f,
    horizontalPadding: Int = 0,
    verticalPadding: Int = 0
): Size {
    // Only LinearLayoutManager and StaggeredGridLayoutManager are checked. Any other manager
    // counts as vertical.
    val isHorizontal = ((layoutManager as? LinearLayoutManager)?.orientation ?: (layoutManager as? StaggeredGridLayoutManager)?.orientation) == RecyclerView.HORIZONTAL

    return fit(
        originalSize,
        Size(
            ((if (isHorizontal) (rv.width - rv.paddingLeft - rv.paddingRight) else (rv.width - rv.paddingLeft - rv.paddingRight).div(defaultSpanCount)) - horizontalPadding).toFloat(),
            ((if (isHorizontal) (rv.height - rv.paddingTop - rv.paddingBottom).div(defaultSpanCount) else (rv.height - rv.paddingTop - rv.paddingBottom)) - verticalPadding).toFloat()
        ),
        scale
    )
}

fun Activity?.openMicroApp(packageName: String, scheme: String, path: String, includeUserId: Boolean = false) {
    if (!isCompanyFlow && this != null) {
        // The Dorderio package also counts as installed when Dorderio Pro is installed.
        if (App.isAppInstalled(this, packageName) || packageName == App.DORDERIO.packageName && App.DORDERIO_PRO.isInstalled(this)) {
            val url = buildString {
                append("$scheme://app/")
                if (includeUserId) append("$userId/")
                append(path)
            }.replace(' ', '_')
            startActivity(Intent(Intent.ACTION_VIEW, url.parseUri()))
        } else
            openAppInStore(packageName)
    }
}

// Scales the value by numerator / denominator, or gives null when any is missing or both are equal
fun scaledByRatio(value: Int?, numerator: Float?, denominator: Float?): Float? =
    if (value != null && numerator != null && denominator != null && numerator != denominator)
        /**
         * Example: value 10 with 3f / 2f gives 15f.
         */
        numerator / denominator * value
    else null

fun String.rewriteHttpUrl(): String {
    var url: String = this

    // On OS P+, use HTTPS whenever possible
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && url.startsWith("http://")) {
        val domain = replace("http://", "").replace(Regex("/.+"), "")
        val lastSubdomainAndTld = replace(Regex("http://[^/]+/"), "").replace(Regex("/.+"), "")
        val cfReference = Defaults.urlRewrites[lastSubdomainAndTld]
        // The host minus its last dot-part, e.g. "a.b" for "a.b.com".
        val cfReferenceDomain = Defaults.urlRewrites[domain.substringBeforeLast('.', domain)]
        url =
                when {
                    // A known rewrite for the first path segment, then one for the host, else plain HTTPS
                    cfReference != null -> String.format(cfReference, domain) + ("/$lastSubdomainAndTld").removePrefix(url.substringAfter("/$lastSubdomainAndTld/"))
                    cfReferenceDomain != null -> String.format(cfReferenceDomain, domain).substringBefore('/', "") + url.replace("http://", "").substringAfter('/')
                    else -> url.replaceFirst("http://", "https://")
                }
    }

    return url
}
