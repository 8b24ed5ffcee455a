@file:JvmName("UtilsKt")
@file:JvmMultifileClass

package com.dorderio.app.utilities

import android.app.Activity
import android.util.Log
import com.dorderio.core.util.alertCompat
import android.app.Service
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.util.Base64
import android.webkit.WebView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.model.BrandKitAsset
import app.resources.EnvironmentConfig
import com.dorderio.app.activity.GoogleFontsActivity
import com.dorderio.app.activity.main.ViewerActivity
import com.dorderio.app.model.Cache
import com.dorderio.app.model.Event
import com.dorderio.app.model.Media
import com.dorderio.app.model.Project
import com.dorderio.app.model.Size
import com.dorderio.app.model.StockMedia
import com.dorderio.app.network.NotificationService
import com.dorderio.certificates.R
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.util.logThrowable
import com.dorderio.core.util.toJsonString
import com.dorderio.core.util.startServiceSafely
import com.dorderio.dynamic.getProjectLayout
import com.facebook.CallbackManager
import com.google.android.material.appbar.AppBarLayout
import com.google.firebase.messaging.RemoteMessage
import de.greenrobot.event.EventBus
import java.io.File

/*
 * What screens share: the app's common events, the system bars, the event bus, the store of
 * licensed assets, and the hand-over of designs to other apps.
 */

// Events

/** The app's common events on any screen (automation sheets, picked media, file uploads, downloads, conversions, exports). */
@JvmName("handleEventOf")
fun ToolbarActivity.handleEvent(event: Event) {
    handleAutomationEvents(event)
    handleFileEvent(event)
}

fun handleEvent(activity: ToolbarActivity, event: Event) = activity.handleEvent(event)

fun ToolbarActivity.handleCommonEvent(event: Event) = handleFileEvent(event)

fun ToolbarActivity.dispatchEvent(event: Event) = handleFileEvent(event)

/** [subscriber] receives the events posted on the app's event bus. */
fun subscribeToEvents(subscriber: Any) = subscriber.registerEventBus()

fun Any.unregisterFromEvents() {
    if (EventBus.getDefault().isRegistered(this))
        EventBus.getDefault().unregister(this)
}

fun unsubscribeFromEvents(subscriber: Any) = subscriber.unregisterFromEvents()

// Licensed assets

/** Tells the user where the assets just licensed are (the brand kit), then runs [andDo]. */
fun Context.handleLicensedAssets(assets: List<BrandKitAsset>, andDo: (() -> Unit)?) = showAddedToBrandKit(assets, andDo)

fun Context.processLicensedAssets(assets: List<BrandKitAsset>, andDo: () -> Unit) = showAddedToBrandKit(assets, andDo)

fun Context.checkLicenses(assets: List<BrandKitAsset>, andDo: (() -> Unit)?) = showAddedToBrandKit(assets, andDo)

fun addLicensedAssets(activity: Activity?, assets: List<BrandKitAsset>, onChanged: (() -> Unit)?) {
    activity?.showAddedToBrandKit(assets, onChanged)
}

/** A licensed asset was picked: the user is told where it is. */
fun Context.useAsset(asset: BrandKitAsset?, andDo: (() -> Unit)?) = showAssetAddedDialog(asset, andDo)

// Store orders

/** The store orders of the user's subscriptions ("prefsKeyOrderIds"). */
fun getOrderIds(): Set<String> = orderIds

// System bars of the editor

/** Light or dark icons on the status and navigation bars. */
fun Activity.setBarsColorMode(statusDark: Boolean = false, navigationDark: Boolean = statusDark) {
    WindowInsetsControllerCompat(window, window.decorView).apply {
        isAppearanceLightStatusBars = statusDark
        isAppearanceLightNavigationBars = navigationDark
    }
}

fun Activity.updateSystemUi() = setBarsColorMode()

fun Activity.refreshSystemUi() = updateSystemUi()

/** Applies the window insets again, e.g. after the keyboard adjusted the layout. */
fun Activity.restoreWindowInsets() = ViewCompat.requestApplyInsets(window.decorView)

/** The pull-out panel opened or closed: the bars follow. */
fun Activity.onPullOutChanged() = updateSystemUi()

/** Ends the editing of the current element: the keyboard closes and the focus leaves the field. */
fun Activity.stopEditing() {
    currentFocus?.clearFocus()
    hideKeyboard(null)
}

/** The app bar of [activity] expands or collapses. */
fun updateAppBar(activity: Activity?, expanded: Boolean) {
    activity?.findViewById<AppBarLayout>(R.id.appBarLayout)?.setExpanded(expanded)
}

/** The screen is about to show a picker: the keyboard closes. */
fun Activity?.prepareScreen() = this?.hideKeyboard(null)

fun Activity.refreshNavigation() = invalidateOptionsMenu()

// Logs

/** A stack trace without the framework's frames, at most 20 lines. */
fun shortenStackTrace(stackTrace: String): String =
    stackTrace.lines()
        .filterNot { it.trimStart().let { l -> l.startsWith("at android.") || l.startsWith("at java.") || l.startsWith("at kotlin.") || l.startsWith("at com.android.") } }
        .take(20)
        .joinToString("\n")

/** A log message cut to what the log accepts (4000 characters). */
fun truncatedForLog(message: String): String = if (message.length > 4000) message.take(3997) + "..." else message

fun String.toLoggable(): String = truncatedForLog(this)

val String.loggable: String get() = truncatedForLog(this)

/** The registration got a client error (4xx) from the server once. */
var receivedClientError = false

// Files

/** A new file for a camera picture, in the app's cache. */
fun createTempPicture(): File? = try {
    val folder = File(appContext.cacheDir, "pictures").apply { mkdirs() }
    File.createTempFile("picture_", ".jpg", folder)
} catch (t: Throwable) {
    logThrowable(t, 5)
    null
}

fun encodeToBase64(file: File): String = file.encodeBase64()

fun File.encodeBase64(): String = Base64.encodeToString(readBytes(), Base64.NO_WRAP)

fun String.parseFloatOrNull(): Float? = trim().toFloatOrNull()

fun String.isEmail(): Boolean = android.util.Patterns.EMAIL_ADDRESS.matcher(trim()).matches()

/** First and last name as one name. */
fun fullName(firstName: String?, lastName: String?): String =
    listOfNotNull(firstName?.trim(), lastName?.trim()).filter { it.isNotEmpty() }.joinToString(" ")

/** Digits typed in another script ("٣") become ASCII digits; other text is returned as it is. */
fun String.convertToIntIfLocalizedOrReturn(): String =
    map { if (Character.isDigit(it)) ('0' + Character.getNumericValue(it)) else it }.joinToString("")

// Environment

/**
 * Points the app at the server of [url] (the developer setting "prefsKeyEnvironmentOverride");
 * empty means production. [restart] also forgets what was cached from the previous server.
 */
fun setEnvironment(url: String, restart: Boolean) {
    EnvironmentConfig.isProduction = url.isEmpty()
    EnvironmentConfig.isStaging = url.contains("buildappsite")
    EnvironmentConfig.isQc = url.contains("qcappsite")
    EnvironmentConfig.isQa = url.contains("qaappsite")
    EnvironmentConfig.useEnvironmentOverride = url.isNotEmpty() && !url.contains("appsite.example")
    if (EnvironmentConfig.useEnvironmentOverride)
        EnvironmentConfig.websiteUrl = url
    if (restart)
        Cache.clearCaches(false)
}

/** Switches to the server of [url]; [restart] reopens the app on it. */
fun switchServer(activity: Activity?, url: String, restart: Boolean) {
    setEnvironment(url, restart)
    if (restart) activity?.reloadApp()
}

// Other apps

/** Stops the Facebook callbacks of a screen that closes. */
fun CallbackManager.releaseCallbacks() = unregisterLoginCallback(this)

/** Hands a scheduled post to the app of [network]: the image link and the text. */
fun Context.sendScheduledPost(network: App, imageUrl: String, postId: String, text: String) {
    val intent = Intent(Intent.ACTION_SEND)
        .setType("text/plain")
        .putExtra(Intent.EXTRA_TEXT, listOf(text, imageUrl).filter { it.isNotEmpty() }.joinToString("\n"))
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    if (network.packageName.isNotEmpty() && App.isPackageInstalled(this, network.packageName))
        intent.setPackage(network.packageName)
    try {
        startActivity(intent)
        sendEvent("_post.manual", mapOf("network" to network.name, "post" to postId))
    } catch (t: Throwable) {
        logThrowable(t, 5)
        showError(this)
    }
}

fun Activity.postToAccount(network: App, imageUrl: String, postId: String, text: String) =
    sendScheduledPost(network, imageUrl, postId, text)

/** The share intent of [project]'s files [uris]. */
fun createShareIntent(project: Project, uris: List<Uri>, packageName: String?, mimeType: String): Intent =
    project.shareIntent(uris, packageName, mimeType)

/** Promotions of the other apps (config/ads.json). */
fun fetchPromoApps(context: Context, callback: (List<app.model.PromoApp>?) -> Unit) = context.fetchAds(callback)

// Projects

/** Opens a PDF that is not imported yet as a new project (terms, then the import). */
fun ToolbarActivity.openImportedProject(project: Project, via: String) = importAndEditPdf(project, via)

/** Opens page [currentPage] of [project] in the editor at the new size. */
fun Activity.resizeProject(project: Project, currentPage: Int, width: Float, height: Float, unit: String, formatId: Long) =
    openProjectEditor(project, currentPage, width, height, unit, formatId)

fun Activity.startResize(project: Project, currentPage: Int, width: Float, height: Float, unit: String, formatId: Long) =
    openProjectEditor(project, currentPage, width, height, unit, formatId)

/** Opens page [page] at the size of the export, to be downloaded from the editor. */
fun Activity.downloadPage(project: Project, page: Int, width: Float, height: Float, unit: String, formatId: Long) =
    openProjectEditor(project, page, width, height, unit, formatId)

/** Shows the pages of [project] again when the viewer is recreated. */
fun ViewerActivity.restoreAllPages(savedInstanceState: Bundle?, project: Project) {
    if (savedInstanceState == null || count == 0)
        getProjectLayout(project)
}

/** A design made from [media]. */
fun ScreenFragment.openMedia(media: Media, homeDesign: Boolean) = getDesignSizeLimitsAndCreateDesignFromImage(media, homeDesign)

/** A design made from [item] at [size]; with [removeBackground] its background is removed. */
fun Fragment.openInEditor(item: StockMedia?, previewUrl: String?, size: Size?, removeBackground: Boolean) {
    if (item == null) return
    createDesignFromImage(item, thumbUrl = previewUrl ?: item.thumbUrl, size = size ?: item.thumbSize, removeBackground = removeBackground)
}

/** Google Fonts, from which fonts are added to the brand kit. */
fun openFontStore(activity: Activity?) {
    activity?.startActivity(Intent(activity, GoogleFontsActivity::class.java))
}

/** Runs [action] once the scheduler is open to the user. */
fun Fragment.runAfterCheck(action: () -> Unit) = withSchedulerAccess(action)

/** Picks an image from the gallery; the result comes with [requestCode]. */
fun Fragment.pickFromGallery(requestCode: Int) {
    startActivityForResult(Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI).setType("image/*"), requestCode)
}

/** The height of a grid row holding cells of [cellSize]. */
fun computeRowHeight(cellSize: Size, grid: RecyclerView, paddingTop: Int, footerHeight: Int): Lazy<Float> =
    lazy { cellSize.height + paddingTop + footerHeight + grid.paddingBottom }

// Services and web views

/** From Android 12 on, a service keeps its notification in the foreground while it works. */
fun Service.attachService() {
    (this as? NotificationService)?.let { startForeground(javaClass.name.hashCode(), it.createNotificationBuilder().build()) }
}

fun Service.detachService() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) stopForeground(Service.STOP_FOREGROUND_REMOVE)
    else @Suppress("DEPRECATION") stopForeground(true)
}

/** Forgets what a web view loaded before it is destroyed. */
fun WebView.cleanUp() {
    clearHistory()
    clearFormData()
    clearCache(false)
}

/** A received push, recorded before it is shown. */
fun RemoteMessage.processMessage(context: Context): RemoteMessage {
    sendEvent("_push.received", mapOf("id" to (messageId ?: ""), "app" to context.packageName))
    return this
}

/** Loads the business categories of the account setup in the user's language. */
fun loadCategories(activity: androidx.fragment.app.FragmentActivity): Boolean = activity.extractBusinessCategories()

/** An error for a report: its stack trace without the framework's frames. */
fun formatError(e: Throwable): String = shortenStackTrace(e.stackTraceToString())

val String.formatError: String get() = shortenStackTrace(this)

/** The user's details (the placeholders of templates), read from the account and cached. */
fun Context.loadPlaceholders(callback: (app.networkcheck.ApiResponse<*>, Map<String, MutableList<String>>?) -> Unit) {
    com.dorderio.app.network.FirestarterK<org.json.JSONObject>(this, "business/users/me", env = EnvironmentConfig.getApiUrl()) { response ->
        val details = response.result?.optJSONArray("details")
        if (details != null) Cache.saveUserDetails(details)
        callback(response, details?.jsonArrayToMap())
    }
}

/**
 * Fetches the user's details (the brand kit field values) of the account and caches them: [success]
 * gets them by field, [failure] the response of a failed fetch.
 */
fun Context.fetchUserDetails(
    failure: (app.networkcheck.ApiResponse<*>) -> Unit,
    success: (app.networkcheck.ApiResponse<*>, Map<String, Collection<String>>) -> Unit
) = loadPlaceholders { response, details -> if (details != null) success(response, details) else failure(response) }

/** The project list became visible: the rating prompt may show. */
fun onProjectsShown(activity: Activity) {
    (activity as? ToolbarActivity)?.showRatingDialogIfNeeded()
}

/** Schedules page [page] of [project] (on [date], when one was picked in the calendar), once the formats the composer reads are cached. */
fun ScreenFragment.openScheduler(project: Project, page: Int, date: org.threeten.bp.LocalDate?) = withFormats {
    val context = context ?: return@withFormats
    startActivity(
        Intent(context, com.dorderio.app.activity.main.SchedulePostActivity::class.java)
            .putExtra("argProject", project.toJsonString())
            .putExtra("index", page)
            .putExtra("DATE", date)
    )
}

/** Goes back to the default tab, e.g. when the tab just chosen has nothing to show. */
fun com.dorderio.core.base.Pager.restoreTabs() = scrollToPage(defaultPage)

/** Shares the editor's design to [app] as a PDF (PDF projects) or an image, once it is exported. */
fun com.dorderio.app.activity.main.DesignEditorActivity.shareProject(app: App) {
    val project = project ?: return
    val format = if (project.isPdf) com.dorderio.app.network.Format.PDF else com.dorderio.app.network.Format.PNG
    startServiceSafely(
        com.dorderio.app.network.DownloadProjectService.createShareIntentForApp(
            com.dorderio.app.network.DownloadProjectService.createDownloadIntent(this, project, format, "90", false, IntArray(project.pages.size) { it }),
            app
        )
    )
}

/** A picked video takes the place of the YouTube video being replaced in the design. */
fun com.dorderio.app.activity.main.DesignEditorActivity.replaceYouTubeVideo(video: Media) =
    updateRelevantVideoWith(video, com.dorderio.app.activity.MediaPickingFlow.VIDEO, Size(width.toFloat(), height.toFloat()))

/** The company's logo in this view (see [showCompanyLogo]); [heightFactor] scales a given height. */
fun android.widget.ImageView.loadCompanyLogo(andAppShortcut: Boolean, height: Int?, defaultLogoResId: Int, heightFactor: Int) =
    showCompanyLogo(andAppShortcut, height?.times(heightFactor), defaultLogoResId)

/** The number format of prices in [currencyCode] (USD without one). */
fun currencyFormat(currencyCode: String?): java.text.NumberFormat = currencyCode.getCurrencyNumberFormat()

/** Closes the screens of the print order flow. */
fun finishFlow(activity: Activity) {
    com.dorderio.core.util.writeLog(Log.INFO, "Print order flow closed from ${activity.javaClass.simpleName}")
    Event("cmdCancelPrintFlow").post(0L)
}

/** The country [code] in the user's language. */
fun getLocalizedCountries(context: Context, code: String, callback: (com.dorderio.app.model.Country) -> Unit) =
    context.fetchCountry(code, callback)

/** The states of the country [code], by state code. */
fun getStates(context: Context, code: String, onError: ((Throwable?) -> Unit)?, callback: (Map<String, String>?) -> Unit) =
    context.fetchStates(code, onError) { callback(it) }

/**
 * Suggests addresses for [query] (HERE autocomplete, see AutocompleteRequest), near [location]
 * for business addresses.
 */
fun com.dorderio.app.activity.main.OrderPrintAddressActivity.fetchAddressSuggestions(
    query: String,
    business: Boolean,
    location: com.google.android.gms.maps.model.LatLng?
) {
    if (business && location != null) this.location = location
    com.dorderio.app.activity.main.AutocompleteStarter(this, query)()
}

/** The user's imported PDFs ("prefsKeyPdfUrls") as the PDF list shows them. */
fun fetchPdfUrls(context: Context?, callback: (Boolean) -> Unit) {
    val urls = try {
        userPrefs.getString("prefsKeyPdfUrls", null)?.let { org.json.JSONArray(it).toStringList() } ?: emptyList()
    } catch (t: Throwable) {
        logThrowable(t, 5)
        return callback(false)
    }
    Cache.pdfUrls.clear()
    Cache.pdfUrls.addAll(urls)
    writeLogLine("PDF list of ${context?.packageName}: ${urls.size} files")
    callback(true)
}

private fun writeLogLine(message: String) = com.dorderio.core.util.writeLog(Log.INFO, message)

/** The colour palettes the project list shows ([Cache.colorPalettes]). */
fun fetchColorPalettes(context: Context, andDo: () -> Unit) = context.fetchAds { andDo() }

/** The subscription details of the account, e.g. the expiry of a team invitation ([inviteExpiry]). */
fun fetchSubscriptionInfo(refresh: Boolean = false, callback: () -> Unit) {
    com.dorderio.app.network.FirestarterK<org.json.JSONObject>(appContext, "business/users/me", env = EnvironmentConfig.getApiUrl(), refresh = refresh) { response ->
        response.result?.let { json ->
            userPrefs.edit().putLong("prefsKeyMiscInvited", json.optJSONObject("misc")?.optLong("invited") ?: 0L).apply()
        }
        callback()
    }
}

/** The data the server shares with signed-out users (config "shared_data"). */
fun Context.fetchSharedData(andDo: (() -> Unit)?) {
    fetchConfig(callback = { ok ->
        val shared = if (ok) com.dorderio.app.Dorderio.config?.optJSONObject("shared_data") else null
        shared?.keys()?.forEach { key -> shared.opt(key)?.let { Cache.sharedData[key] = it } }
        andDo?.invoke()
    })
}

/** In the main screen, a picked licensed asset is shown where it was added. */
fun Context.go(asset: BrandKitAsset?, andDo: (() -> Unit)?) = useAsset(asset, andDo)

/**
 * Switches to the workspace [companyId] (1 is the user's own) and opens the main screen there
 * with [extras] (e.g. the format to open); [callback] gets whether the switch worked.
 */
fun check(companyId: Int, activity: Activity, callback: ((Boolean) -> Unit)?, vararg extras: Pair<String, Any?>) {
    switchCompany(companyId, activity) { switched ->
        callback?.invoke(switched)
        if (switched)
            activity.startActivity(
                Intent(activity, com.dorderio.app.activity.main.MainActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
                    .apply { extras.forEach { (key, value) -> if (value is String) putExtra(key, value) else if (value is Int) putExtra(key, value) } }
            )
    }
}

/** An app's promotion: its [title] and [description], whose store links can be tapped. */
fun Activity.showAppDescription(title: String, description: CharSequence) {
    com.dorderio.core.util.showAlertDialog(alertCompat(description, title) { positiveButton(android.R.string.ok) {} })
        ?.findViewById<android.widget.TextView>(android.R.id.message)
        ?.movementMethod = android.text.method.LinkMovementMethod.getInstance()
}
