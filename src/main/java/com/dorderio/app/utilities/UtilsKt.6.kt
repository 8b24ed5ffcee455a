package com.dorderio.app.utilities

import android.app.DownloadManager
import android.content.Context
import android.graphics.Bitmap
import android.os.Environment
import androidx.annotation.ColorInt
import androidx.fragment.app.FragmentActivity
import com.dorderio.app.DialogScreen
import com.dorderio.app.activity.MediaPickingFlow
import com.dorderio.app.fragments.library.BrandKitAssetType
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.model.Cache
import com.dorderio.app.model.Size
import com.dorderio.app.model.getBrandKitFonts
import com.dorderio.app.network.DownloadMonitorService
import com.dorderio.app.network.FirestarterK
import com.dorderio.certificates.R
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.util.showEditTextDialogWithDefaults
import com.google.gson.reflect.TypeToken
import app.resources.EnvironmentConfig
import helpers.downloadManager
import helpers.intentFor
import helpers.logDebug
import helpers.logException
import helpers.logInfo
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.util.Calendar
import java.util.regex.Pattern
import app.model.Company
import org.json.JSONArray
import org.json.JSONObject
import shared.appName
import support.delete
import support.getStringFormatted
import support.preferences
import support.readBoolean
import support.readInt
import support.writeLong
import support.writeObject
import support.writeString
import uris.parseUri

@JvmField
var countryCode: String? = null

@JvmField
val react1to1: () -> Boolean = { isFullyUnlocked }

// Group 1 holds the value, group 2 the quote character around it
@JvmField
val svgWidthPattern: Pattern = Pattern.compile("""\swidth\s*=\s*(?=["']?([0-9.]+))(["']?)\1(?:px)?\2""")
@JvmField
val svgTagPattern: Pattern = Regex("<svg\\b[^>]*>", RegexOption.IGNORE_CASE).toPattern()
@JvmField
val pattern: Pattern = Pattern.compile("""\sheight\s*=\s*(?=["']?([0-9.]+))(["']?)\1(?:px)?\2""")
@JvmField
val compiledPattern: Pattern = Pattern.compile("""\sviewBox\s*=\s*(?=["']?([^"'>]+))(["']?)\1\2""")

fun Context?.fetchUserDetails(
    companyId: Int = if (isCompanyUser) 1 else getActiveCompanyId(),
    refresh: Boolean = false,
    ignoreCache: Boolean = false,
    useCompany: Boolean = companyId != 1,
    isUnlocked: () -> Boolean = react1to1,
    callback: ((JSONObject?) -> Unit)? = null,
    onFinish: ((response: String?, error: JSONObject?) -> Unit)? = null
) {
    val prefs = userPrefs
    val userHash = getUserHash()

    val url = if (useCompany)
        "brand/companies/%1\$s/memberships/%2\$s".format(companyId, "me")
    else
        "business/users/me"

    // Company ID 1 stands for no company, so only a real company membership counts as a company
    // account.
    val isNewCompany = useCompany && companyId != 1
    val wasValidated = preferences(null).readBoolean("validated")
    val wasLocked = !isUnlocked()

    countryCode = getCountryCode()

    val appContext = this?.applicationContext

    FirestarterK<String>(this, url, base = EnvironmentConfig.apiUrl) { successResponse ->
        val json = JSONObject(successResponse)

        val userOrCompanyId = json.optInt("id")
        val account = json.optString("account").ifEmpty { null }

        prefs.edit().apply {
            putInt("userId", userOrCompanyId)
            putInt("companyId", if (useCompany) companyId else 1)

            // For a company membership, its account is stored separately and the personal account
            // and isCompanyUser are left as they were.
            if (isNewCompany) {
                putString("companyAccount", account)
            } else {
                putBoolean("isCompanyUser", useCompany)
                putString("account", account)
            }
        }.apply()
    }
}

@Throws(FileNotFoundException::class)
fun saveBitmapToFile(bitmap: Bitmap, fileName: String, outDir: File?): File {
    val outFile = File(outDir, fileName)
    // The stream is opened outside the try, so FileNotFoundException reaches the caller. Later
    // compression errors are only logged, and the file is still returned.
    val stream: OutputStream = FileOutputStream(outFile)
    try {
        stream.use { fos ->
            val format = when {
                fileName.endsWith(".jpg", true) ||
                        fileName.endsWith(".jpeg", true) -> Bitmap.CompressFormat.JPEG
                else -> Bitmap.CompressFormat.PNG
            }

            logInfo("format: $format")

            // Quality 80 only affects JPEG, since PNG is lossless and ignores it.
            bitmap.compress(format, 80, fos)

            fos.flush()
        }
    } catch (t: Throwable) {
        logException(t, 5)
    }
    return outFile
}

fun ToolbarActivity.showRatingDialogIfNeeded() {
    // Only the day of the year is stored and compared, so the dialog shows at most once per day.
    if (!userPrefs.readBoolean("prefsKeyDoNotShowRating") &&
        userPrefs.readInt("prefsKeySeenRatingDate") != Calendar.getInstance().get(Calendar.DAY_OF_YEAR)
    )
        showDialog(DialogScreen.RATE_APP)
}

fun JSONArray.filterJsonObjects(predicate: (JSONObject) -> Boolean): ArrayList<JSONObject> {
    // Entries that are not JSON objects are skipped.
    return (0 until length()).map(::optJSONObject).filterNotNull().filterTo(ArrayList(), predicate)
}

fun preloadFonts(activity: FragmentActivity) {
    // Fonts are only loaded when nothing is cached yet for that brand kit context.
    if (getBrandKitFonts(BrandKitContext.USER_ASSETS) == null && isLoggedIn && (isFullyUnlocked || isPdfCert)) {
        BrandKitContext.USER_ASSETS.loadAssets(BrandKitAssetType.FONT, activity.applicationContext, true, {}, {})
    }
    if (isCompanyMember) {
        if (getBrandKitFonts(BrandKitContext.COMPANY_ASSETS) == null && isLoggedIn) {
            BrandKitContext.COMPANY_ASSETS.loadAssets(BrandKitAssetType.FONT, activity.applicationContext, true, {}, {})
        }
    }
    Fonts.fetchSupportedFonts(activity.applicationContext, true, EnvironmentConfig.fontsEndpoint)
}

fun Context.showYouTubeLinkDialog(link: String? = null, flow: MediaPickingFlow? = null, callback: ((JSONObject) -> Unit)? = null) {
    showEditTextDialogWithDefaults(
        R.string.link_to_youtube_video,
        R.string.enter_your_link_here,
        link,
        16,
        onByUserAfterConfirmation = {
            it as String
            callback?.invoke(MediaPickerController.createRemoteVideo(this, it, flow))
        }
    )
}

/**
 * Finds the first entry matching [predicate]. If there is none, [item] is appended; if it differs from [item], it is
 * removed and [item] is appended instead.
 */
inline fun <reified T> ArrayList<T>.addOrReplace(item: T, predicate: (T) -> Boolean) {
    val existingItem = find(predicate)
    if (existingItem != null) {
        // An equal item keeps its position, while a different one is moved to the end.
        if (existingItem != item) {
            remove(existingItem)
            add(item)
        }
    } else {
        add(item)
    }
}

fun String.joinNames(lastName: String) = when {
    isEmpty() -> lastName
    lastName.isEmpty() -> this

    // When containsCjk(lastName) holds, the last name comes first. Otherwise "Ann" and "Lee" give
    // "Ann Lee".
    containsCjk(lastName) -> "$lastName $this".trim()
    else -> "$this $lastName".trim()
}

/**
 * If [foundUser], stores the shared workspace created by the user and the IDs of the other workspaces in [array],
 * otherwise stores the companies in [array] except the one with ID 1.
 *
 * @return The cached companies, or `null` if there are none.
 */
fun processCompanies(array: JSONArray?, foundUser: Boolean): List<Company>? {
    if (foundUser) {
        val userIdInCompany = getUserIdInCompany()

        val allCompanies = array?.filterJsonObjects { company -> company.has("created_by") }

        val newSharedWorkspaceId: Long? = allCompanies
            ?.find { company -> company.optJSONObject("created_by")?.optLong("id") == userIdInCompany }
            ?.optLong("id") ?: 0L

        if (newSharedWorkspaceId != null)
            userPrefs.writeLong("prefsKeySharedWorkspaceId", newSharedWorkspaceId)
        else
            userPrefs.delete("prefsKeySharedWorkspaceId")

        if (allCompanies != null) {
            // Companies not created by this user, keeping only those with a non-zero ID.
            val memberOfWorkspaceIds = allCompanies.filter { company ->
                company.optJSONObject("created_by")?.optLong("id") != userIdInCompany
            }.mapNotNull { company ->
                company.optLong("id").takeIf { it != 0L }
            }
            userPrefs.writeObject("prefsKeyMemberOfWorkspaces", memberOfWorkspaceIds, object : TypeToken<List<Long>>() {})
        } else {
            userPrefs.delete("prefsKeyMemberOfWorkspaces")
        }
    } else if (array != null && array.length() > 0) {
        (array.length() - 1 downTo 0).forEach {
            val obj = array.optJSONObject(it)
            if (obj.optInt("id") == 1)
                array.remove(it)
        }

        if (array.length() > 0) {
            preferences(null).writeString("prefsKeyCompaniesJsonString", array.toString())
        } else {
            logInfo("Not part of any company")
            preferences(null).delete("prefsKeyCompaniesJsonString")
        }
    } else {
        logInfo("Not part of any company")
        preferences(null).delete("prefsKeyCompaniesJsonString")
    }

    val companies = Cache.COMPANIES
    return if (companies.isNullOrEmpty()) null else companies
}

fun downloadFile(context: Context, url: String, filename: String? = null, skipMonitor: Boolean = false): Long? = try {
    val uri = parseUri(url.rewriteHttpUrl())
    // A URI without a path throws here, and the outer catch turns that into a null result.
    val path = uri.path!!
    val name = filename ?: path.substringAfterLast('/')

    val request = DownloadManager.Request(uri).apply {
        setDescription(getStringFormatted(R.string.s_download, appName()))
        setTitle(name)
        allowScanningByMediaScanner()
        setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, name)
    }

    val id = context.downloadManager.enqueue(request)
    logDebug("Downloading file $id to $name")
    if (!skipMonitor) {
        // A failure to start the monitor service is logged and does not cancel the download, so
        // the ID is still returned.
        try {
            context.startService(intentFor(context, DownloadMonitorService::class.java, arrayOf("extra_download_id" to id)))
        } catch (t: Throwable) {
            logException(t, 6)
        }
    }
    id
} catch (t: Throwable) {
    logException(t, 6)
    null
}

fun addRecentColor(@ColorInt color: Int) {
    getRecentColors().apply {
        // Removing first keeps each color in the list once, with the latest one at the front.
        remove(color)
        add(0, color)
    }.let { userPrefs.writeObject("userPrefsKeyRecentColors", it, object : TypeToken<List<Int>>() {}) }
}

/**
 * Sets the size of the root `<svg>` tag of this SVG, through its width and height attributes if it has both, or else
 * through its viewBox.
 *
 * @param size The size to apply. If null, "100%" is used.
 *
 * @return The modified SVG, the original size (or a square of [size] if that is unknown) and the width computed for
 * [size].
 */
@Throws(IOException::class)
fun String.applySvgSize(size: Int?): Triple<String, Size?, Float?> {
    val percentageStringViaNull = size?.toString() ?: "100%"

    val svgTagMatcher = svgTagPattern.matcher(this)
    // The width and height checks run on this root tag only, so sizes set on child elements do not
    // pick the branch.
    if (!svgTagMatcher.find())
        throw IOException("Invalid SVG: can't find valid svg tag with viewBox or width and height")
    val svgTag = svgTagMatcher.group()

    val svgWidth: Float?
    val svgHeight: Float?
    val proportionalValue: Float?

    val modded: String =
        if (svgWidthPattern.matcher(svgTag).find() &&
            pattern.matcher(svgTag).find()
        ) {
            // Width and height are specified
            val heightMatcher = pattern.matcher(this)
            if (!heightMatcher.find()) throw IllegalStateException()
            val heightQuote = heightMatcher.group(2)!!
            val heightString = substring(heightMatcher.start(1), heightMatcher.end(1))
            svgHeight = parseDimension(heightString)
            // The pattern also consumes the leading whitespace, so the replacement begins with a
            // space to keep the attribute separated.
            val withHeight = heightMatcher.replaceFirst(" height=$heightQuote$percentageStringViaNull$heightQuote")

            // Width is matched on the text that already has the new height, so both replacements
            // apply to the same string.
            val widthMatcher = svgWidthPattern.matcher(withHeight)
            if (!widthMatcher.find()) throw IllegalStateException()
            val quote = widthMatcher.group(2)!!
            val widthString = withHeight.substring(widthMatcher.start(1), widthMatcher.end(1))
            svgWidth = parseDimension(widthString)
            proportionalValue = proportionalSize(size, svgWidth, svgHeight)

            var withWidth = widthMatcher.replaceFirst(" width=$quote${proportionalValue ?: percentageStringViaNull}$quote")
            if (!withWidth.contains(" viewBox="))
                // Adds a viewBox from the original numbers so that the new size scales the content
                // instead of cropping it. For example, width 200 and height 100 give "0 0 200
                // 100".
                withWidth = withWidth.replaceFirst("<svg", "<svg viewBox=${quote}0 0 $widthString $heightString$quote")
            withWidth
        } else {
            // Only the viewBox is specified
            val viewBoxMatcher = compiledPattern.matcher(this)
            if (!viewBoxMatcher.find()) throw IllegalStateException()
            val quote = viewBoxMatcher.group(2)!!
            val viewBox = substring(viewBoxMatcher.start(1), viewBoxMatcher.end(1))
            // Splits on single spaces only, and tokens that parseDimension turns into null are
            // dropped before the count check.
            val viewBoxValues = viewBox.split(' ').mapNotNull { parseDimension(it) }

            if (viewBoxValues.size < 4)
                throw IOException("Invalid SVG: viewBox has less than 4 values")

            // For "0 0 24 12" this gives a width of 24 and a height of 12.
            svgWidth = viewBoxValues[2] - viewBoxValues[0]
            svgHeight = viewBoxValues[3] - viewBoxValues[1]
            proportionalValue = proportionalSize(size, svgWidth, svgHeight)

            replaceFirst(
                "<svg",
                "<svg width=$quote${proportionalValue ?: percentageStringViaNull}$quote height=$quote$percentageStringViaNull$quote"
            )
        }

    val newSize = when {
        svgWidth != null && svgHeight != null -> Size(svgWidth, svgHeight)
        // When the original size is unknown, a square of the requested size is reported instead.
        size != null -> Size(size.toFloat(), size.toFloat())
        else -> null
    }

    return Triple(modded, newSize, proportionalValue)
}
