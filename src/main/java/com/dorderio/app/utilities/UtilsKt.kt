/*
 * Top-level helpers for networking, accounts, sizes and sharing, compiled with @JvmMultifileClass
 * into the UtilsKt facade. Most network helpers send a FirestarterK request, store the result in
 * Cache and SharedPreferences, and answer through a callback. Many of them return early while
 * cached data is still fresh. Format loading joins several requests through shared flags and hands
 * the results to processFetchedFormats, which applies them only if the company and key suffix have
 * not changed. processLoginInfo, updateUserRoles and logout move guest data, turn server roles
 * into unlock flags and clear them again; the remaining helpers convert units, fit sizes and parse
 * names.
 */
@file:JvmName("UtilsKt")
@file:JvmMultifileClass

package com.dorderio.app.utilities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.dorderio.app.activity.UpgradeActivity
import com.dorderio.app.model.Cache
import com.dorderio.app.model.LimitedOffer
import com.dorderio.app.model.Project
import com.dorderio.app.model.Size
import com.dorderio.app.model.StockMedia
import com.dorderio.app.network.FirestarterK
import com.dorderio.certificates.R
import com.dorderio.core.base.recycler.Recycler
import com.dorderio.core.fragment.DialogScreenFragment
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.util.resizeForRecycler
import com.dorderio.core.util.resizeToFloatSize
import com.dorderio.core.util.placeholderOrBrokenImage
import com.google.gson.reflect.TypeToken
import com.squareup.picasso.RequestCreator
import common.AppLog
import org.jetbrains.anko.intentFor
import common.launchForResult
import app.resources.EnvironmentConfig
import helpers.GSON
import helpers.findActivity
import app.util.ThemeUtils.formatString
import helpers.prefsString
import app.util.string
import com.dorderio.app.utilities.userPrefs
import app.model.Category as BusinessCategory
import app.model.DesignPage
import app.model.Folder
import app.model.DesignFormat
import app.model.FormatGroup
import okhttp3.Call
import okhttp3.ConnectionPool
import okhttp3.EventListener
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONObject
import ui.isValid
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStreamReader
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern
import kotlin.math.max
import kotlin.math.round
import kotlin.math.roundToInt
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.ShapeDrawable
import androidx.core.content.FileProvider
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.dorderio.app.Dorderio
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.model.Event
import com.dorderio.app.model.Incentive
import com.dorderio.app.model.PaymentMethod
import com.dorderio.app.network.toSafeHtmlString
import com.dorderio.core.util.alertCompatSelector
import com.dorderio.core.util.fromJsonSafely
import com.dorderio.core.util.getLanguageCode
import com.dorderio.core.util.showAlertDialog
import app.util.Prefs
import com.dorderio.app.network.silentSignInWithStoredCredentialsAsync
import com.dorderio.app.model.cacheEntry
import com.dorderio.core.util.toast
import com.dorderio.core.util.startServiceCompat
import app.search.isHttpUrl
import app.util.ThemeUtils
import com.dorderio.core.util.Logger2
import app.model.PromoApp as Ad
import app.model.IncentiveCredit.IncentiveCreditStore
import app.networkcheck.ApiResponse
import java.io.File
import kotlin.math.abs
import org.json.JSONArray
import android.util.LongSparseArray
import com.dorderio.app.model.resolveUrl
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.util.clearSystemUiVisibility
import com.dorderio.core.util.optStringOrDefault
import com.dorderio.core.util.setSystemUiLightMode
import com.dorderio.core.util.capitalizeLocalized
import com.dorderio.core.util.toUpperUs
import helpers.fromHtml
import app.model.Company
import app.billing2.ProjectTypeToken
import app.billing2.FormatOrderTypeToken
import java.util.Locale
import org.json.JSONException
import app.billing2.Defaults
import com.dorderio.app.utilities.prefs
import base.putLong
import com.dorderio.app.fragments.library.BrandKitAssetType
import com.dorderio.app.model.Media
import com.dorderio.app.model.putCachedJson
import com.dorderio.app.network.ConvertToPdfService
import com.dorderio.core.util.alertCompatMessage
import com.dorderio.core.util.doAsync
import com.dorderio.core.util.showFragmentToastRes
import com.dorderio.core.util.showToast
import com.dorderio.core.util.showToastRes
import com.dorderio.core.util.startServiceSafely
import app.model.BrandKitAsset
import app.model.BrandKitAsset as BrandKitElement
import app.model.Document
import net.mayBeUri
import org.jetbrains.anko.AnkoAsyncContext
import android.os.Bundle
import com.dorderio.app.DialogScreen
import com.dorderio.app.model.VideoProject
import com.dorderio.core.util.toDisplayName
import com.dorderio.core.util.toJsonString
import com.google.android.play.core.review.ReviewManagerFactory
import java.util.Date
import java.util.concurrent.CopyOnWriteArrayList
import app.billing2.ReviewRequestListener
import util.ScheduleComparator as ScheduledPostOrder
import app.billing2.SingleItemTypeToken
import app.model.FormatOption
import app.model.MediaGroup
import app.model.Place
import app.model.ScheduledPost
import base.getBoolean
import base.getInt
import app.util.getLong
import app.util.getResourceId
import resources.getString
import app.util.ThemeUtils.getString
import base.putInt
import app.util.putString

import com.dorderio.core.util.logError
import com.dorderio.core.util.logThrowable
import com.dorderio.core.util.logVerbose
import util.withArguments
import android.app.DownloadManager
import android.graphics.Bitmap
import android.os.Environment
import androidx.annotation.ColorInt
import com.dorderio.app.activity.MediaPickingFlow
import com.dorderio.app.model.getBrandKitFonts
import com.dorderio.app.network.DownloadMonitorService
import com.dorderio.core.util.showEditTextDialogWithDefaults
import helpers.downloadManager
import logging.logDebug
import helpers.logInfo
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.OutputStream
import java.util.Calendar
import com.dorderio.app.utilities.appName

import com.dorderio.app.utilities.preferences
import helpers.readBoolean

import base.writeLong

import base.writeString
import app.search.AppUtils.parseUri
import androidx.core.net.toUri
import android.content.DialogInterface
import android.content.SharedPreferences
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.appcompat.app.AlertDialog
import com.dorderio.app.utilities.test.importPdf
import com.dorderio.core.base.runDelayed
import com.dorderio.core.util.inflateView
import com.dorderio.core.util.showCheckBoxDialog
import app.billing2.AnalyticsLogger
import common.Constants
import app.model.DesignFormat as LayoutFormat
import com.dorderio.app.utilities.useCredit
import com.dorderio.core.util.L
import app.util.PreferencesManager.INSTANCE as UserPreferences
import base.editDefault
import base.editor
import com.dorderio.core.util.getJson
import com.dorderio.app.utilities.prefs as preferencesFor
import app.util.putBoolean
import com.dorderio.core.util.putJson
import base.remove
import java.io.ByteArrayOutputStream
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import base.putStringSet
import app.util.ThemeUtils.resources
import com.dorderio.app.LandingActivity
import com.dorderio.app.activity.CreditPacksActivity
import com.dorderio.app.model.sortByStoredOrder
import com.dorderio.core.util.log
import logging.logWarning
import util.startActivityWithArgs
import java.text.NumberFormat
import java.util.Currency
import androidx.annotation.StringRes
import app.model.PromoApp
import com.dorderio.app.utilities.test.companyPicker
import com.dorderio.core.util.doAsyncDefault
import com.dorderio.core.util.getToolbarActivity
import com.dorderio.core.util.optStringOrNull
import com.dorderio.core.util.toLowerUs
import de.greenrobot.event.EventBus
import de.greenrobot.event.EventBusException
import app.billing2.MultiTaskRunnable
import android.os.Handler
import android.os.Looper
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import app.util.PreferencesManager
import base.getStringValue
import base.putSet

import co.lokalise.android.sdk.LokaliseSDK
import com.dorderio.core.util.contentPickerIntent
import com.dorderio.core.util.parseDoubleLocalized
import com.facebook.login.LoginManager
import com.onesignal.OneSignal
import com.pixplicity.sharp.Sharp
import java.io.InputStream
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.zip.ZipInputStream
import util.report
import app.model.DocumentVersion
import app.model.DesignFormat as Format
import app.model.SocialAccount
import app.model.TimeFormats
import com.pixplicity.sharp.SharpPicture as SvgPicture
import android.graphics.Matrix
import com.dorderio.app.activity.main.DesignEditorActivity
import com.dorderio.app.model.BrandKitImage
import com.dorderio.app.model.FileAction
import com.dorderio.core.util.toJson
import com.dorderio.dynamic.loadDynamicFeature
import com.google.android.material.snackbar.Snackbar
import com.dorderio.core.util.FragmentArgs
import com.dorderio.core.util.withArgs
import app.model.UploadNotification
import app.util.ThemeUtils.getColor

import remote.StartupTask as EnvironmentChangeTask
import app.billing2.StringListTypeToken
import android.text.Spanned
import com.dorderio.app.model.UnitFilter
import com.dorderio.app.network.MethodType
import com.dorderio.core.util.fileFrom
import helpers.getNonNullString
import helpers.putBooleanValue
import helpers.putStringValue
import helpers.sharedPreferences
import app.networkcheck.ApiResponse as ApiResult
import security.encodePassword
import com.dorderio.app.model.Country
import com.dorderio.app.model.Language
import com.dorderio.core.util.showCheckBoxDialogRes
import app.model.StringMapMapType
import app.billing2.UserTagsSender
import org.jetbrains.anko.AlertBuilder
import org.jetbrains.anko.uiThread
import app.search.AppUtils

/**
 * Built once when the facade class loads and shared by every caller. The pool keeps at most 5 idle
 * connections and closes each after 20 idle seconds. Because this is a var, code that swaps it
 * affects only requests made after the swap; calls already made keep the old client.
 */
var httpClient = OkHttpClient.Builder().apply {
  connectionPool(ConnectionPool(5, 20L, TimeUnit.SECONDS))

  // Logs every response that was served from the HTTP cache
  eventListener(object : EventListener() {
    override fun cacheHit(call: Call, response: Response) {
      AppLog.debug("Grabbed from cache with code ${response.code}: ${call.request().url}")
    }
  })
}.build()

/**
 * Matches only zero-width split points, so splitting on it cuts camel case without losing
 * characters. The first alternative splits an upper-case run from a capitalized word ("HTMLParser"
 * gives "HTML", "Parser"). The second splits before an upper-case letter that follows any other
 * character ("myValue" gives "my", "Value"). The third splits after a letter followed by a
 * non-letter ("abc123" gives "abc", "123"). A digit followed by a lower-case letter is not split.
 */
val urlRegex = Regex(
  "%s|%s|%s".format("(?<=[A-Z])(?=[A-Z][a-z])", "(?<=[^A-Z])(?=[A-Z])", "(?<=[A-Za-z])(?=[^A-Za-z])")
)

/**
 * Always answers false. It is updateUserRoles' default, so unless the caller passes its own check,
 * the isUnlocked handed to fetchUser reports false.
 */
val defaultIsUnlocked: () -> Boolean = { false }

/**
 * Reads isFullyUnlocked each time it is invoked, not when this value is created, so
 * fetchUserDetails, which uses it as a default, sees the current state.
 */
val react1to1: () -> Boolean = { isFullyUnlocked }

val booleanCallback: () -> Boolean = { false }

/**
 * Matches the literal condition that fetchScheduledPosts appends when only future posts are
 * wanted.
 */
val regex = Regex("""posted=0""")

// Group 1 holds the value, group 2 the quote character around it
val svgWidthPattern: Pattern = Pattern.compile("""\swidth\s*=\s*(?=["']?([0-9.]+))(["']?)\1(?:px)?\2""")
/**
 * Finds the first opening svg tag, ignoring case. The \b keeps tags such as <svgfoo> out, and
 * [^>]* ends the match at the first '>'. applySvgSize uses the tag only to decide which attributes
 * it has.
 */
val svgTagPattern: Pattern = Regex("<svg\\b[^>]*>", RegexOption.IGNORE_CASE).toPattern()
/**
 * Height counterpart of svgWidthPattern. The lookahead puts the number in group 1 without
 * consuming it, group 2 takes an optional quote, \1 then consumes the number, an optional px
 * follows, and \2 demands the same closing quote. For height='50px', group 1 is 50 and group 2 is
 * a single quote. A value such as 2in fails because the closing quote is not found after the
 * number.
 */
val pattern: Pattern = Pattern.compile("""\sheight\s*=\s*(?=["']?([0-9.]+))(["']?)\1(?:px)?\2""")
/**
 * Same lookahead scheme for viewBox, but group 1 takes every character up to a quote or '>'. For
 * viewBox="0 0 24 12" it therefore holds all four numbers with their spaces.
 */
val compiledPattern: Pattern = Pattern.compile("""\sviewBox\s*=\s*(?=["']?([^"'>]+))(["']?)\1\2""")

/**
 * The string id CUSTOM_FORMATS is the key getCustomFormats later looks up in Cache.formats to put
 * the refreshed list back into this group. It is also the key the stored order is read under.
 */
fun createCustomFormatGroup(customSizes: List<DesignFormat>): FormatGroup {
  val customGroup = FormatGroup()
  customGroup.setStringId("CUSTOM_FORMATS")
  customGroup.setName(string(R.string.custom))
  customGroup.formats = customSizes
  return customGroup
}

/**
 * Builds the group for printable sizes the same way, under the id PRINTABLE_FORMATS and with the
 * localized printables title.
 */
fun createPrintableFormatGroup(printableSizes: List<DesignFormat>): FormatGroup {
  val printablesGroup = FormatGroup()
  printablesGroup.setStringId("PRINTABLE_FORMATS")
  printablesGroup.setName(string(R.string.printables))
  printablesGroup.formats = printableSizes
  return printablesGroup
}

/**
 * Keeps hue in degrees and turns saturation and value from the 0 to 1 range into whole
 * percentages: [210.4, 0.456, 0.8] gives [210, 46, 80]. The input needs at least three entries.
 * The result has the input's length, so any further entries stay 0.
 */
fun hsvToRoundedInts(hsv: FloatArray): IntArray {
  val ints = IntArray(hsv.size)
  ints[0] = round(hsv[0]).toInt()
  // Use integer percentage values
  ints[1] = round(hsv[1] * 100.0).toInt()
  ints[2] = round(hsv[2] * 100.0).toInt()
  return ints
}

// Picasso --------------------------------------------------------------------

/**
 * Loads a placeholder sized to the project's first page (or [size]) within the recycler.
 *
 * @return The calculated size of the thumbnail, or null if the size could not be determined
 */
fun RequestCreator.loadProjectThumbnail(project: Project,
                                        recycler: Recycler<*>?,
                                        position: Int = 0,
                                        crop: Boolean = true,
                                        size: Size? = null): Size? {
  val activity = recycler?.fragment
  // The list view is used only when a recycler exists and its fragment is either absent or still
  // valid. Otherwise rv stays null and the request is returned unchanged.
  val rv = if (recycler == null || activity == null || activity.isValid()) recycler?.recyclerView else null

  // The size to fit is the explicit size, else the first page's width and height. It is fitted
  // into one list cell through getRecyclerItemSize, which receives position and 0 as its last two
  // arguments. No size, no page or no usable list view leaves innerSize null.
  val innerSize = (size ?: project.pages.firstOrNull()?.let { Size(it.width, it.height) })?.let { s ->
    if (recycler != null && rv != null)
      recycler.getRecyclerItemSize(s, rv, 1f, position, 0)
    else
      null
  }

  // A positive fitted size gets a blank placeholder bitmap of exactly that size, and the image is
  // resized to it and centered inside. Otherwise, if the list is usable, a 300 x 150 placeholder
  // is used and resizeForRecycler picks the size. With no usable list nothing is changed.
  if (innerSize != null && rv != null && innerSize.width > 0f && innerSize.height > 0f)
    placeholderOrBrokenImage(createBitmapDrawable(rv.context, innerSize, null), crop)
      .resizeToFloatSize(innerSize.width, innerSize.height)
      .centerInside()
  else if (recycler != null && rv != null)
    placeholderOrBrokenImage(createBitmapDrawable(rv.context, Size(300, 150), null), crop)
      .resizeForRecycler(recycler, rv, position, 0)

  // Returns the fitted size even when a side is zero, so callers check it before treating it as a
  // real size.
  return innerSize
}

fun RequestCreator.loadSizedImage(
  originalSize: Size,
  recycler: Recycler<*>,
  recyclerView: RecyclerView,
  position: Int,
  offset: Int,
  typefaceRes: Int?,
  crop: Boolean
): Size {
  // The original size is fitted into one list cell with scale 1. Negative results are clamped to
  // 0, so the resize never gets a negative side.
  val size = recycler.getRecyclerItemSize(originalSize, recyclerView, 1f, position, offset)
  val width = max(0f, size.width)
  val height = max(0f, size.height)

  // Resizing needs only one positive side, while the placeholder needs both, because
  // Bitmap.createBitmap rejects a zero width or height. With a 0 x 0 fit the request is left as it
  // was.
  if (width > 0 || height > 0)
    resizeToFloatSize(width, height).centerInside()

  if (width > 0 && height > 0)
    placeholderOrBrokenImage(createBitmapDrawable(recyclerView.context, size, typefaceRes), crop)

  // Returns the fitted size before clamping, so a caller can still see negative values when the
  // cell is smaller than its padding.
  return size
}

fun RequestCreator.loadPage(
  page: DesignPage,
  recycler: Recycler<*>,
  position: Int = 0,
  offset: Int = 0,
  typefaceRes: Int? = null,
  crop: Boolean = true
) {
  // Sides that are zero or negative are replaced one at a time, 300 for width and 150 for height,
  // so a 0 x 500 page is laid out as 300 x 500. The fitted size that loadSizedImage returns is not
  // used here.
  val recyclerView = recycler.recyclerView
  loadSizedImage(
    Size(
      if (page.width > 0.0) page.width else 300.0,
      if (page.height > 0.0) page.height else 150.0
    ),
    recycler, recyclerView, position, offset, typefaceRes, crop
  )
}

/**
 * Creates a design via the API sized to the given image, fitted within the limits of [preferredSizeUnit]. Removing the
 * background requires an upgrade unless the user may already use it.
 */
fun Fragment.createDesignFromImage(
  item: StockMedia,
  thumbUrl: String? = item.thumbUrl ?: item.getBestThumbVersion(
    context?.let { ThemeUtils.isTablet(it) } == true
  )?.url,
  size: Size? = item.getBestLargeVersion(null, true)?.size ?: item.thumbSize,
  preferredSizeUnit: String = "px",
  removeBackground: Boolean = false
) {
  // Background removal is allowed for pro or pro-plus users and whenever the background remover is
  // free. Anyone else is sent to the upgrade screen in its pro-plus flow, and no design is
  // created.
  if (removeBackground && !isProOrProPlus() && !isBackgroundRemoverFree()) {
    activity.showUpgradeScreen("Remove background from stock", proPlus = true)
    return
  }

  // The limits come from userFormatsCache, which applyCreationConfig fills with one entry per
  // unit. An unknown unit ends the call silently, without progress or request. As the code uses
  // the entry, top and bottom are the largest width and height, and left and right the smallest.
  val format = Cache.userFormatsCache.find { it.name == preferredSizeUnit } ?: return

  // Without a size nothing happens at all, and the caller gets no message.
  if (size != null) {
    // Both sides are converted with convertToInches at 96 dpi before being compared with the
    // limits.
    var sizeInches = Size(
      convertToInches(preferredSizeUnit, size.width, 96f),
      convertToInches(preferredSizeUnit, size.height, 96f)
    )

    // Worked example of the shrink step: limits of 100 by 50 and a size of 200 by 40 give scale
    // min(0.5, 1.25) = 0.5. The size becomes 100 by 20, which fits both sides.
    if (sizeInches.width > format.top || sizeInches.height > format.bottom) {
      // Scaled down, keeping the aspect ratio, until both sides fit.
      val scale = minOf(format.top.toFloat() / sizeInches.width, format.bottom.toFloat() / sizeInches.height)
      sizeInches = Size(sizeInches.width * scale, sizeInches.height * scale)
    }

    // Growing uses the larger of the two ratios so both sides reach their minimum. Minimums of 10
    // by 10 and a size of 5 by 40 give factor max(2, 0.25) = 2, so 10 by 80. A side of 0
    // contributes factor 1.
    if (sizeInches.width < format.left || sizeInches.height < format.right) {
      val factor = max(
        if (sizeInches.width > 0f) format.left.toFloat() / sizeInches.width else 1f,
        if (sizeInches.height > 0f) format.right.toFloat() / sizeInches.height else 1f
      )
      sizeInches = Size(sizeInches.width * factor, sizeInches.height * factor)
    }

    // Growing can push a side past its maximum again, and a zero side never grows. In both cases
    // the size falls back to half of each maximum. In the example above, 10 by 80 against a
    // largest height of 50 becomes top / 2 by bottom / 2.
    if (sizeInches.width <= 0f || sizeInches.height <= 0f ||
      sizeInches.width > format.top || sizeInches.height > format.bottom
    )
      sizeInches = Size(format.top.toFloat() / 2f, format.bottom.toFloat() / 2f)

    (this as? ScreenFragment)?.showProgress(View.VISIBLE)
    (this as? DialogScreenFragment)?.setProgressVisible(View.VISIBLE)

    // Pixel sizes are sent as whole numbers (99.6 becomes 100); other units keep their fraction.
    val joParams = JSONObject().put(
      "custom_format", JSONObject()
        .put("width", if (preferredSizeUnit == "px") sizeInches.width.roundToInt() else sizeInches.width)
        .put("height", if (preferredSizeUnit == "px") sizeInches.height.roundToInt() else sizeInches.height)
        .put("unit", preferredSizeUnit)
    )
    // A folder id of 0 is never sent; the request then carries only the custom format.
    val folderId = Folder.currentFolderId()
    if (folderId != 0L)
      joParams.put("folder", folderId)

    // Creates the design with an authorized POST to the company's designs endpoint. The callback
    // object receives the fragment, the folder, the background flag, the thumbnail, the item, the
    // unit and the request params. It also gets the final size, wrapped in a Kotlin Ref.ObjectRef
    // holder.
    FirestarterK(
      activity,
      "brand/companies/%s/designs".format(companyId()),
      jsonBody(joParams),
      EnvironmentConfig.baseUrl(),
      authorized = true,
      completion = CreateDesignFromImageCallback(
        this, folderId, removeBackground, thumbUrl, item, preferredSizeUnit,
        kotlin.jvm.internal.Ref.ObjectRef<Size>().apply { element = sizeInches }, joParams
      )
    )
  }
}

/**
 * Runs only while userFilterCache is empty; once it has been filled, later calls return at once.
 */
fun loadBusinessCategories(activity: FragmentActivity) {
  if (Cache.userFilterCache.isNotEmpty())
    return

  val filePath = "business_categories.json"
  var categoriesFile: FileInputStream? = null
  var openError: IOException? = null

  // First tries the JSON extracted earlier into the app's private files. A missing file is logged
  // and handled by the extraction below.
  try {
    categoriesFile = activity.openFileInput(filePath)
  } catch (e: IOException) {
    openError = e
    AppLog.log(e, 3)
  }

  // Extraction is tried with language and country, then language only, then English, and && stops
  // at the first attempt that finds an entry. For a device set to fr_CA, the names searched for
  // contain _fr_CA, then _fr, then _en.
  if (openError != null) {
    try {
      if (!activity.extractBusinessCategories(withCountry = true) &&
        !activity.extractBusinessCategories() &&
        !activity.extractBusinessCategories("en")
      )
        // Thrown so that the same catch logs it and shows the contact dialog, just like an error
        // from opening the asset zip itself.
        throw IOException("Could not find categories_en.json in business_categories.zip")

      categoriesFile = activity.openFileInput(filePath)
    } catch (e: IOException) {
      AppLog.log(e, 6)
      activity.findActivity()?.showContactErrorDialog(ex = e)
    }
  }

  // With no readable file nothing is parsed and the caches stay empty, so the next call tries
  // again.
  categoriesFile?.let { file ->
    try {
      // use closes the stream after parsing. A parse error is caught below and logged, leaving
      // userFilterCache as it was.
      file.use {
        Cache.userFilterCache.addAll(
          GSON.fromJson<List<BusinessCategory>>(
            InputStreamReader(it),
            object : TypeToken<List<BusinessCategory>>() {}.type
          )
        )
      }
      // Copies the whole tree into companyFilterCache as a flat list, parents before their
      // subcategories.
      loadCategoriesRecursively(Cache.userFilterCache)
    } catch (t: Throwable) {
      AppLog.log(t, 6)
    }
  }
}

/**
 * Refreshes the user through fetchUser and reports once. Because invoke on a callback returns
 * Unit, the elvis branch runs only when the first callback is absent. A failure goes to onFailure,
 * or to onResult(false, false) when there is no onFailure. An update goes to onResult, or to
 * onFailure(null) when there is no onResult.
 */
fun Context.updateUserRoles(
  isUnlocked: () -> Boolean = defaultIsUnlocked,
  onResult: ((Boolean, Boolean) -> Unit)? = null,
  onFailure: ((Throwable?) -> Unit)? = null
) {
  fetchUser(
    1,
    isUnlocked = isUnlocked,
    onFailed = { error -> onFailure?.invoke(error) ?: onResult?.invoke(false, false) },
    onUpdated = { changed, unlocked -> onResult?.invoke(changed, unlocked) ?: onFailure?.invoke(null) }
  )
}

/**
 * Depth-first and pre-order: each category is added before its subcategories. Nothing is
 * de-duplicated, so calling it twice adds every category twice.
 */
fun loadCategoriesRecursively(categories: List<BusinessCategory>) {
  for (category in categories) {
    Cache.companyFilterCache.add(category)
    loadCategoriesRecursively(category.subcategories)
  }
}

/**
 * Opens the upgrade screen unless a limited offer is shown instead. proPlus defaults to true when
 * the reason contains Use paid or Remove background, matched with case.
 */
fun Context?.showUpgradeScreen(
  reason: String,
  offerIfAvailable: Boolean = true,
  proPlus: Boolean = reason.contains("Use paid") || reason.contains("Remove background")
) {
  // Brand kit reasons, in any case, use request code 6002. Everything else uses 1122, the same
  // code shouldShowLimitedOffer uses by default.
  val requestCode = if (reason.contains("brand kit", true)) 6002 else 1122
  val offer = LimitedOffer.currentOffer
  // Null when there is no current offer; otherwise the scrollable flow when the offer lists that
  // type, else the plain upgrade flow.
  val flow = offer?.let { if (it.types.contains("upgradeScrollable")) "upgradeScrollable" else "upgrade" }

  // Nothing happens for a null context or an enterprise user. Thanks to short-circuiting, the
  // limited offer is tried only for free users with offerIfAvailable set. When the offer is shown,
  // the upgrade screen is skipped; when it is not shown, the upgrade screen opens.
  if (this != null && !isEnterprise() &&
    (!offerIfAvailable || !isFreeUser() || !showLimitedOffer(offer, reason, requestCode, flow))
  ) {
    // An Activity starts the screen for a result. Any other context cannot do that and, lacking an
    // activity task, needs FLAG_ACTIVITY_NEW_TASK to start it.
    if (this is Activity)
      launchForResult(this, UpgradeActivity::class.java, requestCode, "argReason" to reason, "PRO_PLUS_FLOW" to proPlus)
    else {
      val intent = FragmentArgs.intentFor(this, UpgradeActivity::class.java, "argReason" to reason, "PRO_PLUS_FLOW" to proPlus)
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
      startActivity(intent)
    }
  }
}

/**
 * Builds a send intent for the given URIs, aimed at packageName when it is not null.
 */
fun Project.shareIntent(uris: List<Uri>, packageName: String?, mimeType: String): Intent {
  val shareTitle = title
  // The subject names the sharer, using the username stored in the user's prefs.
  val subject = formatString(R.string.hey_s_has_shared_a_design_with_you, prefsString(userPrefs(null), "username"))
  // A non-blank description is shared as is. Otherwise the text is the design link (public designs
  // only) followed by a promotional line chosen by build. That line is the enterprise text, the
  // PDF editor text with store links for both platforms (with an extra opening line for free
  // users), or the general design line.
  val text = if (!description.isNullOrBlank())
    description
  else
    StringBuilder()
      .append(if (isPublic) "$link\n\n" else "")
      .append(
        when {
          isEnterprise() -> string(R.string.create_templates_that_can_be_modified_by_anyone_etc) + '\n' +
              string(R.string.dorderio_com_enterprise)
          isPdfEditor() -> StringBuilder()
            .append(if (isFreeUser()) string(R.string.stuck_with_pdfs_that_you_cannot_edit_q) + "\n\n" else "")
            .append(string(R.string.change_add_or_remove_texts_fonts_images_colors_and_any_other_elements_of_any_pdf))
            .append("\n\nAndroid: ").append(App.PDF_EDITOR.storeUrl)
            .append("\niOS: https://store.example/app/pdf-editor").toString()
          else -> string(R.string.create_your_own_stunning_designs_no_skills_needed)
        }
      )
      .toString()

  // Two or more URIs use SEND_MULTIPLE with an array list stream, and exactly one uses SEND with a
  // single stream. With no URIs there is no stream extra at all.
  val multiple = uris.size > 1
  val intent = Intent(if (multiple) "android.intent.action.SEND_MULTIPLE" else "android.intent.action.SEND")
  intent.setPackage(packageName)
  intent.type = mimeType
  // Lets the receiver read the shared content URIs.
  intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
  intent.putExtra("android.intent.extra.TITLE", shareTitle)
  intent.putExtra("android.intent.extra.SUBJECT", subject)

  // Pinterest gets the text in its own package-prefixed description extra instead of EXTRA_TEXT.
  if (packageName == App.PINTEREST.packageName)
    intent.putExtra("$packageName.EXTRA_DESCRIPTION", text)
  else
    intent.putExtra("android.intent.extra.TEXT", text)

  if (multiple)
    intent.putParcelableArrayListExtra("android.intent.extra.STREAM", ArrayList(uris))
  else if (uris.size == 1)
    intent.putExtra("android.intent.extra.STREAM", uris.first())

  return intent
}

// The lowest byte holds red, the next green and the one above blue
fun packedRgbToColor(packedRgb: Int): Int {
  // Worked example: 660510 is 10 * 65536 + 20 * 256 + 30, which gives blue 10, rest 5150, green 20
  // and red 30, so the result is Color.rgb(30, 20, 10). rgbToBgr builds this packing. The value
  // must fit in 24 bits; a negative input gives negative parts.
  val blue = packedRgb / 65536
  val rest = packedRgb % 65536
  val green = rest / 256
  return Color.rgb(rest % 256, green, blue)
}

/** Cuts the text to 220 characters plus an ellipsis, keeping a closing `</pre>` tag. */
fun String.truncateHtmlPreview(): String =
    if (length > 220)
        /**
         * A 300-character text ending in </pre> becomes its first 220 characters, then ..., then
         * </pre>, 228 characters in all. The cut ignores markup, so it may fall inside a tag.
         */
        substring(0, 220) + "..." + (if (endsWith("</pre>")) "</pre>" else "")
    else
        this

/**
 * Wraps file in a content URI from this app's FileProvider. The authority is the package name plus
 * .fileprovider, and it must match the provider declared in the manifest; getUriForFile throws for
 * files outside the provider's configured paths. The MIME type comes from the resolver, unless it
 * gives none or only the fallback that mimeTypeOrDefault produces for an empty extension; then the
 * file's own extension decides. The read grant lets the receiving app open the URI.
 */
fun FragmentActivity.createViewFileIntent(file: File): Intent = Intent(Intent.ACTION_VIEW).apply {
    val uriForFile = FileProvider.getUriForFile(this@createViewFileIntent, "${this@createViewFileIntent.packageName}.fileprovider", file)
    val type = contentResolver?.getType(uriForFile)
    setDataAndType(uriForFile, if (type == null || type == "".mimeTypeOrDefault) file.extension.mimeTypeOrDefault else type)

    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
}

/**
 * Lets the user pick from a list of the other apps that open [file] through the content provider.
 * If [includeSelf] is set, the chooser is built; otherwise the plain view intent is returned.
 */
fun FragmentActivity.createFileChooserIntent(file: File, includeSelf: Boolean): Intent {

    // The view intent serves both as the result in the plain case and as the query for every
    // activity able to open the file.
    val viewInternalFileIntent = createViewFileIntent(file)

    if (!includeSelf)
        return viewInternalFileIntent
    else {
        val intents = mutableListOf<Intent>()

        // Each matching package gets its own explicit copy of the view intent, so the chooser
        // lists the apps one by one.
        for (resolveInfo in packageManager.queryIntentActivities(viewInternalFileIntent, 0)) {
            val packageName = resolveInfo.activityInfo.packageName
            val intent = if (packageName == ThemeUtils.packageName) {
                // This app is itself offered as a receiver of the file, so it is left out
                null
            } else {
                createViewFileIntent(file).setPackage(packageName)
            }

            if (intent != null)
                intents += intent
        }

        // With no other app, the implicit intent is returned and the system resolves it. With one
        // app, its explicit intent opens it directly. With several, a chooser starts from the
        // first and offers the rest as EXTRA_INITIAL_INTENTS.
        return if (intents.isEmpty()) {
            // We have no app to receive the file
            viewInternalFileIntent
        } else if (intents.size == 1) {
            intents.single()
        } else {
            Intent.createChooser(intents.first(), ThemeUtils.getString(R.string.complete_action_using)).putExtra(Intent.EXTRA_INITIAL_INTENTS, intents.drop(1).toTypedArray())
        }
    }
}

/**
 * Fills a [ShapeDrawable], [GradientDrawable] or [ColorDrawable] with [color] at [alpha].
 * Unless [skipStroke] is set, shapes get a stroke width of 2 and gradients a 1dp gray stroke
 * when the fill is about as light as [backgroundColor].
 */
fun Drawable.tintDrawable(color: Int, backgroundColor: Int, skipStroke: Boolean, alpha: Int) {
    // Applies alpha to color once, and the branches below share that fill. mutate() gives each
    // drawable its own state, so drawables loaded from the same resource keep their colors.
    val fill = Logger2.withAlpha(color, alpha)
    when (this) {
        is ShapeDrawable -> (mutate() as ShapeDrawable).apply {
            paint.color = fill
            if (!skipStroke) paint.strokeWidth = 2f
        }
        is GradientDrawable -> (mutate() as GradientDrawable).apply {
            setColor(fill)

            if (!skipStroke) {
                // The 1dp gray stroke outlines fills whose luminance is within 0.1 of the
                // background's, for example white (1.0) on a background of 0.95. Other fills get
                // width 0, which removes an earlier stroke.
                val middleGrayStroke =
                    if (abs(ThemeUtils.getLuminance(fill) - ThemeUtils.getLuminance(backgroundColor)) < 0.1)
                        ThemeUtils.dpToPxInt(1)
                    else
                        0
                setStroke(middleGrayStroke, ThemeUtils.getColor(R.color.gray4, null))
            }
        }
        is ColorDrawable -> (mutate() as ColorDrawable).color = fill
        else -> Logger2.warn("Not a valid background type")
    }
}

/**
 * Records a store purchase locally, then reports it to the server through processPayment.
 */
fun Purchase.recordPurchase(context: Context, details: SkuDetails?, subs: Boolean, callback: ((ApiResponse<out Any>) -> Unit)?) {
    val orderId: String = this.orderId
    // The product id is the purchase's first sku, else the sku in details; it stays null when both
    // are missing.
    var subscriptionId = skus.firstOrNull()

    if (subscriptionId == null)
        subscriptionId = details?.sku

    // Subscriptions and one-off products keep their order ids in separate sets, so adding a
    // repeated order id changes nothing.
    if (subs)
        Prefs.putStringSet(prefs, "prefsKeyOrderIds", orderIds + orderId)
    else
        Prefs.putStringSet(prefs, "prefsKeyOneOffOrderIds", Prefs.getStringSet(prefs, "prefsKeyOneOffOrderIds") + orderId)

    // Stores the product id under a key built from the order id.
    Prefs.putValue(Prefs.getPreferences(null), "prefsKeyProductFor_$orderId", subscriptionId, null)

    // The package name loses .debug, so debug builds report the release package.
    val params = JSONObject()
            .put("order_id", orderId)
            .put(if (subs) "subscription_id" else "product_id", subscriptionId)
            .put("purchase_token", purchaseToken)
            .put("package_name", ThemeUtils.packageName.removeSuffix(".debug"))

    // Prices are sent only when details describe one of this purchase's skus. Amounts are in
    // micros, so 4990000 becomes 4.99.
    if (details != null && details.sku in skus) {
        params
                .put("currency", details.priceCurrencyCode)
                .put("full_price", (details.priceAmountMicros / 1e6).toString())
                .put("introductory_price", (details.introductoryPriceAmountMicros / 1e6).toString())
    }

    // Uses the Google gateway without ignoring 403; a null callback becomes a no-op.
    processPayment(context, params, PaymentMethod.GOOGLE, false, callback ?: {})
}

/** The same kind of asset library, of the workspace ([workspace]) or of the user. */
fun BrandKitContext.forWorkspace(workspace: Boolean): BrandKitContext =
    BrandKitContext.values().firstOrNull {
        // Picks the first enum value whose manager, editor and placeholder flags equal this one's
        // and whose isCompany equals workspace. When no value matches, the receiver is returned
        // unchanged.
        it.isCompany == workspace && it.isManager == isManager && it.isEditor == isEditor && it.isPlaceholderSetup == isPlaceholderSetup
    } ?: this

/**
 * Asks whether personal or workspace assets are meant and hands the matching context to callback.
 */
fun Context.selectBrandKitContext(callbackOnDismiss: Boolean, basedOn: BrandKitContext, callback: (BrandKitContext) -> Unit) {
    // Set by a pick so that the dismiss listener, which also fires when a pick closes the dialog,
    // does not call back a second time.
    var reacted = false
    val dialog = showAlertDialog(
        alertCompatSelector(
            ThemeUtils.getString(R.string.choose_asset_library),
            listOf(ThemeUtils.getString(R.string.my_assets), ThemeUtils.getString(R.string.workspace_assets))
        ) { index: Int ->
            reacted = true
            // Index 1 is the workspace item of the two-entry list.
            callback(basedOn.forWorkspace(index == 1))
        }
    )
    if (callbackOnDismiss)
        // Dismissing without a pick reports basedOn unchanged. Without callbackOnDismiss, or when
        // no dialog was shown, a dismissal reports nothing.
        dialog?.setOnDismissListener { if (!reacted) callback(basedOn) }
}

/** Returns a file from [ThemeUtils.storageRoot], or null when the device has no accessible file system. */
fun accessibleStorageDir(): File? = try {
    // Returns the root when it already is a directory or mkdirs creates it. If creation fails, the
    // result is null without logging.
    ThemeUtils.storageRoot.takeIf { it.isDirectory || it.mkdirs() }
} catch (e: Throwable) {
    Logger2.logError(Exception("Device does not have an accessible file system!", e))
    null
}

/**
 * Loads the promotions. Cache.ads is filled first by the build-specific rules, then from the
 * stored copy, and only when it is still null from the network.
 */
fun Context.fetchAds(callback: (List<Ad>?) -> Unit) {
    if (isCompanyFlow)
        // In the company flow the list is always empty, so callback gets an empty list and no
        // request is made.
        Cache.ads = ArrayList()
    else if (isMainApp && !isMicroApp)
        // The main app and companion builds make their promotions locally and never request them.
        Cache.ads = mutableListOf(Ad().apply {
            setId("upgrade")
            // A positive free-trial length gives the trial call to action with that number of
            // days; 0 gives the plain upgrade label.
            val trialDays = getAnnualFreeTrial(false)
            localizedCta = if (trialDays > 0) ThemeUtils.getQuantityString(R.plurals.p_try_pro_plus_for_d_days, trialDays)
            else ThemeUtils.getString(R.string.upgrade_now)
            localizedTitle = ThemeUtils.getString(R.string.ready_to_create_beautiful_graphics_10x_faster_q)
        })
    else if (isCompanionApp)
        Cache.ads = mutableListOf(Ad().apply {
            setId("upgrade")
            val trialDays = getAnnualFreeTrial(false)
            localizedCta = if (trialDays > 0) ThemeUtils.getQuantityString(R.plurals.p_try_pro_plus_for_d_days, trialDays)
            else ThemeUtils.getString(R.string.upgrade_now)
            localizedTitle = ThemeUtils.formatString(R.string.ready_to_take_your_s_to_the_next_level_q, ThemeUtils.getString(R.string.app_creation_name))
        }, Ad().apply {
            setId("dorderio")
            setPackageName(App.DORDERIO.packageName.removeSuffix(".debug"))
            localizedTitle = ThemeUtils.getString(R.string.want_to_design_more_q)
            localizedDescription = ThemeUtils.getString(R.string.join_the_4_million_plus_people_using_dorderio_etc)
            localizedName = "Layoutly"
            localizedSubtitle = ThemeUtils.getString(R.string.graphic_maker_and_design_creator)
        })
    else if (Cache.ads == null && System.currentTimeMillis() - Prefs.getLong(Prefs.getPreferences(null), "prefsKeyLastAdsListUpdate") <= EnvironmentConfig.dayMillis) {
        // The stored list is still recent enough to be used
        Cache.ads = Prefs.getJson(Prefs.getPreferences(null), "prefsKeyAdsList", object : TypeToken<MutableList<Ad>>() {})
        // An empty stored list counts as missing, so the network is asked again.
        if (Cache.ads?.isEmpty() == true)
            Cache.ads = null
        onAdsListUpdated()
    }

    // A list already in memory, from this call or an earlier one, goes to callback at once and
    // synchronously.
    val ads = Cache.ads
    if (ads != null)
        callback(ads)
    else {
        // A failed request calls back with null and leaves Cache.ads null, so the next call tries
        // the network again.
        FirestarterK<Any>(this, "config/ads.json", null, "https://static.cdn.example/assets/") {
            if (it.result != null) {
                // An unparsable list is replaced by an empty one and stored with the time. In this
                // process the empty list then stands. After a restart, the stored empty list
                // counts as missing and is fetched again.
                val list = (it.result as JSONArray).toString().fromJsonSafely(object : TypeToken<MutableList<Ad>>() {}, "")
                Cache.ads = list ?: ArrayList()
                Prefs.putValue(Prefs.getPreferences(null), "prefsKeyAdsList", Cache.ads!!, object : TypeToken<List<Ad>>() {})
                Prefs.putLong(Prefs.getPreferences(null), "prefsKeyLastAdsListUpdate", System.currentTimeMillis())
                onAdsListUpdated()
                callback(Cache.ads)
            } else
                callback(null)
        }
    }
}

/**
 * Fetches the onboarding actions and updates the credit state, and callback gets true on success.
 * In the company flow, or with credits disabled, it succeeds at once without a request.
 */
fun fetchAvailableActions(context: Context, callback: ((Boolean) -> Unit)?) {
    if (isCompanyFlow || !isCreditsEnabled)
        callback?.invoke(true)
    else {
        FirestarterK<Any>(context, "affiliation/fundingsource/onboardingactions", null, EnvironmentConfig.getApiUrl()) {
            val response = it.result
            // A missing body counts as failure, except for 204 No Content, which is a success with
            // no actions.
            if (response == null && it.code != 204) {
                if (response != null)
                    Logger2.report(Exception("Weird result for affiliation/fundingsource/onboardingactions ${it.code}: ${response.toSafeHtmlString()}"))

                callback?.invoke(false)
            } else {
                // The actions are stored as the raw JSON array; a 204 removes the stored value.
                if (response != null)
                    Prefs.putString(Prefs.getPreferences(null), "prefsKeyAvailableActions", (it.result as JSONArray).toString())
                else
                    Prefs.remove(Prefs.getPreferences(null), "prefsKeyAvailableActions")

                // A validated account uses up the VALIDATE incentive.
                if (Prefs.getBoolean(Prefs.getPreferences(null), "validated"))
                    IncentiveCreditStore.useCredit(Incentive.VALIDATE)

                // While the account is not on hold and the SETUP incentive still has uses, the
                // main app records the device language and country as pending. Each is recorded
                // only if none is stored yet.
                if (!isAccountOnHold && IncentiveCreditStore.findOrCreate(Incentive.SETUP).usesLeft > 0) {
                    if (isMainApp && !isMicroApp) {
                        if (!prefs.contains("prefsKeyPendingLanguageCode"))
                            Prefs.putString(prefs, "prefsKeyPendingLanguageCode", locale.getLanguageCode())
                        if (!prefs.contains("prefsKeyPendingCountryCode"))
                            Prefs.putString(prefs, "prefsKeyPendingCountryCode", locale.country)
                    }

                    // The first time, with no prefsKeyNew yet, the credit event allows a receipt
                    // without prompt, and the key is then set so this happens only once. Every
                    // path posts exactly one credit-changed event.
                    if (!prefs.contains("prefsKeyNew")) {
                        Event("cmdNotifyCreditChanged", allowReceiptWithoutPrompt = !prefs.contains("prefsKeyNew")).post(0L)
                        Prefs.putBoolean(prefs, "prefsKeyNew", true)
                    } else
                        Event("cmdNotifyCreditChanged").post(0L)
                } else
                    Event("cmdNotifyCreditChanged").post(0L)

                callback?.invoke(true)
            }
        }
    }
}

/**
 * Calls back true at once when the in-memory config has editor, print and fonts objects and was
 * updated no more than validityPeriod milliseconds ago. Otherwise the config is fetched, with
 * quick passed as longTimeout.
 */
fun withConfig(context: Context?, quick: Boolean, validityPeriod: Long, callback: ((Boolean) -> Unit)?) {
    // This is let, not ?.let, so a null context still reaches the check with contextAtStart null.
    // In that case a fresh config still succeeds, and a stale one gives false.
    context?.applicationContext.let { contextAtStart ->
        val config = Dorderio.config
        if (
            config?.optJSONObject("editor") != null &&
            config.optJSONObject("print") != null &&
            config.optJSONObject("fonts") != null &&
            System.currentTimeMillis() - Prefs.getLong(Prefs.getPreferences(null), "prefsKeyLastConfigUpdate") <= validityPeriod
        )
            callback?.invoke(true)
        else {
            contextAtStart?.fetchConfig({ ok ->
                callback?.invoke(ok)
            }, quick) ?: callback?.invoke(false)
        }
    }
}

/** Fetches the campaigns as well as the formats and standardSizes. */
fun fetchCampaignsFormatsSizesExpenses(context: Context, companyId: String, from: String?, specificUrl: String?,
                                       callback: ((success: Boolean, updated: Boolean) -> Unit)?, force: Boolean) {
    // Read once at the start and used by every part.
    val isCompanyFlow = isCompanyFlow()

    // Five parts are joined through these flags: campaigns, formats, standard sizes, expenses and
    // the guest fetch. A part that is not needed starts as done. Each completion sets its own flag
    // and calls store only when the others are set, so store runs from whichever part finishes
    // last. store captures the variables, not their values, so it passes campaigns and error as
    // they are by then. For a logged-in user with cached sizes, only the campaigns and formats
    // requests run.
    var updatedCampaigns = false
    var updatedFormats = false
    var updatedSizes = false
    var cachedStandardSizes = Cache.userFormatsCache.isNotEmpty() &&
        Cache.companyFormatsCache.isNotEmpty() &&
        Cache.printSizes.isNotEmpty()
    var fetchedDefaultSizes = isCompanyFlow || !isNotLoggedIn()
    var done = !isNotLoggedIn()
    var campaigns: MutableList<FormatGroup> = mutableListOf()
    val formatCategories = LongSparseArray<List<DesignFormat>>()
    var error = false

    // When force is set, the stored formats cache text is read now and later compared in
    // processFetchedFormats; otherwise an empty string is passed.
    val cachedFormats = if (force)
        Prefs.getString(Prefs.getPreferences(null), "prefsKeyFormatsCacheFor_$companyId${Cache.keySuffix}") else
        null

    val loggedIn = !isNotLoggedIn()

    // Once every part is in, the formats are grouped under their campaigns and stored
    val store = {
        processFetchedFormats(context, formatCategories, from ?: "", specificUrl ?: "", companyId, cachedFormats ?: "", callback,
            updatedCampaigns, updatedFormats, cachedStandardSizes, fetchedDefaultSizes, done, error, campaigns, isCompanyFlow, force)
    }

    // resolveUrl gives a pair, used as the endpoint (first) and the environment (second) of each
    // request.
    val campaignsRequest = resolveUrl("brand/companies/%s/campaigns?consume".format(companyId), "=true")
    val formatsRequest = resolveUrl("brand/companies/%s/formats?consume".format(companyId), "=true")

    // Each request marks its part as done; the callback runs once all parts are in
    FirestarterK<JSONArray>(context, campaignsRequest.first, env = campaignsRequest.second, allowFakeIds = loggedIn) { response ->
        if (response.result != null) {
            // Hidden campaigns are kept only outside production, staging, QA and QC
            campaigns = response.result.toString().fromJsonSafely(app.billing2.ItemListTypeToken(), "")?.filter {
                (!EnvironmentConfig.isProduction && !EnvironmentConfig.isStaging && !EnvironmentConfig.isQa && !EnvironmentConfig.isQc) ||
                        !it.isHidden
            }?.toMutableList() ?: mutableListOf()
            // Outside the company flow an empty campaign list counts as a failure
            if (!isCompanyFlow && campaigns.isEmpty())
                error = true
            updatedCampaigns = true
            if (updatedFormats && cachedStandardSizes && fetchedDefaultSizes && done)
                store()
        } else
            callback?.invoke(false, false)
    }

    // Like every part, a failed formats request calls callback(false, false) directly. Several
    // failing parts therefore call it several times, and store never runs.
    FirestarterK<JSONArray>(context, formatsRequest.first, env = formatsRequest.second, allowFakeIds = loggedIn) { response ->
        if (response.result != null) {
            // A deleted format, one without a campaign or one with no more templates than drafts is dropped; a blank name becomes "Untitled"
            val formats = response.result!!
            // Walks backwards, so removing an entry does not shift the entries still to be
            // visited.
            for (i in (0 until formats.length()).reversed()) {
                val format = formats.optJSONObject(i)
                if (format == null || format.has("deleted_at") || format.optInt("total_templates") <= format.optInt("total_drafts") || !format.has("campaign"))
                    formats.remove(i)
                else if (format.optString("name").isBlank())
                    format.put("name", ThemeUtils.getString(R.string.untitled))
            }
            // Visible formats are grouped by campaign id, and each put stores a new list with the
            // format appended. A parse failure marks the fetch as failed but still completes the
            // part.
            formats.toString().fromJsonSafely(app.billing2.SecondaryListTypeToken(), "")?.filter { format ->
                (!EnvironmentConfig.isProduction && !EnvironmentConfig.isStaging && !EnvironmentConfig.isQa && !EnvironmentConfig.isQc) ||
                        !format.isHidden
            }?.forEach { format ->
                formatCategories.put(format.campaign!!, (formatCategories[format.campaign!!] ?: emptyList()) + format)
            } ?: run { error = true }
            updatedFormats = true
            if (updatedCampaigns && cachedStandardSizes && fetchedDefaultSizes && done)
                store()
        } else
            callback?.invoke(false, false)
    }

    // Standard sizes are fetched only when any of the three caches is empty.
    if (!cachedStandardSizes)
        fetchStandardSizes(context) { success ->
            if (success) {
                cachedStandardSizes = true
                updatedSizes = true
                if (updatedCampaigns && updatedFormats && fetchedDefaultSizes && done)
                    store()
            } else
                callback?.invoke(false, false)
        }

    // Expenses and the guest fetch below run only for a user who is not logged in, and expenses
    // also not in the company flow.
    if (!fetchedDefaultSizes)
        context.fetchExpenses { success, _ ->
            if (success) {
                fetchedDefaultSizes = true
                if (updatedCampaigns && updatedFormats && cachedStandardSizes && done)
                    store()
            } else
                callback?.invoke(false, false)
        }

    if (!done)
        fetchWithFallback(context, forceRefresh = true) { success, _ ->
            if (success) {
                done = true
                if (updatedCampaigns && updatedFormats && cachedStandardSizes && fetchedDefaultSizes)
                    store()
            } else
                callback?.invoke(false, false)
        }
}

/**
 * Stored under userPrefsKeyCustomFormats, the key that getCustomFormats reads.
 */
fun saveCustomFormats(formats: List<DesignFormat>) {
    Prefs.putValue(Prefs.getPreferences(userId), "userPrefsKeyCustomFormats", formats, object : TypeToken<List<DesignFormat>>() {})
}

/**
 * Company 1 is never requested: callback gets defaultCompany and a null response. Any other id is
 * fetched. A parsed company is also stored under a key with its id, and callback gets the company
 * (null on failure) with the raw response.
 */
fun fetchCompany(context: Context, companyId: Int, callback: ((company: Company?, response: ApiResponse<out JSONObject>?) -> Unit)?) {
    if (companyId != 1) {
        val url = "brand/companies/$companyId"

        FirestarterK<JSONObject>(context, url, env = EnvironmentConfig.getApiUrl()) { response ->
            val joCompany = response.result
            val company = joCompany?.let { Company(it) }

            if (company != null)
                Prefs.putValue(Prefs.getPreferences(null), "prefsKeyCompanyByIdFor_$companyId", company, null)

            callback?.invoke(company, response)
        }
    } else {
        callback?.invoke(defaultCompany, null)
    }
}

/**
 * Builds a locale from a language code such as en_us or pt, starting from the system locale so its
 * other fields carry over. Only the first two letters of the unquoted code become the language.
 * For the region, en_us gives US, en gives GB and zh_hant gives TW, whatever regionOpt says. AP
 * and O1 fall back to the system country; any other region is upper-cased, or the system country
 * is used when it is null. Example: (pt_br, null) on a US device gives pt_US. A code under two
 * letters or an ill-formed region throws and yields null.
 */
fun parseLocale(languageCode: String, regionOpt: String?): Locale? {
    return try {
        val l = systemLocale
        Locale.Builder().setLocale(l).run {
            setLanguage(languageCode.removeSurrounding("\"").substring(0, 2))

            setRegion(
                when {
                    languageCode == "en_us" -> "US"
                    languageCode == "en" -> "GB"
                    languageCode == "zh_hant" -> "TW"
                    regionOpt == "AP" || regionOpt == "O1" -> l.country
                    else -> (regionOpt ?: l.country)?.toUpperUs()
                }
            )

            build()
        }
    } catch (t: Throwable) {
        Logger2.warn(Exception("Invalid locale: $languageCode $regionOpt", t))
        null
    }
}

/**
 * A null order is saved as an empty list; getUserFormatOrder reads the same key.
 */
fun saveFormatOrder(id: String, formatOrder: List<String>?) {
    Prefs.putValue(Prefs.getPreferences(userId), "userPrefsKeyFormatOrder$id", formatOrder.orEmpty(), FormatOrderTypeToken())
}

/**
 * Runs callback once formats are available, showing a progress dialog while they load.
 */
fun ToolbarActivity.withFormats(callback: () -> Unit) {
    if (Cache.hasCachedFormats()) {
        callback()
    } else if (Cache.formats.isEmpty()) {
        showOrUpdateProgress(com.dorderio.certificates.R.string.processing)

        // When formats were empty, checkCompany fetches them. If that leaves formats loaded but
        // still not counted as cached, the recursive call takes the last branch and fetches again.
        // callback is skipped silently when the request fails or dismissDialog returns false.
        checkCompany(this) { success ->
            if (dismissDialog() && success) {
                if (!Cache.formats.isEmpty() && !Cache.hasCachedFormats())
                    withFormats(callback)
                else
                    callback()
            }
        }
    } else {
        showOrUpdateProgress(com.dorderio.certificates.R.string.processing)

        // Formats exist but are not cached, so they are fetched again for a fixed company id.
        fetchFormats("dorderio") { success ->
            if (dismissDialog() && success)
                callback()
        }
    }
}

/**
 * Large tablets are left alone. visible defaults to true only on tablets that are neither large
 * nor ChromeOS.
 */
fun ToolbarActivity.applyStatusBarVisibility(
    visible: Boolean = !isLargeTablet && ThemeUtils.isTablet(this) && !ThemeUtils.isChromeOs(this),
    lightStatusBarIcons: Boolean = true
) {
    if (!isLargeTablet) {
        // Visible in portrait clears the system UI flags. Otherwise the bars get the light mode,
        // with the second flag set when they are hidden or the device is a tablet.
        if (visible && !isLandscape())
            clearSystemUiVisibility()
        else
            setSystemUiLightMode(lightStatusBarIcons, !visible || isTablet)
    }
}

/**
 * Shares an invitation to app as text with a subject.
 */
fun FragmentActivity.shareInvitation(app: App) {
    val appPackage = app.packageName
    val pdfEditor = App.PDF_EDITOR
    // The general invitation is used unless app is the PDF editor, or this build is the PDF editor
    // and app is THIS. The same test picks the message below.
    val subject = if (appPackage != pdfEditor.packageName && (!isPdfEditor() || app != App.THIS))
        ThemeUtils.getString(com.dorderio.certificates.R.string.your_invitation_to_join_dorderio)
    else
        ThemeUtils.getString(com.dorderio.certificates.R.string.you_can_now_fully_edit_any_pdf_file_from_your_phone_or_tablet)

    // The PDF editor message is HTML joined with <br/> and turned into styled text, ending with
    // the target app's store link and the iOS link.
    val message = if (app.packageName != pdfEditor.packageName && (!isPdfEditor() || app != App.THIS))
        ThemeUtils.getString(com.dorderio.certificates.R.string.invite_email_message).fromHtml()!!
    else
        (ThemeUtils.getString(com.dorderio.certificates.R.string.hi_there) + "<br/><br/>" +
            ThemeUtils.getString(com.dorderio.certificates.R.string.i_found_this_ios_and_android_pdf_editor_app_that_allows_you_to_edit_every_single_element_of_a_pdf_file) +
            "<br/><br/>" +
            ThemeUtils.getString(com.dorderio.certificates.R.string.no_skills_expensive_software_or_professional_designer_required) +
            "<br/><br/>" +
            ThemeUtils.getString(com.dorderio.certificates.R.string.if_you_are_stuck_with_any_pdf_files_that_you_want_to_change_be_sure_to_check_it_out) +
            "<br/><br/>Android: " + app.storeUrl +
            "<br/>iOS: https://apps.example/app/pdf-editor/id1000000000<br/><br/>" +
            ThemeUtils.getString(com.dorderio.certificates.R.string.best_regards)).fromHtml()!!

    shareText(subject, message)
}

/**
 * Fragment form of the ToolbarActivity withFormats, with the same three cases. It uses the
 * fragment's progress dialog and its activity's fetchFormats.
 */
fun ScreenFragment.withFormats(callback: () -> Unit) {
    if (Cache.hasCachedFormats()) {
        callback()
    } else if (Cache.formats.isEmpty()) {
        showProgressDialog(com.dorderio.certificates.R.string.processing)

        checkCompany(requireContext()) { success ->
            if (dismissProgressDialog() && success) {
                if (!Cache.formats.isEmpty() && !Cache.hasCachedFormats())
                    withFormats(callback)
                else
                    callback()
            }
        }
    } else {
        showProgressDialog(com.dorderio.certificates.R.string.processing)

        activity.fetchFormats("dorderio") { success ->
            if (dismissProgressDialog() && success)
                callback()
        }
    }
}

/**
 * Turns a project JSON from the server into a Project, editing joProject in place, so the caller's
 * object keeps every change below. Returns null after any exception, which is logged with a
 * shortened copy of the JSON.
 */
fun makeProjectFromJson(joProject: JSONObject): Project? {
    var formatId: String? = null

    try {
        // Without a format object, only the steps after this block run.
        joProject.optJSONObject("format")?.let { joFormat ->
            joFormat.remove("campaign")
            // joFormat is stored under project_format as the same object, so the campaign removal
            // and the format_id added below show there as well.
            joProject.put("project_format", joFormat)

            // The format id may be null; the format key then keeps the object instead of becoming
            // the id.
            formatId = optStringOrDefault("id", null, joFormat)
            // encoded_id, width, height and unit are required here. A missing one throws, and the
            // whole call yields null.
            val encodedId = joProject.getString("encoded_id")

            joFormat.put("format_id", formatId)

            val originalWidth = joFormat.getDouble("width")
            val originalHeight = joFormat.getDouble("height")
            val originalUnit = joFormat.getString("unit")

            var pageAnimations: JSONObject? = null

            // The two apply-to-all flags accept camelCase or snake_case keys, with camelCase
            // winning; when both are missing the flag is false.
            joProject.optJSONObject("metadata")?.optJSONObject("animation")?.let { joAnimation ->
                joProject.put(
                    "apply_animation_all_pages",
                    joAnimation.optBoolean(
                        "applyAnimationAllPages",
                        joAnimation.optBoolean("apply_animation_all_pages")
                    )
                )
                joProject.put(
                    "apply_duration_all_pages",
                    joAnimation.optBoolean(
                        "applyDurationAllPages",
                        joAnimation.optBoolean("apply_duration_all_pages")
                    )
                )
                pageAnimations = joAnimation.optJSONObject("pages")
            }

            // Null entries are skipped, but the index i still counts them, so index-keyed
            // animations stay aligned with the array.
            joProject.optJSONArray("pages")?.let { pages ->
                (0 until pages.length()).asSequence().map { pages.optJSONObject(it) }.forEachIndexed { i, page ->
                    if (page == null) return@forEachIndexed

                    page.put("project_id", encodedId)

                    // Pages sized like the format, or with tiny pixel sizes, get the format's fields
                    if (
                        page.optDouble("width", originalWidth) == originalWidth &&
                        page.optDouble("height", originalHeight) == originalHeight &&
                        page.optString("unit", originalUnit) == originalUnit ||
                        (page.optDouble("width") < 2 && page.optDouble("height") < 2 && page.optString("unit") == "px")
                    ) {
                        // Because && binds tighter than ||, a key is copied when the page lacks it
                        // and it is neither id nor format_id. Width, height and unit are always
                        // overwritten. So a page with no size at all, or one of 1 x 1 px, takes
                        // the format's size, while an 800 x 600 px page in a 1080 x 1080 px format
                        // keeps its own.
                        for (key in joFormat.keys()) {
                            if (!page.has(key) && key != "id" && key != "format_id" || key == "width" || key == "height" || key == "unit")
                                page.put(key, joFormat.get(key))
                        }
                    }

                    // Page animations are keyed by design id, falling back to the page index
                    var pageAnimation = pageAnimations?.optJSONObject(page.optString("design_id"))

                    if (pageAnimation == null && pageAnimations != null)
                        pageAnimation = pageAnimations?.optJSONObject(i.toString())

                    if (pageAnimation != null) {
                        // Every animation key except id is copied, replacing what the page had.
                        for (k in pageAnimation.keys()) {
                            if (k == "id") continue
                            page.put(k, pageAnimation.opt(k))
                        }
                    }
                }
            }

            if (formatId != null)
                joProject.put("format", formatId)
        }

        if (!joProject.has("encoded_id") && joProject.has("id")) {
            joProject.put("encoded_id", joProject.getString("id"))
            joProject.remove("id")
        }

        if (!joProject.has("pages"))
            joProject.put("pages", JSONArray())

        // The profile picture and username are blanked before parsing.
        joProject.put("profile_picture", "")
        joProject.put("username", "")

        // A parse failure returns null straight away. A project with no pages throws, so it is
        // logged and null is returned below.
        return joProject.toString().fromJsonSafely<Project>(ProjectTypeToken(), "")?.also { project ->
            if (project.regionHost.isEmpty())
                project.regionHost = EnvironmentConfig.getRegionHost()

            if (project.pages.isEmpty())
                throw JSONException("Project ${project.encodedId} has no dynamo pages")

            // Every page gets the project id and a thumbnail URL built from its design id; format
            // id 2331 is reset through setFormatIdToDefault.
            project.pages.forEach { dynamoPage ->
                dynamoPage.projectId = project.encodedId
                dynamoPage.thumbnailUrl = project.pageThumbnailUrl(dynamoPage.designId)

                if (dynamoPage.formatId == "2331")
                    dynamoPage.setFormatIdToDefault()
            }

            project.title = project.title.capitalizeLocalized()

            // An original size is dropped when the scale differs from 1, as almostEquals decides.
            if (!Project.almostEquals(project.scale, 1.0f) && project.hasOriginalSize)
                project.originalSize = null
        }
    } catch (t: Throwable) {
        Logger2.error(Exception("Broken project: $joProject".truncateHtmlPreview(), t))
    }

    // Reached only after an exception.
    return null
}

/**
 * Adds transform's result for each object in jsonArray to destination. Entries that are not
 * objects and null results are skipped, and a null array does nothing. The contravariant
 * destination lets a list of a supertype take the results. All objects are collected before the
 * first transform runs.
 */
fun <R> addJsonObjectsTo(
    jsonArray: JSONArray?,
    destination: MutableCollection<in R>,
    transform: (JSONObject) -> R?
) {
    jsonArray?.let {
        val list = ArrayList<JSONObject>()
        for (i in 0 until it.length()) {
            it.optJSONObject(i)?.let { jsonObject ->
                list.add(jsonObject)
            }
        }
        for (jsonObject in list) {
            transform(jsonObject)?.let { b ->
                destination.add(b)
            }
        }
    }
}

/**
 * Loads a company's formats. In the company flow the full fetch starts at once, and nothing
 * happens without a context. Otherwise fetchApiVersions runs first, and its answer picks the next
 * step.
 */
fun fetchFormats(context: Context?, companyId: String, ifChanged: Boolean, callback: ((Boolean, Boolean) -> Unit)?) {
    val currentCompanyId = companyFlavor
    val devSuffix = Cache.KEY_SUFFIX

    if (isCompanyFlow) {
        fetchCampaignsFormatsSizesExpenses(context ?: return, companyId, currentCompanyId, devSuffix, callback, ifChanged)
    } else {
        // The fetch is skipped when ifChanged is set, the request succeeded and was authorized,
        // and formats for this company are already loaded (Cache.formats for the current flavor,
        // Cache.moreFormats for another). Then only the update time is stamped and callback gets
        // (true, false). Other successes run the full fetch. A failure shows the could-not-fetch
        // toast and calls back (false, false), but only when a callback exists.
        val showTemplatesUnchanged: (Boolean, Boolean) -> Unit = { success: Boolean, unauthorized: Boolean ->
            if (success && ifChanged && !unauthorized && (if (companyId == currentCompanyId) Cache.formats else Cache.moreFormats).isNotEmpty()) {
                prefs(null).putLong("prefsKeyLastFormatsUpdateFor_$companyId$devSuffix", System.currentTimeMillis())

                callback?.invoke(true, false)
            } else if (success)
                context?.let { fetchCampaignsFormatsSizesExpenses(it, companyId, currentCompanyId, devSuffix, callback, ifChanged) }
            else if (callback != null) {
                showToast(R.string.could_not_fetch_templates, context)

                callback(false, false)
            }
        }

        fetchApiVersions(context, companyId, showTemplatesUnchanged)
    }
}

fun <T : Activity> obtainLicense(activity: T, joPurchase: JSONObject, joParams: JSONObject = JSONObject(), thumbSize: Size?, licenseContentType: String?, brandKitContext: BrandKitContext? = null, expectingType: BrandKitAssetType? = null, onError: ((T, String, Exception, JSONObject) -> Unit)? = null, callback: (T, List<BrandKitAsset>) -> Unit) {
    // Applies in the company flow when the user may manage assets and no library has been chosen
    // yet: the user picks one. Dismissing the picker continues with the user's assets, and the
    // choice calls this function again with a non-null context.
    if (brandKitContext == null && isCompanyFlow && isEnabledInCache("assets_manage")) {
        // let the user pick where the licensed asset goes, then start over with that choice
        activity.selectBrandKitContext(true, BrandKitContext.EDITOR_USER_ASSETS) {
            obtainLicense(activity, joPurchase, joParams, thumbSize, licenseContentType, it, expectingType, onError, callback)
        }
    } else {
        // Otherwise continues on a background context; a missing library defaults to the user's
        // editor assets.
        activity.doAsync {
            obtainLicense(this, joPurchase, joParams, thumbSize, licenseContentType, brandKitContext ?: BrandKitContext.EDITOR_USER_ASSETS, expectingType, onError, callback)
        }
    }
}

fun showAddedToBrandKit(list: List<BrandKitElement>, context: Context, workspace: Boolean, onDismiss: (() -> Unit)?) {
    // a single element gets its own dialog, a whole set gets a general notice
    val singleAsset = list.singleOrNull()

    // An empty list also gets the general notice, since singleOrNull gives null for it.
    if (singleAsset != null) {
        context.showAssetAddedDialog(singleAsset, onDismiss)
    } else {
        val dialog = context.alertCompatMessage(ThemeUtils.formatString(R.string.find_this_whole_set_of_elements_in_the_editor_by_tapping_on_elements_and_then_s, ThemeUtils.getString(if (workspace) R.string.workspace_assets else R.string.my_assets)), ThemeUtils.getString(R.string.added_to_your_brand_elements)) {}.showAlertDialog()

        if (dialog != null && onDismiss != null)
            dialog.setOnDismissListener { onDismiss() }
    }
}

fun <T : Activity> obtainLicense(async: AnkoAsyncContext<T>, joPurchase: JSONObject, joParams: JSONObject, thumbSize: Size?, licenseContentType: String?, brandKitContext: BrandKitContext, expectingType: BrandKitAssetType?, onError: ((T, String, Exception, JSONObject) -> Unit)?, callback: (T, List<BrandKitAsset>) -> Unit) {
    val libUnlocked = isLibraryUnlocked

    // The purchase becomes the single entry of items, replacing any items already in joParams.
    joParams.put("items", JSONArray().put(joPurchase))

    // With an active company, the asset is assigned to the company or to the membership, as
    // brandKitContext says.
    activeCompany?.let { company ->
        joParams.put("assign_to", if (brandKitContext.isCompany) "company" else "membership")
        joParams.put("company_domain", company.domain)
    }

    // Pays by card with 403 ignored. The activity is taken from the weak reference when the answer
    // arrives; if it is gone, nothing is reported. A null result goes to onError with the purchase
    // JSON and the response text. A success calls callback with an empty asset list.
    processPayment(async.weakRef.get(), joParams, PaymentMethod.CARD, true) { response ->
        val activity = async.weakRef.get() ?: return@processPayment

        if (response.result == null)
            onError?.invoke(activity, joPurchase.toString(), Exception(response.toString()), joParams)
        else
            callback(activity, listOf())
    }
}

/**
 * Shows the could-not-process and try-again lines under an oops title; the button only closes the
 * dialog.
 */
fun showCantProcessRequestAlert(activity: FragmentActivity) {
    activity.alertCompatMessage(
        "${ThemeUtils.getString(R.string.we_could_not_process_your_request_at_this_time)}\n${ThemeUtils.getString(R.string.please_try_again_soon)}",
        ThemeUtils.getString(R.string.oops)
    ) {}
        .showAlertDialog()
}

/**
 * Non-cert builds and builds with a micro app get an empty flavor at once. Others ask the config,
 * and a null flavor also becomes empty.
 */
fun fetchIabFlavor(activity: Activity, callback: (String) -> Unit) {
    if (!isDorderioCert || hasMicroApp)
        callback("")
    else
        activity.fetchConfigForFlavor(listener = null, handler = { _, flavor ->
            callback(flavor ?: "")
        })
}

fun convertMediaToPdf(fragment: Fragment, media: Media) {
    val url = media.url
    val fileUrl = media.fileUrl

    // JPG is used when the URL or the file URL ends in .jpg or .jpeg, ignoring case. Every other
    // type, gif included, is sent as PNG.
    val format =
        when {
            (url != null && url.endsWith(".jpg", true)) ||
            (url != null && url.endsWith(".jpeg", true)) ||
            (fileUrl != null && fileUrl.endsWith(".jpg", true)) ||
            (fileUrl != null && fileUrl.endsWith(".jpeg", true)) ->
                ConvertToPdfService.Format.JPG

            else -> ConvertToPdfService.Format.PNG
        }

    // Uploadable media pass their file URI as the service's data; the rest pass no data and the
    // URL as item. The format travels as its ordinal, so reordering ConvertToPdfService.Format
    // changes what the service receives.
    if (media.isUploadable()) {
        fragment.activity?.startServiceCompat<ConvertToPdfService>(
            fileUrl?.mayBeUri,
            "index" to format.ordinal
        )
    } else {
        fragment.activity?.startServiceCompat<ConvertToPdfService>(
            null,
            "index" to format.ordinal,
            "item" to url
        )
    }
}

/**
 * The online-check toast takes precedence: resId is shown only when showOnlineCheckToast returns
 * false.
 */
fun showToast(resId: Int, context: Context?) {
    if (!context.showOnlineCheckToast())
        showToastRes(context, resId)
}

/**
 * Prices are loaded once into Cache.sizeCache, and a filled cache succeeds at once. Each product
 * key maps to its usd price; for example {"p1": {"usd": 4.99}} stores 4.99 under p1. callback
 * reports whether a result arrived.
 */
fun fetchOneOffPricing(context: Context, callback: (success: Boolean) -> Unit) {
    if (Cache.sizeCache.isNotEmpty())
        callback(true)
    else {
        FirestarterK<JSONObject>(
            context,
            endpoint = "payment/prices/products",
            env = EnvironmentConfig.getApiUrl(),
            completion = {
                val result = it.result

                if (result != null)
                    for (product in result.keys())
                        Cache.sizeCache[product] = result.getJSONObject(product).getDouble("usd")

                callback(it.result != null)
            }
        )
    }
}

fun notifyProUnlocked(context: Context) {
    Logger2.log("Upgrade unlocked, role granted")

    // Micro apps below pro plus register the ids of every Document in the generated template lists
    // as listeners.
    if (hasMicroApp && !isProPlus) {
        val designs = mutableListOf<Long>()
        Cache.generatedTemplatesCache.values.forEach {
            (it as? Iterable<*>)?.forEach { element ->
                (element as? Document)?.id?.let { id -> designs += id }
            }
        }

        Cache.listeners.addAll(designs)
    }

    // The toast shows the app name followed by Pro+ or Pro, and then cmdNotifyProUnlocked is
    // posted.
    toast(context, ThemeUtils.formatString(R.string.s_unlocked, "${Defaults.appName} ${ThemeUtils.getString(if (isProPlus) R.string.pro_plus else R.string.pro_untranslated)}"))

    Event("cmdNotifyProUnlocked").post(0L)
}

fun showToast(fragment: Fragment, resId: Int) {
    if (!fragment.activity.showOnlineCheckToast())
        fragment.showFragmentToastRes(resId)
}

fun fetchProjectWithId(context: Context, projectId: String, callback: (Project?) -> Unit) {
    // Positional format arguments: the company id or flavor first, then the project id.
    val endpoint = "brand/companies/%1\$s/designs/%2\$s".format(companyIdOrFlavor, projectId)

    FirestarterK<JSONObject>(
        context,
        endpoint = endpoint,
        env = EnvironmentConfig.getApiUrl(),
        completion = {
            val project = it.result?.let {
                // makeProjectFromJson edits the response object in place, so the JSON cached below
                // is the edited one. It is cached under the API URL plus the endpoint. callback
                // gets null on any failure.
                makeProjectFromJson(it)
            }

            if (project != null) {
                Logger2.logDebug("project fetched with id: ${project.id}")

                (EnvironmentConfig.getApiUrl() + endpoint).putCachedJson(it.result)
            }

            callback(project)
        }
    )
}

/**
 * Any error while opening the intent, such as no app for the type or a file the provider cannot
 * share, is logged and replaced by a toast with errorRes. chooser is passed as includeSelf.
 */
fun openFile(activity: FragmentActivity, file: File, errorRes: Int = R.string.unsupported_operation, chooser: Boolean = false) {
    val error = try {
        activity.startActivity(activity.createFileChooserIntent(file, chooser))
        null
    } catch (t: Throwable) {
        Logger2.logError(t, 6)
        t
    }

    if (error != null)
        showToastRes(activity, errorRes)
}

fun fetchScheduledPosts(context: Context, futurePostsOnly: Boolean, vararg conditions: String, callback: (Set<ScheduledPost>?) -> Unit) {
    // Conditions are joined with &, and only future posts adds posted=0. With the condition a=1
    // and future posts only, the endpoint is schedulepost/getposts?a=1&posted=0. With no
    // conditions there is no query.
    val allConditions = if (futurePostsOnly) conditions.toList() + "posted=0" else conditions.toList()

    FirestarterK<JSONArray>(context, "schedulepost/getposts${if (allConditions.isNotEmpty()) "?${allConditions.joinToString("&")}" else ""}", completion = {
        if (it.result != null) {
            // Posts are parsed with the user's social targets and sorted with the schedule order
            // when there are two or more.
            val accounts = getSocialTargets()
            val posts = ArrayList<ScheduledPost>().apply { addJsonObjectsTo(it.result, this, ScheduledPostParser(accounts)) }
            if (posts.size > 1)
                posts.sortWith(ScheduledPostOrder())

            val now = Date()
            // Future posts are those not yet posted with at least one time after now, copied into
            // a new list; otherwise the parsed list itself is used.
            val postsToShow = if (futurePostsOnly) {
                posts.filterTo(ArrayList()) { !it.isPosted && it.times.any { it.after(now) } }
            } else posts

            // Merge the details of equal posts into the ones that are shown
            for (existingPost: ScheduledPost in posts) {
                // Equality is ScheduledPost.equals. The first equal post in postsToShow takes over
                // the ids, targets, times and boards of each equal parsed post.
                postsToShow.firstOrNull { it == existingPost }?.let {
                    it.ids.putAll(existingPost.ids)
                    it.targets.addAll(existingPost.targets)
                    it.times.addAll(existingPost.times)
                    it.boards.addAll(existingPost.boards)
                }
            }

            // Posts left without any target are dropped, and toSet then keeps the first of each
            // group of equal posts.
            postsToShow.removeAll { it.targets.isEmpty() }

            callback(postsToShow.toSet())
        } else {
            callback(null)
        }
    })
}

/**
 * Starts the Play in-app review flow, and the listener handles the flow's result. Any exception is
 * logged, and the store page opens instead.
 */
fun FragmentActivity.requestReview() {
    try {
        val manager = ReviewManagerFactory.create(this)

        @Suppress("UNCHECKED_CAST")
        manager.requestReviewFlow().addOnCompleteListener(ReviewRequestListener(manager, this) as com.google.android.play.core.tasks.OnCompleteListener<com.google.android.play.core.review.ReviewInfo>)
    } catch (t: Throwable) {
        logError(Exception("requestReviewFlow failed with exception", t))
        openApp()
    }
}

fun fetchStandardSizes(context: Context, callback: ((Boolean) -> Unit)?) {
    // A stored creation config younger than a day is applied without a request.
    val timeSinceLastUpdate = System.currentTimeMillis() - prefs(null).getLong("prefsKeyLastCreationConfigUpdate")
    var upToDate = false

    if (timeSinceLastUpdate <= EnvironmentConfig.dayMillis) {
        try {
            // An empty stored value, or one that throws while parsing or applying, falls through
            // to the network; the error is logged.
            val json = prefs(null).getString("prefsKeyCreationConfig")

            if (json.isNotEmpty()) {
                applyCreationConfig(JSONObject(json))
                upToDate = true
            }
        } catch (t: Throwable) {
            logThrowable(t, 6)
        }
    }

    when {
        upToDate -> callback?.invoke(true)
        else -> FirestarterK<JSONObject>(context, "config/creation_config.json", env = "https://static.example/assets/") {
            logVerbose("editor singleton it.status: ${it.status}")
            logVerbose("it.result: ${it.result}")

            // A received config is applied first and then stored with the time, so the next call
            // within a day skips the request.
            it.result?.let { applyCreationConfig(it) }

            if (it.result != null) {
                prefs(null).putString("prefsKeyCreationConfig", it.result.toString())
                prefs(null).putLong("prefsKeyLastCreationConfigUpdate", System.currentTimeMillis())
            }

            callback?.invoke(it.result != null)
        }
    }
}

/**
 * Opens the image viewer for the add-image flow as a dialog that cannot be cancelled. A non-empty
 * preview URL makes it wait for the upload.
 */
fun ToolbarActivity.showImageViewerForFlow(media: Media, previewUrl: String? = null) =
    showDialogFragment(DialogScreen.IMAGE_VIEWER.create().apply { withArguments("item" to media.toJsonString(), "argAddFlow" to true, "argWaitForUpload" to !previewUrl.isNullOrEmpty(), "argPreviewUrl" to previewUrl) }, cancellable = false)

fun applyCreationConfig(json: JSONObject) {
    run {
        // standard_sizes is required. Each key becomes a group with a display name, the string
        // resource named formatstandardgroup plus the key, and its options. The new list replaces
        // companyFormatsCache as a CopyOnWriteArrayList, whose iterators see a snapshot.
        val joStandardFormatCategories = json.getJSONObject("standard_sizes")

        Cache.companyFormatsCache = CopyOnWriteArrayList(joStandardFormatCategories.keys().asSequence().mapTo(ArrayList()) { categoryKey ->
            MediaGroup(
                categoryKey,
                categoryKey.toDisplayName(),
                getResourceId("formatstandardgroup$categoryKey", "string"),
                ArrayList<FormatOption>().apply {
                    addJsonObjectsTo(joStandardFormatCategories.getJSONArray(categoryKey), this) { FormatOption(it) }
                }
            )
        })
    }

    run {
        // A positive count is stored in activitiesAboutToClose. A missing value or 0 is only
        // logged, and the old value stays.
        val maxNumberOfGridPhotos = json.optInt("max_number_of_grid_photos")

        when {
            maxNumberOfGridPhotos > 0 -> Dorderio.activitiesAboutToClose = maxNumberOfGridPhotos
            else -> logError(Exception("No max_number_of_grid_photos in json"))
        }
    }

    run {
        // limits is required. Each key is a unit whose four bounds become a Place. An empty limits
        // object has no names, so the cache is then left as it was rather than cleared.
        val limitsJson = json.getJSONObject("limits")

        limitsJson.names()?.let { keys ->
            // Filled in place: Cache.units and Cache.userFormats are the same list under other names.
            Cache.userFormatsCache.apply { clear() }.addAll(ArrayList<Place>().apply {
                (0 until keys.length()).forEach { i ->
                    val key = keys.getString(i)
                    limitsJson.getJSONObject(key).also { dimensions ->
                        add(
                            Place(
                                dimensions.getDouble("min_width"),
                                dimensions.getDouble("max_width"),
                                dimensions.getDouble("min_height"),
                                dimensions.getDouble("max_height"),
                                key
                            )
                        )
                    }
                }
            })
        }
    }

    // printSizes is cleared and the raw print_sizes array stored. print_sizes is required, and a
    // missing one throws after the clear. An exception in an earlier step leaves the later steps
    // undone.
    Cache.printSizes.clear()
    prefs(null).putString("prefsKeyPrintSizes", json.getJSONArray("print_sizes").toString())
}

/**
 * Background remover counterpart of showImageViewerForFlow; only the flow flag differs.
 */
fun ToolbarActivity.showImageViewerForBackRemover(media: Media, previewUrl: String? = null) =
    showDialogFragment(DialogScreen.IMAGE_VIEWER.create().apply { withArguments("item" to media.toJsonString(), "argBackRemoverFlow" to true, "argWaitForUpload" to !previewUrl.isNullOrEmpty(), "argPreviewUrl" to previewUrl) }, cancellable = false)

/**
 * Wide pictures, more than 4 times as wide as tall, use /877/. All others, and missing or
 * non-positive sizes, use /344/. 2000 by 400 (ratio 5) gives /877/, while 1200 by 400 (ratio 3)
 * gives /344/.
 */
fun Double?.getPreviewSizePath(height: Double?) =
    if (this != null && height != null && this > 0.0 && height > 0.0 && this / height > 4) "/877/" else "/344/"

/**
 * The default eligibility asks the offer with skuDetailsList. show is called only when eligible,
 * and the result is true only when show returns true.
 */
fun shouldShowLimitedOffer(
    context: Context,
    currentOffer: LimitedOffer? = LimitedOffer.currentOffer,
    reason: String = "Timed offer",
    requestBuy: Int = 1122,
    skuDetailsList: String? = null,
    eligibleForTimedInAppOffer: Boolean = currentOffer?.isEligible(skuDetailsList) == true
) =
    eligibleForTimedInAppOffer && currentOffer?.show(context, requestBuy, reason, skuDetailsList) == true

/**
 * Lists the user's companies, or only owned ones when consolidated is set. A first page may come
 * from the cache, and consolidated results are not cached. callback also gets the flag and the
 * endpoint used.
 */
fun Context.fetchThenProcessCompaniesThenDo(loadingFirstPage: Boolean = false, consolidated: Boolean = false, callback: (JSONArray?, Boolean, String) -> Unit) {
    "brand/companies${if (consolidated) "?owner=true" else ""}".let { endpoint ->
        FirestarterK<JSONArray>(this, endpoint, env = EnvironmentConfig.getApiUrl(), cached = loadingFirstPage, cacheResultIfAny = !consolidated, completion = {
            callback(it.result, consolidated, endpoint)
        })
    }
}

/**
 * Presents the rate app dialog every few edits once a PDF, design or video project has been edited before
 */
fun ToolbarActivity.showRatingDialogIfNeeded(savedInstanceState: Bundle?, project: Project?) {
    // Only on a fresh start, not after a configuration change.
    if (savedInstanceState == null && !isChangingConfigurations) {
        getPrefs().apply {
            // PDF projects and other projects count under different keys; with no project, nothing
            // is shown.
            val key = when {
                project?.isPdf == true -> "prefsKeyLastEditedPdfProject"
                project != null -> "prefsKeyLastEditedDesignProject"
                (project as Any?) is VideoProject && isEditorOnlyMode -> "prefsKeyLastEditedVideoProject"
                else -> null
            }

            // Only when a project of that kind was edited before. The any-edit counter starts from
            // the project counter when unset and grows on every qualifying call.
            if (key != null && getString(key).isNotEmpty()) {
                val editsToCountProject = getInt("prefsKeyEditsAfterFirst")
                val editsToCountAny = getInt("prefsKeyAnyEditsAfterFirst", editsToCountProject) + 1

                putInt("prefsKeyAnyEditsAfterFirst", editsToCountAny)

                // Shown when the counter minus 1 is a multiple of 4 below 36, which gives counts
                // 1, 5, 9 and so on up to 33, nine times in all. Design projects use their own
                // counter, and PDFs use the any-edit counter. A count of 37 gives 36, which is not
                // below 36, so the dialog never shows again.
                val shouldShowRating = when {
                    project != null && !project.isPdf -> {
                        val count = editsToCountProject + 1
                        putInt("prefsKeyEditsAfterFirst", count)
                        (count - 1) % 4 == 0 && count - 1 < 36
                    }
                    else -> {
                        (editsToCountAny - 1) % 4 == 0 && editsToCountAny - 1 < 36
                    }
                }

                // prefsKeyDoNotShowRating turns the dialog off for good.
                if (shouldShowRating == true && !getBoolean("prefsKeyDoNotShowRating"))
                    showDialog(DialogScreen.RATE_APP)
            }
        }
    }
}

/**
 * Finishes fetchCampaignsFormatsSizesExpenses. It does nothing until all five completion flags are
 * true, so an early caller returns silently.
 */
fun processFetchedFormats(
    context: Context,
    templatesByStyle: LongSparseArray<List<DesignFormat>>,
    companyFlavorUsedForRequest: String,
    keySuffixUsedForRequest: String,
    templatesSubdomainUsedForRequest: String,
    stylesSubdomainUsedForRequest: String,
    callback: ((Boolean, Boolean) -> Unit)?,
    sizesFetched: Boolean,
    groupsFetched: Boolean,
    formatsFetched: Boolean,
    stylesFetched: Boolean,
    palettesFetched: Boolean,
    errorTemplatesFetch: Boolean,
    groups: MutableList<FormatGroup>,
    isInDesignMode: Boolean,
    fromCache: Boolean
) {
    if (sizesFetched && groupsFetched && formatsFetched && stylesFetched && palettesFetched) {
        // On success, groups that came without formats take the formats fetched for their id.
        if (!errorTemplatesFetch) {
            // Fill the groups that have no formats yet with the templates fetched for them
            groups.filterTo(ArrayList()) { it.formats.isEmpty() }.forEach { group ->
                templatesByStyle[group.id]?.let { group.formats = it }
            }

            // The collage micro app gets an extra first group holding a copy of the first
            // instagram format found. The JSON round trip makes that copy, so renaming it leaves
            // the original format untouched. The tags from Defaults.getCollageTags become its
            // string id.
            if (microApp == MicroApp.COLL) {
                arrayListOf<DesignFormat>().apply {
                    groups.forEach { group ->
                        group.formats.firstOrNull { it.key == "instagram" }?.let { add(it) }
                    }
                }.firstOrNull()?.let { defaultTemplate ->
                    defaultTemplate.toJsonString().fromJsonSafely(SingleItemTypeToken(), "")
                }?.let { defaultFormat ->
                    groups.add(
                        0,
                        getString(R.string.app_collages).let { groupName ->
                            FormatGroup().apply {
                                val tags = Defaults.getCollageTags()!!.joinToString()
                                setName(groupName)
                                setStringId(tags)
                                defaultFormat.setName(groupName)
                                defaultFormat.setStringId(tags)
                                formats = listOf(defaultFormat)
                            }
                        }
                    )
                }
            }

            // addMissingFormats may put the custom formats group first.
            addMissingFormats(groups)

            // Empty groups are dropped. Outside design mode, groups that auto-create placeholders
            // move to the end, keeping their order: [A, B, C] where A and C auto-create becomes
            // [B, A, C].
            groups.filterTo(ArrayList()) { it.formats.isNotEmpty() }.let {
                if (isInDesignMode) {
                    it
                } else {
                    val placeholderGroups = it.filterTo(ArrayList()) { it.hasAutoCreatePlaceholders() }
                    it.removeAll(placeholderGroups)
                    it.addAll(placeholderGroups)
                    it
                }
            }.let {
                // Only apply the result if the company and key suffix are still the ones it was requested for
                if (companyFlavorUsedForRequest == getCompanyFlavor() && keySuffixUsedForRequest == Cache.keySuffix) {
                    // When the requested company id equals the flavor it was requested under, the
                    // groups go to Cache.formats; otherwise they go to Cache.moreFormats, for
                    // company users only. The update time is stamped either way. When the check
                    // above fails, neither the caches nor the callback are touched.
                    if (templatesSubdomainUsedForRequest == companyFlavorUsedForRequest)
                        Cache.setFormats(it)
                    else if (isCompanyUser)
                        Cache.setMoreFormats(it)

                    prefs(null).putLong("prefsKeyLastFormatsUpdateFor_$templatesSubdomainUsedForRequest$keySuffixUsedForRequest", System.currentTimeMillis())

                    // The second callback value reports new data. It is always true when fromCache
                    // is false; otherwise it is true when the stored cache text differs from the
                    // text passed in.
                    val freshData =
                        prefs(null).getString(
                            "prefsKeyFormatsCacheFor_$templatesSubdomainUsedForRequest${Cache.keySuffix}"
                        ) != stylesSubdomainUsedForRequest

                    callback?.invoke(true, !fromCache || freshData)
                }
            }
        } else if (
            callback != null &&
            companyFlavorUsedForRequest == getCompanyFlavor() &&
            keySuffixUsedForRequest == Cache.keySuffix
        ) {
            // On failure, the toast and the (false, false) callback come only while the request
            // still matches the current company.
            showToast(R.string.could_not_fetch_templates, context)
            callback.invoke(false, false)
        }
    }
}

/**
 * Fetches the signed-in user, or the membership in a company, and stores ids and account in the
 * user prefs. companyId defaults to 1 for company users. useCompany is true for any other id and
 * chooses the membership endpoint.
 */
fun Context?.fetchUserDetails(
    companyId: Int = if (isCompanyUser) 1 else getActiveCompanyId(),
    refresh: Boolean = false,
    ignoreCache: Boolean = false,
    useCompany: Boolean = companyId != 1,
    isUnlocked: () -> Boolean = react1to1,
    callback: ((JSONObject?) -> Unit)? = null,
    onFinish: ((response: String?, error: JSONObject?) -> Unit)? = null
) {
    // The prefs are taken now, so the answer lands in the prefs that were active when the request
    // started.
    val prefs = userPrefs
    val userHash = getUserHash()

    val url = if (useCompany)
        "brand/companies/%1\$s/memberships/%2\$s".format(companyId, "me")
    else
        "business/users/me"

    val isNewCompany = useCompany && companyId != 1
    val wasValidated = preferences(null).readBoolean("validated")
    val wasLocked = !isUnlocked()

    countryCode = getCountryCode()

    FirestarterK<String>(this, url, env = EnvironmentConfig.getApiUrl()) { successResponse ->
        // A failed request leaves the stored account as it is.
        val json = successResponse.result?.let { JSONObject(it) } ?: run {
            callback?.invoke(null)
            onFinish?.invoke(null, JSONObject().put("status", successResponse.status))
            return@FirestarterK
        }

        // optInt gives 0 when id is missing. An empty account string becomes null, and putString
        // with null removes the key.
        val userOrCompanyId = json.optInt("id")
        val account = json.optString("account").ifEmpty { null }

        // The account's own details are kept where the email sign-in keeps them (an SSO sign-in stores only the token)
        if (!useCompany)
            saveUserInfo(json)

        prefs.edit().apply {
            putInt("userId", userOrCompanyId)
            putInt("companyId", if (useCompany) companyId else 1)

            // A membership in a company stores its account separately; otherwise the company-user
            // flag and account are written. For the personal endpoint, companyId is stored as 1.
            if (isNewCompany) {
                putString("companyAccount", account)
            } else {
                putBoolean("isCompanyUser", useCompany)
                putString("account", account)
            }
        }.apply()

        callback?.invoke(json)
        onFinish?.invoke(successResponse.result, null)
    }
}

/**
 * FileOutputStream is opened before the try, so a missing directory throws FileNotFoundException
 * to the caller. Compression errors are only logged, and the possibly incomplete file is still
 * returned.
 */
@Throws(FileNotFoundException::class)
fun saveBitmapToFile(bitmap: Bitmap, fileName: String, outDir: File?): File {
    val outFile = File(outDir, fileName)
    val stream: OutputStream = FileOutputStream(outFile)
    try {
        stream.use { fos ->
            val format = when {
                // .jpg and .jpeg, in any case, give JPEG. Every other name gives PNG, for which
                // quality 80 is ignored.
                fileName.endsWith(".jpg", true) ||
                        fileName.endsWith(".jpeg", true) -> Bitmap.CompressFormat.JPEG
                else -> Bitmap.CompressFormat.PNG
            }

            logInfo("format: $format")

            bitmap.compress(format, 80, fos)

            fos.flush()
        }
    } catch (t: Throwable) {
        logError(t, 5)
    }
    return outFile
}

/**
 * Shows the rating dialog unless it was turned off or the stored seen day equals today's day of
 * the year. This function does not store the day itself.
 */
fun ToolbarActivity.showRatingDialogIfNeeded() {
    if (!userPrefs.readBoolean("prefsKeyDoNotShowRating") &&
        userPrefs.getInt("prefsKeySeenRatingDate") != Calendar.getInstance().get(Calendar.DAY_OF_YEAR)
    )
        showDialog(DialogScreen.RATE_APP)
}

/**
 * Drops entries that are not objects and keeps those matching predicate, in order.
 */
fun JSONArray.filterJsonObjects(predicate: (JSONObject) -> Boolean): ArrayList<JSONObject> {
    return (0 until length()).map(::optJSONObject).filterNotNull().filterTo(ArrayList(), predicate)
}

/**
 * Preloads fonts with the application context. Personal fonts are fetched when not cached, for
 * logged-in users who are fully unlocked or on the PDF build. Company fonts are fetched the same
 * way for members. The supported font list is refreshed with a day's validity.
 */
fun preloadFonts(activity: FragmentActivity) {
    if (getBrandKitFonts(BrandKitContext.USER_ASSETS) == null && isLoggedIn && (isFullyUnlocked || isPdfCert)) {
        BrandKitContext.USER_ASSETS.fetchAssetsWithoutPagination(BrandKitAssetType.FONT, activity.applicationContext, true) {}
    }
    if (isCompanyMember()) {
        if (getBrandKitFonts(BrandKitContext.COMPANY_ASSETS) == null && isLoggedIn) {
            BrandKitContext.COMPANY_ASSETS.fetchAssetsWithoutPagination(BrandKitAssetType.FONT, activity.applicationContext, true) {}
        }
    }
    Fonts.fetchSupported(activity.applicationContext, true, EnvironmentConfig.dayMillis)
}

fun Context.showYouTubeLinkDialog(link: String? = null, flow: MediaPickingFlow? = null, callback: ((JSONObject) -> Unit)? = null) {
    showEditTextDialogWithDefaults(
        R.string.link_to_youtube_video,
        R.string.enter_your_link_here,
        link,
        16
    ) { input ->
        // A link without a YouTube video id keeps the dialog open with the error; a valid one
        // hands the remote video (its link and id) to the picker.
        val videoId = input.youtubeVideoId
        if (videoId == null)
            R.string.could_not_load_url
        else {
            // JSONObject.put with a null value removes the key, so flow is absent when no flow was
            // given.
            callback?.invoke(JSONObject().put("url", input).put("youtube_id", videoId).put("flow", flow?.toString()))
            null
        }
    }
}

/**
 * Finds the first entry matching [predicate]. If there is none, [item] is appended; if it differs from [item], it is
 * removed and [item] is appended instead.
 */
inline fun <reified T> ArrayList<T>.addOrReplace(item: T, predicate: (T) -> Boolean) {
    // An equal item is left where it is. A different one is removed and the new item appended, so
    // [a, b, c] with b replaced by b2 becomes [a, c, b2].
    val existingItem = find(predicate)
    if (existingItem != null) {
        if (existingItem != item) {
            remove(existingItem)
            add(item)
        }
    } else {
        add(item)
    }
}

/**
 * Joins a first name (the receiver) and lastName. If either is empty, the other is returned
 * untrimmed. When containsCjk(lastName) holds the last name goes first; otherwise the first name
 * leads. The result is trimmed, so "A".joinNames("B") gives "A B".
 */
fun String.joinNames(lastName: String) = when {
    isEmpty() -> lastName
    lastName.isEmpty() -> this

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
        // The user's own id in the company decides which workspaces the user created.
        val userIdInCompany = getUserIdInCompany()

        val allCompanies = array?.filterJsonObjects { company -> company.has("created_by") }

        // This is the workspace created by this user; when there is none, 0 is stored.
        val newSharedWorkspaceId: Long? = allCompanies
            ?.find { company -> company.optJSONObject("created_by")?.optLong("id") == userIdInCompany }
            ?.optLong("id") ?: 0L

        if (newSharedWorkspaceId != null)
            userPrefs.writeLong("prefsKeySharedWorkspaceId", newSharedWorkspaceId)
        else
            userPrefs.remove("prefsKeySharedWorkspaceId")

        if (allCompanies != null) {
            // All other workspaces with a non-zero id are stored as the ones the user is a member
            // of.
            val memberOfWorkspaceIds = allCompanies.filter { company ->
                company.optJSONObject("created_by")?.optLong("id") != userIdInCompany
            }.mapNotNull { company ->
                company.optLong("id").takeIf { it != 0L }
            }
            userPrefs.putJson("prefsKeyMemberOfWorkspaces", memberOfWorkspaceIds, object : TypeToken<List<Long>>() {})
        } else {
            userPrefs.remove("prefsKeyMemberOfWorkspaces")
        }
    } else if (array != null && array.length() > 0) {
        (array.length() - 1 downTo 0).forEach {
            // Without a user, company 1 is removed from the caller's array, walking backwards so
            // the indices stay valid. The rest is stored as raw JSON, or the key is removed when
            // nothing is left.
            val obj = array.optJSONObject(it)
            if (obj.optInt("id") == 1)
                array.remove(it)
        }

        if (array.length() > 0) {
            preferences(null).writeString("prefsKeyCompaniesJsonString", array.toString())
        } else {
            logInfo("Not part of any company")
            preferences(null).remove("prefsKeyCompaniesJsonString")
        }
    } else {
        logInfo("Not part of any company")
        preferences(null).remove("prefsKeyCompaniesJsonString")
    }

    // Returns Cache.COMPANIES as it stands, or null when it is empty; this function does not
    // refill it.
    val companies = Cache.COMPANIES
    return if (companies.isNullOrEmpty()) null else companies
}

fun downloadFile(context: Context, url: String, filename: String? = null, skipMonitor: Boolean = false): Long? = try {
    // The URL is rewritten to HTTPS where possible. A URI without a path throws and, like any
    // other error, is logged and gives null.
    val uri = parseUri(url.rewriteHttpUrl())
    val path = uri.path!!
    // The file is named filename, else the last path segment, and saved in the public Downloads
    // folder.
    val name = filename ?: path.substringAfterLast('/')

    // The notification stays after completion, and the media scanner may index the file.
    val request = DownloadManager.Request(uri).apply {
        setDescription(formatString(R.string.s_download, appName()))
        setTitle(name)
        allowScanningByMediaScanner()
        setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, name)
    }

    val id = context.downloadManager.enqueue(request)
    logDebug("Downloading file $id to $name")
    // The monitor service gets the download id. A failure to start it is logged, but the id is
    // still returned.
    if (!skipMonitor) {
        try {
            context.startService(FragmentArgs.intentFor(context, DownloadMonitorService::class.java, "extra_download_id" to id))
        } catch (t: Throwable) {
            logError(t, 6)
        }
    }
    id
} catch (t: Throwable) {
    logError(t, 6)
    null
}

/**
 * Moves color to the front without duplicating it: [red, blue] plus blue gives [blue, red]. The
 * list is not capped here.
 */
fun addRecentColor(@ColorInt color: Int) {
    getRecentColors().apply {
        remove(color)
        add(0, color)
    }.let { userPrefs.putJson("userPrefsKeyRecentColors", it, object : TypeToken<List<Int>>() {}) }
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
/** The width that keeps the proportions of a [width] x [height] picture at the height [size]. */
private fun proportionalSize(size: Int?, width: Float?, height: Float?): Float? =
    if (size != null && width != null && height != null && height > 0f) size * width / height else null

/**
 * Sizes the root svg tag for display at size pixels of height and returns the edited SVG. With
 * width and height attributes, height becomes size (or 100%), width becomes size * width / height,
 * and a viewBox of the original numbers is added when none exists. Example: width="200"
 * height="100" with size 50 gives height 50, width 100.0 and viewBox 0 0 200 100, and the triple
 * holds the SVG, 200 x 100 and 100. The attribute matchers run on the whole text, so the first
 * width and height in it are the ones replaced.
 */
@Throws(IOException::class)
fun String.applySvgSize(size: Int?): Triple<String, Size?, Float?> {
    val percentageStringViaNull = size?.toString() ?: "100%"

    val svgTagMatcher = svgTagPattern.matcher(this)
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
            svgHeight = heightString.parseDimension()
            val withHeight = heightMatcher.replaceFirst(" height=$heightQuote$percentageStringViaNull$heightQuote")

            val widthMatcher = svgWidthPattern.matcher(withHeight)
            if (!widthMatcher.find()) throw IllegalStateException()
            val quote = widthMatcher.group(2)!!
            val widthString = withHeight.substring(widthMatcher.start(1), widthMatcher.end(1))
            svgWidth = widthString.parseDimension()
            proportionalValue = proportionalSize(size, svgWidth, svgHeight)

            var withWidth = widthMatcher.replaceFirst(" width=$quote${proportionalValue ?: percentageStringViaNull}$quote")
            if (!withWidth.contains(" viewBox="))
                withWidth = withWidth.replaceFirst("<svg", "<svg viewBox=${quote}0 0 $widthString $heightString$quote")
            withWidth
        } else {
            // Only the viewBox is specified
            val viewBoxMatcher = compiledPattern.matcher(this)
            if (!viewBoxMatcher.find()) throw IllegalStateException()
            val quote = viewBoxMatcher.group(2)!!
            val viewBox = substring(viewBoxMatcher.start(1), viewBoxMatcher.end(1))
            val viewBoxValues = viewBox.split(' ').mapNotNull { it.parseDimension() }

            if (viewBoxValues.size < 4)
                throw IOException("Invalid SVG: viewBox has less than 4 values")

            svgWidth = viewBoxValues[2]
            svgHeight = viewBoxValues[3]
            proportionalValue = proportionalSize(size, svgWidth, svgHeight)

            replaceFirst(
                "<svg",
                "<svg width=$quote${proportionalValue ?: percentageStringViaNull}$quote height=$quote$percentageStringViaNull$quote"
            )
        }

    val newSize = when {
        svgWidth != null && svgHeight != null -> Size(svgWidth, svgHeight)
        size != null -> Size(size.toFloat(), size.toFloat())
        else -> null
    }

    return Triple(modded, newSize, proportionalValue)
}

fun Context.processLoginInfo(joResponse: JSONObject, loginCredentials: String?, fromGuest: Boolean, clearCompanies: Boolean, languageCode: String?, countryId: String?) {
    loginCredentials?.let { saveCredentials(it) }

    val validated = joResponse.optBoolean("validated")
    val uid = joResponse.getString("user_id")

    if (clearCompanies) {
        Cache.companies = null
        preferencesFor(null).remove("prefsKeyCompaniesJsonString")
        Cache.clearCaches(!isCompanyFlow())
    }
    countryCode = userCountryCode()

    val prefsUnknownUser = UserPreferences.getPreferences(this, "")

    // For the Editor Only Mode, move all video project prefs from the guest file to the user prefs file
    if (isEditorOnlyMode) {
        val userPrefs = UserPreferences.getPreferences(this, uid)
        val userEditor = userPrefs.editor()
        val unknownUserEditor = prefsUnknownUser.editor()
        val videoProjectPrefs = userPrefs.getJson<MutableList<String>>("prefsKeyVideoProjects")
        val unknownUserVideoProjectPrefs = prefsUnknownUser.getJson<List<String>>("prefsKeyVideoProjects")
        videoProjectPrefs.addAll(0, unknownUserVideoProjectPrefs)
        unknownUserVideoProjectPrefs.forEach { designId ->
            userEditor.putString("prefsKeyVideoProjectForId_" + designId, prefsUnknownUser.getString("prefsKeyVideoProjectForId_" + designId))
            userEditor.putString("prefsKeyStickerElementsForId_" + designId, prefsUnknownUser.getString("prefsKeyStickerElementsForId_" + designId))
            unknownUserEditor.remove("prefsKeyVideoProjectForId_" + designId)
            unknownUserEditor.remove("prefsKeyStickerElementsForId_" + designId)
        }
        userEditor.putJson("prefsKeyVideoProjects", videoProjectPrefs).commit()
        unknownUserEditor.remove("prefsKeyVideoProjects").apply()
    }

    // Move pending PDFs and their data from the guest prefs to the user prefs
    val prevPdfNew: Boolean? = if (!canUsePdfEditing && !isDorderioOrCertUser) {
        null
    } else {
        val userPrefs = UserPreferences.getPreferences(this, uid)
        val userEditor = userPrefs.editor()
        val unknownUserEditor = prefsUnknownUser.editor()
        val pendingPdfsUnknownUser: Collection<String> = prefsUnknownUser.getJson<List<String>>("prefsKeyPdfUrls")

        val prevPdfNew = if (prefsUnknownUser.contains("prefsKeyNew")) {
            prefsUnknownUser.getBoolean("prefsKeyNew").also { prevPdfNew ->
                userEditor.putBoolean("prefsKeyNew", prevPdfNew)
                unknownUserEditor.remove("prefsKeyNew")
            }
        } else {
            null
        }

        if (pendingPdfsUnknownUser.isNotEmpty()) {
            prefsUnknownUser.all.forEach { (key, value) ->
                if ((key.startsWith("prefsKeyPdf") && key != "prefsKeyPdfUrls")
                    || key.startsWith("prefsKeyPdfFilePathForUrl_")
                    || key.startsWith("prefsKeyOriginalPathForPath_")
                    || key.startsWith("prefsKeyNameForUrl_")
                    || key.startsWith("prefsKeyPdfModified_")
                ) {
                    unknownUserEditor.remove(key)

                    if (!userPrefs.contains(key))
                        copyPreferenceValue(value, prefsUnknownUser, key, userEditor)
                }
            }

            unknownUserEditor.remove("prefsKeyPdfUrls").apply()

            userEditor.putJson<List<String>>(
                "prefsKeyPdfUrls",
                userPrefs.getJson<List<String>>("prefsKeyPdfUrls") + pendingPdfsUnknownUser
            ).commit()
        }

        prevPdfNew
    }

    if (fromGuest) {
        val all = prefsUnknownUser.all
        val userPrefs = UserPreferences.getPreferences(this, uid)
        val userEditor = userPrefs.editor()

        if (!userPrefs.contains("prefsKeyNew"))
            userEditor.putBoolean("prefsKeyNew", prevPdfNew ?: true)

        if (all.isNotEmpty()) {
            all.forEach { (key, value) ->
                try {
                    if (
                        key == "userPrefsKeyCustomFormats" ||
                        key.startsWith("userPrefsKeyFormatOrder") ||
                        key.startsWith("userPrefsKeyFormatEnabled") ||
                        key == "prefsKeyAcceptedPdfTerms" ||
                        key == "prefsKeyHasAllFuturePdfFontsRights" ||
                        key == "prefsKeyDetails"
                    ) {
                        copyPreferenceValue(value, prefsUnknownUser, key, userEditor)
                    }
                } catch (t: Throwable) {
                    L.log(t, 6)
                }
            }

            prefsUnknownUser.editor().clear().apply()
        }

        userEditor.commit()
    } else {
        if (prefsUnknownUser.getBoolean("prefsKeyAcceptedPdfTerms"))
            UserPreferences.getPreferences(this, uid).putBoolean("prefsKeyAcceptedPdfTerms", true)
        if (prefsUnknownUser.getBoolean("prefsKeyHasAllFuturePdfFontsRights"))
            UserPreferences.getPreferences(this, uid).putBoolean("prefsKeyHasAllFuturePdfFontsRights", true)
        if (prefsUnknownUser.contains("prefsKeyWattpadParams"))
            UserPreferences.getPreferences(this, uid).putString("prefsKeyWattpadParams", prefsUnknownUser.getString("prefsKeyWattpadParams"))
    }

    val credentials = joResponse.optJSONObject("credentials")

    editDefault()
        .putString("user_id", uid)
        .putLong("userProfileKeyUserIdInCompany", joResponse.optLong("id"))
        .putString("user_token", credentials?.getString("token") ?: joResponse.getString("user_token"))
        .putString("user_hash", credentials?.getString("hash") ?: joResponse.getString("user_hash"))
        .putString("user_email", joResponse.getString("email"))
        .putString("username", joResponse.getString("nickname"))
        .putString("profile_picture", joResponse.getString("profile_picture"))
        .putString("email_token", joResponse.optString("email_token"))
        .putString("language_code", languageCode ?: optStringOrDefault("locale", null, joResponse))
        .putString("country_id", countryId)
        .putBoolean("validated", validated)
        .commit()

    UserPreferences.addTargets(uid)
    UserPreferences.preloadAll(this)

    updateUserRoles(joResponse)

    if (validated) {
        useCredit(Incentive.VALIDATE)
    }

    // Qualified: inside a Context, userId would be the framework's own (Int) user id.
    CrashReporter.setUser(com.dorderio.app.utilities.userId)
    AnalyticsLogger.setUserId(com.dorderio.app.utilities.userId)

    val prefs = getPrefs()
    portLegacyUserData(prefs, fromGuest)

    if (!prefs.contains("prefsKeyLastSkippedLimitedOffer"))
        prefs.putLong("prefsKeyLastSkippedLimitedOffer", System.currentTimeMillis())

    joResponse.optJSONArray("details")?.let { userDetails ->
        if (fromGuest && getPrefs().contains("prefsKeyDetails")) {
            JSONArray(getPrefs().getString("prefsKeyDetails")).forEachJsonObject { detail ->
                userDetails.put(detail)
            }

            prefs.putBoolean("prefsKeyTransferDetails", true)
        }

        Cache.saveUserDetails(userDetails)
    }

    if (fromGuest && isPdfCert)
        prefs.putBoolean("prefsKeyAcceptedPdfTerms", true)

    if (fromGuest && isDorderioCert && !hasMicroApp && languageCode != null && countryId != null) {
        prefs.editor()
            .putString("prefsKeyPendingLanguageCode", languageCode)
            .putString("prefsKeyPendingCountryCode", countryId)
            .commit()
    }

    if (clearCompanies) {
        val language = languageCode ?: userLanguageCode()
        val country = countryId ?: userCountryCode()
        if (language != null) {
            parseLocale(language, country)?.let {
                applyLocale(it)
            }
        }
        refreshAutoUnitFilter()
        setCookies()
    } else {
        updateLocale(languageCode ?: userLanguageCode(), countryId ?: userCountryCode())
    }

    runDelayed(5000L) { Event("cmdAppReady").post(0L) }
}

fun addMissingFormats(result: MutableList<FormatGroup>) {
    val groupFormats = ArrayList<LayoutFormat>()

    result.forEach {
        groupFormats += it.formats
    }

    val customFormats = getCustomFormats(false)

    var modified = false

    customFormats.forEach { customFormat ->
        if (groupFormats.none { it.id == customFormat.id }) {
            val formatsWithSameSize = getFormatsMatchingSize(Size(customFormat.width, customFormat.height), groupFormats, customFormat.unit ?: "px")

            with(formatsWithSameSize.firstOrNull()) {
                if (this != null && id != 0L) {
                    customFormat.id = id
                    customFormat.campaign = campaign
                    modified = true
                }
            }
        }
    }

    if (modified) {
        saveCustomFormats(customFormats)
    }

    if (result.isNotEmpty() && customFormats.isNotEmpty()) result.add(0, createCustomFormatGroup(customFormats))
}

fun copyPreferenceValue(value: Any?, prefs: SharedPreferences, key: String, editor: SharedPreferences.Editor) {
    when (value) {
        is Boolean -> editor.putBoolean(key, value)
        is Int -> editor.putInt(key, value)
        is Long -> editor.putLong(key, value)
        is Float -> editor.putFloat(key, value)
        is String -> editor.putString(key, value)
        is Set<*> -> editor.putStringSet(key, prefs.getStringSet(key, HashSet<String>()))
    }
}

fun Activity.askForFontRights(title: String?, checkBoxText: String, offerOverrideForAllFutureFonts: Boolean, onOk: () -> Unit) {
    if (!isCautious) {
        onOk()
    }
    else {
        var accepted = false
        var confirmedAllRights = false
        val dialog: AlertDialog? = showCheckBoxDialog(checkBoxText, title, null, false, { dialogView ->

            if (offerOverrideForAllFutureFonts) {
                val checkBox = (dialogView as? ViewGroup)?.inflateView(R.layout.pdf_fonts_rights, true)
                    ?.findViewById<View>(R.id.cbConfirmedAllRights) as? CompoundButton
                importPdf.checkBox.confirmAllFontRights.set(checkBox)
                checkBox?.setOnCheckedChangeListener { _, isChecked -> confirmedAllRights = isChecked }
            }

            positiveButton(android.R.string.ok) {
            }

            negativeButton(android.R.string.cancel) {
                getPrefs().putBoolean("prefsKeyHasAllFuturePdfFontsRights", false)
            }
        }) {
            accepted = it
        }

        if (dialog != null) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE)?.setOnClickListener {
                if (accepted) {
                    if (confirmedAllRights)
                        getPrefs().putBoolean("prefsKeyHasAllFuturePdfFontsRights", true)
                    dialog.dismiss()
                    onOk()
                }
            }
        }
    }
}

fun JSONArray?.forEachJsonObject(action: (json: JSONObject) -> Unit) {
    if (this != null) {
        val objects = ArrayList<JSONObject>().apply {
            for (i in 0 until length()) {
                optJSONObject(i)?.let {
                    add(it)
                }
            }
        }

        objects.forEach { action(it) }
    }
}

fun base64StringFromImageFile(file: File): String? {
    return try {
        val byteArray = ByteArrayOutputStream().apply {
            try {
                file.forEachBlock { bytes, length -> write(bytes, 0, length) }
            } catch (t: Throwable) {
                if (t is IOException)
                    L.log(t, 4)
                else
                    throw t
            }
        }.toByteArray()
        val ext = file.path.substring(file.path.length - 4)
        L.v("ext: " + ext)
        val prefix = if (ext.equals(".png", true) || ext.equals(".gif", true)) "data:image/png;base64," else "data:image/jpeg;base64,"
        val output = prefix + Base64.encodeToString(byteArray, Base64.NO_WRAP)
        return output
    } catch (t: Throwable) {
        if (t is FileNotFoundException)
            L.log(t, 4)
        else
            L.log(t, 6)

        null
    }
}

fun formatUsdPrice(value: Double): String =
        Constants.USD_PRICE_FORMAT.format(value)

fun processPayment(
    context: Context?,
    joParams: JSONObject,
    paymentMethod: PaymentMethod,
    ignore403: Boolean,
    callback: (ApiResponse<out Any>) -> Unit
) {
    val endpoint: String = when (paymentMethod) {
        PaymentMethod.CARD, PaymentMethod.GOOGLE_PAY -> "payment/gateway/stripe/process"
        PaymentMethod.GOOGLE -> "payment/gateway/google-wallet/process"
    }

    FirestarterK(
        context, endpoint,
        joParams.toJsonModel(),
        EnvironmentConfig.getApiUrl(),
        ignore403 = ignore403,
        longTimeout = true,
        completion = callback
    )
}

fun Context.openAppInStore(appName: String) {
    with(appName.removeSuffix(".debug")) {
        AnalyticsLogger.logEvent(
            "Open app in store",
            mapOf(
                "app" to this
            )
        )

        Intent(Intent.ACTION_VIEW, parseUri("market://details?id=$this")).apply {
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            this@openAppInStore.startActivity(this)
        }
    }
}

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
                this,
                offer,
                reason,
                skuDetailsList = "credits"
        ))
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
    with(substringAfterLast('.', this).trim().replace(Regex("[^\\d\\p{L}]"), "-")) {
        val variant = substringBefore('-', "")

        return if (variant.isNotEmpty()) {
            val nameStyle = substringAfterLast('-').replace("-", "")
            val weight = variant.toLowerUs().parseFontWeight(true)
            Pair(nameStyle, weight)
        } else {
            logWarning("UNPARSED STYLE: ${this@parseFontStyle}")
            val nameStyle = replace("-", "")
            Pair(nameStyle, "400")
        }
    }
}

fun String.toFontStyleName(): String =
    with(this.toLowerUs().replace(Regex("[^\\d\\p{L}]"), "")) {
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
        return Bitmap.createBitmap(size.width.toInt(), size.height.toInt(), Bitmap.Config.ARGB_8888).let { bmp ->
            tint?.let { color -> Canvas(bmp).drawColor(color) }
            BitmapDrawable(context?.resources ?: resources!!, bmp)
        }
    } catch (e: Throwable) {
        logError(e)
        return null
    }
}

fun updateUserRoles(joResponse: JSONObject) {
    val remoteRoles = joResponse.optJSONArray("roles") ?: return
    val roles = (0 until remoteRoles.length()).mapTo(mutableSetOf()) {
        remoteRoles.getString(it)
    }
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
    val ratioW = if (width > 0) viewWidth / width else 1f
    val ratioH = if (height > 0) viewHeight / height else 1f
    val ratio = if (ratioW > ratioH) ratioH else ratioW
    val finalScale = if (scale == 0f) 1f else scale
    scaledSizeHolder.width = width * ratio * finalScale
    scaledSizeHolder.height = height * ratio * finalScale
}

fun String?.getCurrencyNumberFormat(): NumberFormat {
    val numberFormat = NumberFormat.getCurrencyInstance(locale)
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
                    Media.typeOnlineUrl -> video.url?.toUri()
                    else -> {
                        val file = if (File(video.fileUrl!!).exists()) File(video.fileUrl!!) else File(video.fileUrl!!.toUri().path!!)
                        FileProvider.getUriForFile(this, "$packageName.fileprovider", file)
                    }
                })

        if (this is Activity) {
            startActivityForResult(intent, 8001)
        } else {
            intent.apply { addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) }
            startActivity(intent)
        }

        Dorderio.logger
    } catch (e: Throwable) {
        logError(e)
        err = e
    }

    if (err != null)
        showToastRes(R.string.unsupported_operation)
}

fun Context.openSubscriptionsInStore() {
    AnalyticsLogger.logEventSimple("Open subscriptions in store", true, true)
    startActivity(Intent(Intent.ACTION_VIEW, "https://play.google.com/store/account/subscriptions".toUri()))
}

fun Context.openSubscriptionInStore(product: String) {
    val appId = packageName.removeSuffix(".debug")
    AnalyticsLogger.logEvent("Open subscription in store", mapOf("product" to product))
    startActivity(Intent(Intent.ACTION_VIEW, "https://play.google.com/store/account/subscriptions?sku=$product&package=$appId".toUri()))
}

fun fit(originalSize: Size, containerSize: Size, scale: Float = 1f, scaledSizeHolder: Size = Size(0f, 0f)): Size {
    computeScaledSize(originalSize.width, originalSize.height, containerSize.width, containerSize.height, scale, scaledSizeHolder)
    return scaledSizeHolder
}

fun getCustomFormats(refresh: Boolean): List<DesignFormat> {
    var formats: List<DesignFormat> = userPrefs.getJson("userPrefsKeyCustomFormats", object : TypeToken<List<DesignFormat>>() {})

    if (refresh) {
        formats = formats.sortByStoredOrder("CUSTOM_FORMATS").toMutableList()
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
    // The limits are the standard sizes per unit (the format caches); a design made from the
    // home screen is created the same way.
    if (Cache.userFormatsCache.isNotEmpty() && isAdded) {
        createDesignFromImage(item)
    } else if (isAdded) {
        showProgress(View.VISIBLE)

        fetchStandardSizes(requireContext()) { success ->
            hideProgress()
            if (success) createDesignFromImage(item)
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
    val isHorizontal = ((layoutManager as? LinearLayoutManager)?.orientation ?: (layoutManager as? StaggeredGridLayoutManager)?.orientation) == RecyclerView.HORIZONTAL

    return fit(
        originalSize,
        Size(
            ((if (isHorizontal) (rv.width - rv.paddingLeft - rv.paddingRight) else (rv.width - rv.paddingLeft - rv.paddingRight).div(spanCount)) - horizontalPadding).toFloat(),
            ((if (isHorizontal) (rv.height - rv.paddingTop - rv.paddingBottom).div(spanCount) else (rv.height - rv.paddingTop - rv.paddingBottom)) - verticalPadding).toFloat()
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
                if (includeUserId) append("${com.dorderio.app.utilities.userId}/")
                append(path)
            }.replace(' ', '_')
            startActivity(Intent(Intent.ACTION_VIEW, url.toUri()))
        } else
            openAppInStore(packageName)
    }
}

// Scales the value by numerator / denominator, or gives null when any is missing or both are equal
fun scaledByRatio(value: Int?, numerator: Float?, denominator: Float?): Float? =
    if (value != null && numerator != null && denominator != null && numerator != denominator)
        numerator / denominator * value
    else null

fun String.rewriteHttpUrl(): String {
    var url: String = this

    // On OS P+, use HTTPS whenever possible
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && url.startsWith("http://")) {
        val domain = replace("http://", "").replace(Regex("/.+"), "")
        val lastSubdomainAndTld = replace(Regex("http://[^/]+/"), "").replace(Regex("/.+"), "")
        val cfReference = Defaults.urlRewrites[lastSubdomainAndTld]
        val cfReferenceDomain = Defaults.urlRewrites[domain.substringBeforeLast('.', domain)]
        url =
                when {
                    // A known rewrite for the first path segment, then one for the host, else plain HTTPS
                    cfReference != null -> String.format(cfReference, domain) + url.substringAfter(domain).removePrefix("/$lastSubdomainAndTld")
                    cfReferenceDomain != null -> String.format(cfReferenceDomain, domain).substringBefore('/', "") + url.replace("http://", "").substringAfter('/')
                    else -> url.replaceFirst("http://", "https://")
                }
    }

    return url
}

fun String.parseFontWeight(asIs: Boolean = false): String {
    val halfWeightInParts = if (asIs) this else trim().replace("[^\\d\\p{L}]".toRegex(), "").toLowerUs()
    val weight = when {
        halfWeightInParts.isEmpty() -> 400
        halfWeightInParts.contains("100") ||
                halfWeightInParts.contains("thin") ||
                halfWeightInParts.contains("hairline") ->
            100
        halfWeightInParts.contains("200") ||
                halfWeightInParts.contains("ultralight") ||
                halfWeightInParts.contains("extralight") ->
            200
        halfWeightInParts.contains("300") || halfWeightInParts.contains("light") -> 300
        halfWeightInParts.contains("400") ||
                halfWeightInParts.contains("regular") ||
                halfWeightInParts.contains("normal") ||
                halfWeightInParts.contains("book") ||
                halfWeightInParts.contains("roman") ->
            400
        halfWeightInParts.contains("500") || halfWeightInParts.contains("medium") -> 500
        halfWeightInParts.contains("600") ||
                halfWeightInParts.contains("semibold") ||
                halfWeightInParts.contains("demibold") ->
            600
        halfWeightInParts.contains("800") ||
                halfWeightInParts.contains("extrabold") ||
                halfWeightInParts.startsWith("extra") ->
            800
        halfWeightInParts.contains("900") ||
                halfWeightInParts.contains("black") ||
                halfWeightInParts.contains("heavy") ||
                halfWeightInParts.contains("ultra") ->
            900
        halfWeightInParts.contains("700") ||
                halfWeightInParts.contains("bold") ||
                halfWeightInParts.startsWith("extra") ->
            700
        else -> {
            Logger2.info("UNPARSED STYLE: $halfWeightInParts")
            400
        }
    }

    return if (halfWeightInParts.contains("italic") || halfWeightInParts.contains("obl"))
        "${weight}italic"
    else
        weight.toString()
}

fun changeCompany(
    companyId: Int,
    context: Context,
    callback: ((Boolean) -> Unit)? = null,
    vararg changes: Pair<String, Any>
) {
    context.getToolbarActivity()?.let {
        it.showOrUpdateProgress(R.string.processing)
        it.dialog?.setCanceledOnTouchOutside(false)
        it.dialog?.setCancelable(false)
    }

    fetchCompany(context, companyId, ChangeCompanyCallback(companyId, context, callback, changes))
}

fun getUserFormatOrder(id: String): List<String> =
        Prefs.getJson(prefs, "userPrefsKeyFormatOrder$id", object : TypeToken<List<String>>() {})

fun Fragment.showAccountRequired(@StringRes message: Int? = R.string.this_feature_requires_an_account_sign_up_for_free) {
    activity?.redirectToSignUp(message, null)
}

fun JSONArray.toList(): ArrayList<Any> {
    val list = ArrayList<Any>()
    for (i in 0 until length()) {
        var value = get(i)
        if (value is JSONArray)
            value = value.toList()
        else if (value is JSONObject)
            value = value.toMap()
        list.add(value)
    }
    return list
}

fun ToolbarActivity.changeCompany() {
    val list = (Cache.COMPANIES ?: emptyList()) + getDefaultCompany()
    if (list.isEmpty()) {
        showRequestErrorToast(this)
    } else {
        companyPicker.companyList.set(
            alertCompatSelector(
                ThemeUtils.getString(R.string.log_in_as_user_of),
                list.map { it.name }
            ) {
                    val id = list[it].id

                    if (id != getActiveCompanyId())
                        changeCompany(id, this@changeCompany, null)
            }.showAlertDialog()?.findViewById<View>(com.facebook.R.id.select_dialog_listview)
        )
    }
}

fun getFormatsMatchingSizeFromFormats(
    size: Size,
    formats: ArrayList<LayoutFormat>,
    currentUnits: String = "px",
    currentDpi: Float = 96f,
    strict: Boolean = false
): ArrayList<LayoutFormat> {
    Logger2.v("getFormatsMatchingSizeFromFormats size: $size")
    val dimensionThresholdInInches = convertToInches(currentUnits, if (strict) 1f else 2f, currentDpi)
    val matchers = ArrayList<LayoutFormat>()

    formats.filterTo(matchers) {
        val widthInInches = convertToInches(currentUnits, convertUnit(it.unit!!, it.width, currentDpi), currentDpi)
        val heightInInches = convertToInches(currentUnits, convertUnit(it.unit!!, it.height, currentDpi), currentDpi)

        abs(size.width - widthInInches) < dimensionThresholdInInches &&
        abs(size.height - heightInInches) < dimensionThresholdInInches
    }

    if (matchers.isEmpty() && !strict) {
        // No close match: take formats of similar proportions and resize copies of them to the requested size
        val scale = 1f / max(size.width, size.height)
        formats.asSequence()
                .filter {
                    val width = convertToInches(currentUnits, convertUnit(it.unit!!, it.width, currentDpi), currentDpi)
                    val height = convertToInches(currentUnits, convertUnit(it.unit!!, it.height, currentDpi), currentDpi)

                    abs(width / height - size.width / size.height) < scale
                }
                .forEach { matchers.add(it.clone()) }

        for (format in matchers) {
            format.width = size.width
            format.height = size.height
            format.unit = currentUnits
        }
    }

    matchers.sortBy { it.width * it.height }

    return matchers
}

fun String.replaceSizeSegment(check: String): String = when {
    contains(check) -> this
    check != "/1754/" && contains("/1754/") -> replace("/1754/", check)
    check != "/877/" && contains("/877/") -> replace("/877/", check)
    check != "/344/" && contains("/344/") -> replace("/344/", check)
    check != "/344x344/" && contains("/344x344/") -> replace("/344x344/", check)
    check != "/original/" && contains("/original/") -> replace("/original/", check)
    check != "/42x42/" && contains("/42x42/") -> replace("/42x42/", check)
    else -> this
}

fun JSONObject.toMap(): HashMap<String, Any> {
    val map = HashMap<String, Any>()
    val keysItr = keys()
    while (keysItr.hasNext()) {
        val key = keysItr.next()
        var value = get(key)
        if (value is JSONArray)
            value = value.toList()
        else if (value is JSONObject)
            value = value.toMap()
        map[key] = value
    }
    return map
}

fun Context.checkForNewNotifications(callback: ((Boolean) -> Unit)? = null, force: Boolean = false) =
        applicationContext.let {
            FirestarterK(it, "inkive/checknotifications", completion = CheckNotificationsCallback(it, callback, force))
        }

fun hasProfessionalPrint(
        profile: JSONObject? = null
) =
    !isCompanyFlow || profile?.optJSONObject("addons")?.optJSONObject("my_designs")?.optJSONArray("features")
            ?.toString()?.fromJsonSafely(object : TypeToken<Set<String>>() {}, "").orEmpty().contains("professional_print")

fun String.replaceImageFolder(check: String): String = when {
    contains(check) -> this
    contains("/original/") -> replace("/original/", check)
    contains("/largeweb/") -> replace("/largeweb/", check)
    contains("/web/") -> replace("/web/", check)
    contains("/tab/") -> replace("/tab/", check)
    contains("/mobile/") -> replace("/mobile/", check)
    contains("/thumb/") -> replace("/thumb/", check)
    contains("/bigthumb/") -> replace("/bigthumb/", check)
    contains("/smallthumb/") -> replace("/smallthumb/", check)
    contains("/smallweb/") -> replace("/smallweb/", check)
    contains("/smalltab/") -> replace("/smalltab/", check)
    contains("/smallmobile/") -> replace("/smallmobile/", check)
    contains(".com/repository/") -> replace(".com/repository/", ".com${check}repository/")
    else -> this
}

fun JSONArray.toMultiMap(): LinkedHashMap<String, MutableList<JSONObject>> {
    val map = LinkedHashMap<String, MutableList<JSONObject>>()
    forEachJsonObject { json ->
        map.getOrPut(json.optString("type")) { ArrayList() }.add(json)
    }
    return map
}

fun cleanOurAds() {
    Cache.colorPalettes?.also {
        it.removeAll { app -> app.id == "upgrade" }

        if (isDorderioCert && !hasMicroApp)
            // The promotions of the micro apps carry the micro app's name as their id.
            it.removeAll { app -> MicroApp.values().any { micro -> micro.name.equals(app.id, true) } }

        it.add(0, PromoApp().apply {
            id = "upgrade"

            val trialDays = getAnnualFreeTrial(false)
            localizedCta = if (trialDays > 0) {
                ThemeUtils.getQuantityString(R.plurals.p_try_pro_plus_for_d_days, trialDays)
            } else {
                ThemeUtils.getString(R.string.upgrade_now)
            }

            localizedTitle = if (hasMicroApp || isVideoCert || isBackgroundRemoverUnlocked) {
                ThemeUtils.formatString(
                    R.string.ready_to_take_your_s_to_the_next_level_q, ThemeUtils.getString(R.string.app_creation_name)
                )
            } else if (isDorderioCert) {
                ThemeUtils.getString(R.string.ready_to_create_beautiful_graphics_10x_faster_q)
            } else if (isPdfCert) {
                ThemeUtils.getString(
                    if (isFreePdfImports) {
                        R.string.import_edit_and_download_as_many_pdfs_as_you_like
                    } else {
                        R.string.ready_to_import_and_edit_unlimited_pdfs_q
                    }
                )
            } else
                ""
        })
    }
}

fun String.parseUrl(): RequestBody = toRequestBody(EnvironmentConfig.jsonMediaType)

// Registers the receiver with the event bus once; registration errors from the bus are only logged
fun Any.registerEventBus() {
    if (!EventBus.getDefault().isRegistered(this)) {
        try {
            EventBus.getDefault().register(this)
        } catch (t: Throwable) {
            if (t !is EventBusException) throw t
            Logger2.log(3, Logger2.stackTraceString(t))
        }
    }
}

fun JSONArray.toStringList(): ArrayList<String> =
        (0 until length()).mapNotNullTo(ArrayList()) { optStringOrNull(it) }

fun clearPdfData(uri: String) =
        synchronized(prefs) {
            prefs.edit().run {
                Prefs.getJson(prefs, "prefsKeyPdfUrls", object : TypeToken<MutableList<String>>() {}).let { pdfUrls ->
                    if (pdfUrls.remove(uri))
                        Prefs.putValue(prefs, "prefsKeyPdfUrls", pdfUrls, object : TypeToken<MutableList<String>>() {})
                }

                val filePath = if (!uri.isHttpUrl()) uri else Prefs.getString(prefs, "prefsKeyPdfFilePathForUrl_$uri")

                if (uri.isHttpUrl()) {
                    remove("prefsKeyPdfFlattenedForUrl_$uri")
                    remove("prefsKeyPdfStrippedForUrl_$uri")
                    remove("prefsKeyPdfSwappedFontsForUrl_$uri")
                    remove("prefsKeyPdfRealFontsForUrl_$uri")
                    remove("prefsKeyPdfLinkedFontsForUrl_$uri")
                    remove("prefsKeyPdfReadyForSubmissionForUrl_$uri")
                    remove("prefsKeyPdfNotEmbeddedFontsForUrl_$uri")
                    remove("prefsKeyPdfMissingFontsForUrl_$uri")
                    remove("prefsKeyPdfPresentFontsForUrl_$uri")
                    remove("prefsKeyPdfEquivalentFontsForUrl_$uri")
                    remove("prefsKeyPdfUnsafeFontsForUrl_$uri")
                    remove("prefsKeyPdfFontReplaceMapForUrl_$uri")
                    remove("prefsKeyPdfProject_$uri")
                    remove("prefsKeyLastReuploadForUrl_$uri")

                    ExportFormat.values().forEach {
                        val endpoint = it.getConversionEndpoint()

                        remove("prefsKeyExportedUrlForSourceUrlAndEndpoint_%1\$s_%2\$s".format(uri, endpoint))
                        remove("prefsKeyLastConversionForSourceUrlAndEndpoint_%1\$s_%2\$s".format(uri, endpoint))
                    }
                }

                remove("prefsKeyPdfConversionForPath_$filePath")
                remove("prefsKeyPdfPasswordForPath_$filePath")
                remove("prefsKeyPdfFolderIdForPath_$filePath")
                remove("prefsKeyPdfFormatForPath_$filePath")
                remove("prefsKeyPdfBleedForPath_$filePath")
                remove("prefsKeyPdfSlugForPath_$filePath")
                remove("prefsKeyUrlForPath_$filePath")

                uri.doAsyncDefault {
                    clearPdfContent(filePath)
                }

                commit()
            }
        }

fun List<FormatGroup>.getPrintableFormats(): List<Format> {
    return if (isCompanyFlow)
        asSequence().flatMap { it.formats.asSequence() }.toList()
    else {
        val formats = ArrayList<Format>()

        groupBy { it.hasAvailableUntil() }.mapValues {
            it.value.flatMap { formatGroup ->
                formatGroup.formats.filter { it.hasEnabledFormat() }
            }
        }.let { groups ->
            groups[false]?.let { formats.addAll(it) }
            groups[true]?.let { prioritized ->
                // Prepended, leaving out sizes that are already listed
                val toAdd = if (formats.isNotEmpty())
                    prioritized.filterNot { format ->
                        formats.any { it.unit == format.unit && it.width == format.width && it.height == format.height }
                    }
                else
                    prioritized

                formats.addAll(0, toAdd)
            }
        }

        // Each unit keeps the positions it already held, so only formats sharing a unit are
        // ordered among themselves: by width, then by height. For example, 100x80 px comes after
        // 100x50 px and before 200x10 px.
        formats.indices.groupBy { formats[it].unit }.values.forEach { positions ->
            val sorted = positions.map { formats[it] }.sortedWith(compareBy({ it.width }, { it.height }))
            positions.forEachIndexed { i, position -> formats[position] = sorted[i] }
        }
        formats
    }
}

fun String.removeExtension(ext: String?): String =
        if (ext?.isNotEmpty() == true)
            replace(".$ext", "", ignoreCase = false)
        else
            this

fun Context.clearCache() {
    Cache.itemCache.keys.removeAll { k -> Cache.screenNameParts.any { s -> k.startsWith(s) } }

    fetchCredit(null)
}

@get:JvmName("recentColorsValue")
val recentColors: List<Int>
    get() = userPrefs.getJson("userPrefsKeyRecentColors", object : TypeToken<List<Int>>() {})

fun Activity.showKeyboard(editText: EditText) {
    editText.requestFocus()
    (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
}

fun Activity?.unlock(isUnlocked: () -> Boolean, onResult: ((Boolean) -> Unit)?, andDo: () -> Unit) {
    val preferences = userPrefs
    preferences.remove("prefsKeyAccountHoldOrderIds")
    preferences.remove("prefsKeyCancelledOrderIds")
    preferences.remove("prefsKeyCancelledInApp")

    this?.updateUserRoles(isUnlocked, { _, _ ->
        if (isUnlocked())
            andDo()
        else
            onResult?.invoke(false)
    })
}

fun Context.logout(forceClear: Boolean) {
    if (prefs(null).getStringValue("prefsKeyEnvironmentOverride").isNotEmpty()) {
        EnvironmentConfig.isProduction = true
        EnvironmentConfig.isStaging = false

        Handler(Looper.getMainLooper()).post(MultiTaskRunnable(this, 1))
    }

    val targets = LinkedHashSet(PreferencesManager.getTargets().map { it.toString() })
    targets.removeAll(arrayOf(com.dorderio.app.utilities.userId))
    prefs(null).putSet(ThemeUtils.getString(com.dorderio.certificates.R.string.key_preference_targets), targets)

    PreferencesManager.INSTANCE.run {
        addTargets("")
        preloadAll(this@logout)
    }

    CrashReporter.setUser(null)
    AnalyticsLogger.setUserId(null)

    val rememberMe = prefs(null).getBoolean("prefsKeyRememberMe", false)

    editDefault()
            .remove("user_token")
            .remove("user_hash")
            .remove("user_id")
            .remove("userProfileKeyUserIdInCompany")
            .remove("username")
            .remove("profile_picture")
            .remove("userProfileKeyGoogleToken")
            .remove("userProfileKeyFacebookToken")
            .remove("prefsKeyPreSignInLanguageCode")
            .remove("prefsKeyPreSignInCountryCode")
            .remove("language_code")
            .remove("country_id")
            .remove("validated")
            .remove("prefsKeyAvailableActions")
            .remove("prefsKeyCredit")
            .remove("prefsKeyFontLanguage")
            .remove("not_logged_in")
            .remove("offline_mode")
            .remove("prefsKeyLibraryUnlocked")
            .remove("prefsKeyRoles")
            .remove("prefsKeyProPlus")
            .remove("prefsKeyIsPremium295")
            .remove("prefsKeyPdfUnlocked")
            .remove("prefsKeyVideoUnlocked")
            .remove("prefsKeyProUnlocked").apply {
                MicroApp.values().forEach {
                    remove("prefsKeyProUnlockedForApp_${it.name}")
                }
            }.apply {
                if (forceClear || !rememberMe)
                    remove("user_email").remove("password").remove("userProfileKeyHashedPassword")
            }
            .remove("prefsKeyPoweredUp")
            .remove("prefsKeyPushRegistered")
            .remove("member_permissions")
            .remove("prefsKeyCompaniesJsonString")
            .remove("prefsKeyEnvironmentOverride")
            .commit()

    Event("cmdCancelPushRegistration").post(0L)

    try {
        LoginManager.getInstance().logOut()
    } catch (e: Throwable) {
        logError(e)
    }
}

fun Activity.pickFontFile() {
    AnalyticsLogger.logEventSimple("Add library Font", true, true)
    showToastRes(R.string.please_select_a_ttf_file)
    startActivityForResult(contentPickerIntent("*/*", false), 9003)
}

fun Int.rgbToBgr(): Int {
    return Color.blue(this) * 65536 +
            256 * Color.green(this) +
            Color.red(this)
}

val socialTargets: List<SocialAccount>
    get() = userPrefs.getJson("prefsKeySocialTargets", object : TypeToken<List<SocialAccount>>() {})

fun Fragment.pickFontFile() {
    AnalyticsLogger.logEventSimple("Add library Font", true, true)
    showFragmentToastRes(R.string.please_select_a_ttf_file)
    startActivityForResult(contentPickerIntent("*/*", false), 9003)
}

/**
 * Copies the entries of assets/business_categories.zip whose name contains "_language" (or "_language_country")
 * to business_categories.json.
 * @return True if a matching entry was found.
 */
fun FragmentActivity.extractBusinessCategories(language: String = locale.getLanguageCode(), withCountry: Boolean = false): Boolean {
    val preferred = if (withCountry) "_${language}_${locale.country}" else "_$language"

    assets.open("business_categories.zip").let { zip ->
        var found = false

        ZipInputStream(zip).use {
            while (true) {
                val entry = it.nextEntry ?: break

                if (entry.name.contains(preferred, ignoreCase = true)) {
                    // MODE_PRIVATE truncates the file, so when several entries match, the last one wins.
                    openFileOutput("business_categories.json", Context.MODE_PRIVATE).use { os ->
                        val b = ByteArray(1024)

                        while (true) {
                            val read = it.read(b)

                            if (read < 0)
                                break

                            os.write(b, 0, read)
                        }
                    }

                    found = true
                }
            }
        }

        return found
    }
}

fun String.parseDimension(): Float? {
    val digits = parseDoubleLocalized()?.toFloat() ?: return null
    val unit = if (length > 2) substring(length - 2, length) else "px"
    return convertUnit(unit, digits, 96f)
}

fun parseSvg(sharp: Sharp): SvgPicture? {
    try {
        var inputStream: InputStream? = null

        try {
            inputStream = sharp.openInputStream()
            return sharp.getSharpPicture(inputStream)
        } finally {
            inputStream?.let { sharp.close(it) }
        }
    } catch (e: Throwable) {
        return null
    }
}

fun ToolbarActivity.resendValidationEmail(callback: ((Boolean) -> Unit)?) {
    if (callback == null)
        showOrUpdateProgress(R.string.processing)

    FirestarterK<JSONObject>(this, "managepdf/sendvalidationemail") { res ->
        if (callback == null)
            dismissDialog()

        when (res.result?.optString("STATUS") == "SUCCESS") {
            true -> if (callback != null) callback(true) else showToastRes(R.string.finished)
            else -> {
                showRequestError(this)
                callback?.invoke(false)
            }
        }
    }
}

fun applyLocale(locale: Locale): Locale? = try {
    val oldLocale = Locale.getDefault()

    if (locale.language != oldLocale.language || locale.country != oldLocale.country) {
        // Update the Lokalise SDK
        LokaliseSDK.setLocale(locale.language, locale.country)

        // Update ThemeUtils
        ThemeUtils.numberFormat = null
        ThemeUtils.numberFormatSymbols = null

        DocumentVersion.dateFormat = DateFormat.getDateInstance()
        DocumentVersion.timeFormat = DateFormat.getTimeInstance()
        ScheduledPost.dateTimeFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT)
        ScheduledPost.timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT)
        ScheduledPost.amPmFormat = SimpleDateFormat("a", locale)
        TimeFormats.localTimeFormat = TimeFormats.DateFormat(DateFormat.getTimeInstance(DateFormat.MEDIUM))

        // Update OneSignal
        OneSignal.setLanguage(locale.language, null)

        locale
    } else {
        null
    }
} catch (e: Throwable) {
    report(e)
    null
}

/**
 * Converts a pixel value at the given dpi to the given unit; other units return the value unchanged.
 */
fun convertInches(unit: String, value: Float, dpi: Float): Float =
        when (unit) {
            "mm" -> convertInches("cm", value * 10f, dpi)
            "cm" -> convertInches("in", value * 2.54f, dpi)
            "in" -> value / dpi
            "pt" -> convertInches("in", value * 72f, dpi)
            "pc" -> convertInches("in", value * 6f, dpi)

            else -> value
        }

fun String.getYoutubeVideoId(): String? {
    val matcher = Pattern.compile("^(?:https?://)?(?:[0-9A-Z-]+\\.)?(?:youtu\\.be/|youtube\\.com\\S*[^\\w\\-\\s])([\\w\\-]{11})(?=[^\\w\\-]|$)(?![?=&+%\\w]*(?:['\"][^<>]*>|</a>))[?=&+%\\w]*", Pattern.CASE_INSENSITIVE)
            .matcher(this)

    return if (matcher.find()) matcher.group(1)?.takeIf { it.isNotEmpty() } else null
}

fun resizeBitmap(bitmap: Bitmap, width: Int, height: Int): Bitmap {
    if (width == bitmap.width && height == bitmap.height)
        return bitmap

    return try {
        val origWidth = bitmap.width
        val origHeight = bitmap.height

        // calculate the scale
        val scaleWidth = width.toFloat() / origWidth
        val scaleHeight = height.toFloat() / origHeight

        // create matrix for the manipulation
        val matrix = Matrix()
        matrix.postScale(scaleWidth, scaleHeight)

        logVerbose("resized to: $scaleWidth, $scaleHeight")

        // resize the bitmap
        Bitmap.createBitmap(
            bitmap,
            0,
            0,
            origWidth,
            origHeight,
            matrix,
            false
        ).also {
            if (it != bitmap)
                bitmap.recycle()
        }
    } catch (e: OutOfMemoryError) {
        logError(Exception("Failed to resize ${bitmap.width} x ${bitmap.height} bitmap to $width x $height", e))
        bitmap
    }
}

fun Context.overrideEnvironment(
    envOverride: String,
    showToastMessage: Boolean = true
) {
    if (envOverride.isNotEmpty()) {
        EnvironmentConfig.isProduction = envOverride == "https://studio.example/"
        EnvironmentConfig.isStaging = envOverride == "https://buildstudio.example/"
        // EnvironmentConfig.isProduction and EnvironmentConfig.isStaging must be set first because this line and the next read them. The known
        // qa and dev hosts do not count as a custom override.
        EnvironmentConfig.useEnvironmentOverride =
            !EnvironmentConfig.isProduction && !EnvironmentConfig.isStaging && envOverride !in listOf("https://qastudio.example/", "https://makestudio.example/")
        EnvironmentConfig.isQa = envOverride == "https://qastudio.example/" || !EnvironmentConfig.isProduction && !EnvironmentConfig.isStaging && "-studio.example" in envOverride
        EnvironmentConfig.isQc = envOverride == "https://qcstudio.example/"

        if (showToastMessage)
            toast("Environment overridden to ${if (EnvironmentConfig.isProduction) "live" else if (EnvironmentConfig.isStaging) "build" else if (EnvironmentConfig.useEnvironmentOverride) envOverride else if (EnvironmentConfig.isQa) "qa" else if (EnvironmentConfig.isQc) "qc" else "dev"}")
    }

    // EnvironmentConfig.useEnvironmentOverride is checked before EnvironmentConfig.isQa so a custom qa-like host is used verbatim rather than
    // the shared qa host.
    EnvironmentConfig.websiteUrl = when {
        EnvironmentConfig.isProduction -> "https://studio.example/"
        EnvironmentConfig.isStaging -> "https://buildstudio.example/"
        EnvironmentConfig.useEnvironmentOverride && envOverride.isNotEmpty() -> envOverride
        EnvironmentConfig.isQa -> "https://qastudio.example/"
        EnvironmentConfig.isQc -> "https://qcstudio.example/"
        else -> "https://makestudio.example/"
    }

    FirestarterK.client = FirestarterK.FirestarterClientFactory.createClient(1)
    FirestarterK.longClient = FirestarterK.FirestarterClientFactory.createClient(2)
    Thread(EnvironmentChangeTask(0)).start()
}

fun convertUnit(unit: String, fromValue: Float, toValue: Float): Float {
    var fromValue = fromValue
    when(unit) {
        "cm" -> {
            fromValue /= 2.54f
            fromValue = convertUnit("in", fromValue, toValue)
        }
        "in" -> {
            fromValue = toValue * fromValue
        }
        "mm" -> {
            fromValue /= 10.0f
            fromValue = convertUnit("cm", fromValue, toValue)
        }
        "pc" -> {
            fromValue /= 6.0f
            fromValue = convertUnit("in", fromValue, toValue)
        }
        "pt" -> {
            fromValue /= 72.0f
            fromValue = convertUnit("in", fromValue, toValue)
        }
    }
    return fromValue
}

fun ToolbarActivity.handleAutomationEvents(event: Event) {
    when (event.command) {
        "cmdShowTemplateAutomationIntro" -> {
            DialogScreen.TEMPLATE_AUTOMATION_INTRO.create().let {
                withArgs(it, "item" to event.delay, "index" to event.number, "folder" to event.enabled)
                showDialogFragment(it, false)
            }
        }
        "cmdShowTemplateAutomationPicker" -> {
            DialogScreen.TEMPLATE_AUTOMATION_PICKER.create().let {
                withArgs(it, "item" to event.delay, "index" to event.number)
                showDialogFragment(it, false)
            }
        }
        "cmdBrandKitElementSelected" -> {
            val item = when (val p = event.payload) {
                is BrandKitImage -> p.toMedia()
                is Media -> p
                else -> null
            }

            if (event.flow == MediaPickingFlow.REMOVE_BACKGROUND && isBackgroundRemoverUnlocked()) {
                if (item != null)
                    runDelayed(300) {
                        showImageViewerForBackRemover(item, event.description)
                    }
            } else if (event.flow == MediaPickingFlow.ADD_IMAGE) {
                if (item != null)
                    runDelayed(300) {
                        showImageViewerForFlow(item, event.description)
                    }
            }
        }
        "cmdMediaSelected" -> {
            if (isBackgroundRemoverUnlocked() && event.flow == MediaPickingFlow.REMOVE_BACKGROUND) {
                event.media?.let {
                    runDelayed(300) {
                        showImageViewerForBackRemover(it, null)
                    }
                }
            } else if (event.flow == MediaPickingFlow.ADD_IMAGE) {
                event.media?.let {
                    runDelayed(300) {
                        showImageViewerForFlow(it, null)
                    }
                }
            }
        }
    }
}

fun Activity.openProjectEditor(
    project: Project,
    currentPage: Int,
    width: Float,
    height: Float,
    unit: String,
    formatId: Long
) {
    val templateId = project.pages[currentPage - 1].designId
    val onEditorReadyJs = "AppBridge.project.call('design', 'copy', {'design_id': $templateId} )"
    val onPageChangedJs = "AppBridge.design.set('template', { 'size': {'format_id': $formatId, 'width': $width, 'height': $height, 'unit': '$unit'} })"
    FragmentArgs.createIntent(
        this,
        DesignEditorActivity::class.java,
        "argProject" to project.toJsonString(),
        "argEditorCurrentPage" to currentPage,
        "argOnEditorLoadedJsStringToRun" to onEditorReadyJs,
        "argOnPageChangedJsStringToRun" to onPageChangedJs
    ).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT).let {
        startActivityForResult(it, 9100)
    }
}

fun ToolbarActivity.handleFileEvent(event: Event) {
    if (event.command == "cmdPublishToYouTube") {
        val video = event.media!!
        shareVideoToYouTube(video)
    } else if (event.enabled != false) {
        val notification = event.payload as? UploadNotification
        if (notification != null) {
            val isUploading = event.command.contains("Progress")
            val isFailure = event.command.contains("Fail")

            val color = when {
                isUploading -> getColor(R.color.gray_themed, this)
                isFailure -> getColor(R.color.error, this)
                else -> getColor(R.color.green, this)
            }
            when (event.command) {
                "cmdPdfImportSuccess", "cmdPdfImportProgress", "cmdPdfImportFail" ->
                    makeSnackbar(
                        notification.status,
                        if (isFailure) Snackbar.LENGTH_INDEFINITE else 10000,
                        color,
                        if (notification.action != null && notification.action != FileAction.CANCEL) getString(
                            R.string.go_action
                        ) else getString(android.R.string.ok)
                    ) {
                        RedirectTarget.PDF.go(this@handleFileEvent)
                    }
                "cmdPdfConvertSuccess", "cmdPdfConvertProgress", "cmdPdfConvertFail" ->
                    makeSnackbar(
                        notification.status,
                        if (isFailure) Snackbar.LENGTH_INDEFINITE else 10000,
                        color,
                        if (notification.action != null && notification.action != FileAction.CANCEL) getString(
                            R.string.go_action
                        ) else getString(android.R.string.ok)
                    ) {
                        RedirectTarget.CONVERT.go(this@handleFileEvent)
                    }
                "cmdFileUploaded", "cmdFileUploadFail", "cmdFileUploadProgress", "cmdFileDownloadProgress", "cmdFileDownloadFail", "cmdPdfMergeSuccess", "cmdPdfMergeFail", "cmdPdfMergeProgress", "cmdVideoAssemblyProgress", "cmdVideoAssemblyFail", "cmdExportSuccess", "cmdExportProgress", "cmdExportFail" -> {
                    if (isFailure && notification.action == FileAction.CONTACT) {
                        makeSnackbar(
                            notification.status,
                            Snackbar.LENGTH_INDEFINITE,
                            color,
                            getString(R.string.help)
                        ) {
                            showFeedbackForm(contactCallback = { event })
                        }
                    } else if (event.command == "cmdExportFail" && notification.action != null && notification.action != FileAction.CANCEL) {
                        makeSnackbar(
                            notification.status,
                            Snackbar.LENGTH_INDEFINITE,
                            color,
                            getString(R.string.go_action)
                        ) {
                            RedirectTarget.CONVERT.go(this@handleFileEvent)
                        }
                    } else {
                        makeSnackbar(if (event.command == "cmdFileDownloadProgress" || event.command == "cmdVideoAssemblyProgress") notification.statusMessage else notification.status, if (isFailure) Snackbar.LENGTH_INDEFINITE else 10000, color, getString(android.R.string.ok))
                    }
                }
                "cmdFileDownloaded" -> {
                    val finalPaths: List<String>? = if (notification.action == FileAction.OPEN)
                        notification.projectId?.fromJsonSafely(object : TypeToken<List<String>>() {}, "")
                    else
                        null

                    makeSnackbar(
                        notification.status,
                        if (notification.isExpectUserAction) 10000 else Snackbar.LENGTH_LONG,
                        color,
                        if (!finalPaths.isNullOrEmpty()) getString(R.string.open) else getString(
                            android.R.string.ok
                        )
                    ) {
                        finalPaths?.let { paths ->
                            if (paths.size == 1)
                                loadDynamicFeature(this@handleFileEvent, { openFile(this@handleFileEvent, File(paths.first())) }, true)
                            else if (paths.isNotEmpty())
                                DialogScreen.FILE_OPENER.create().let { d ->
                                    withArgs(d, "item" to toJson(StringListTypeToken(), paths))
                                    app.search.FragmentUtils.setTitle(d, notification.statusMessage)
                                    showDialogFragment(d, false)
                                }
                        }
                    }
                }
                "cmdVideoAssembled" -> {
                    val filePath = if (notification.action == FileAction.OPEN)
                        notification.uri
                    else
                        null

                    makeSnackbar(
                        notification.status,
                        if (notification.isExpectUserAction) Snackbar.LENGTH_INDEFINITE else Snackbar.LENGTH_LONG,
                        color,
                        if (filePath != null) getString(R.string.open) else getString(
                            android.R.string.ok
                        )
                    ) {
                        filePath?.let { filePath ->
                            openFile(this@handleFileEvent, File(filePath), chooser = true)
                        }
                    }
                }
            }
        } else {
            if (isResumed) {
                if (event.command == "cmdFileUploadFail" || event.command == "cmdFileDownloadFail" || event.command == "cmdVideoAssemblyFail" || event.command == "cmdExportFail" || event.command == "cmdPdfMergeFail") {
                    snackbarRef?.get()?.dismiss()
                    showToastRes(R.string.request_cancelled)
                } else if (event.command == "cmdVideoPartReversed") {
                    snackbarRef?.get()?.dismiss()
                }
            }
        }
    }
}

fun extensionOf(photo: Media): String = if (photo.confirmedExtension != null) {
    ".${photo.confirmedExtension}"
} else {
    val suffix = if (photo.type == Media.typeYouTubeVideo)
        photo.thumbUrl?.substring(photo.thumbUrl!!.length - 4)
    else
        photo.fileUrl?.substring(photo.fileUrl!!.length - 4)

    if (!suffix.equals(".png", true) && !suffix.equals(".gif", true)) ".jpg" else ".png"
}

/** Notifies listeners when the automatic unit filter resolves to other formats for the current country */
fun refreshAutoUnitFilter() {
    if (currentUnitFilter() == UnitFilter.AUTO) {
        try {
            val country = countryCode ?: appLocale().country
            val localFilter = if (country == Locale.US.country || country == Locale.CANADA.country)
                UnitFilter.US_SIZES
            else
                UnitFilter.INTERNATIONAL_SIZES

            if (!localFilter.units.contentEquals(currentUnitFilter().units)) {
                Event("cmdNotifyFormatsChanged").post(0L)
                Event("cmdUnitFilterSelected", currentUnitFilter()).post(0L)
            }
        } catch (t: Throwable) {
            Logger2.log(t, 6)
        }
    }
}

/** Uploads the font [file] to the brand kit (FileUploadService); [extras] come back with the upload's events. */
private fun Context.uploadFont(file: File, extension: String?, extras: Bundle?) {
    startServiceSafely(
        Intent(this, com.dorderio.app.network.FileUploadService::class.java)
            .setData(Uri.fromFile(file))
            .putExtras(extras ?: Bundle())
            .putExtra("argFileExtension", extension ?: file.extension)
    )
}

fun ToolbarActivity.handleTtf(intent: Intent?, extras: Bundle?) {
    if (intent != null) {
        showOrUpdateProgress(R.string.loading)
        fileFrom(intent) { _, file, _ ->
            val extension = file?.extension?.toLowerUs()
            // OTF files and files of other known types are rejected
            if (extension != "otf" && (file == null || extension?.let { Constants.mimeTypes[it] } == null)) {
                if (file != null)
                    uploadFont(file, extension, extras)
                else if (!isFinishing)
                    showToastRes(R.string.the_selected_file_seems_to_be_missing)
            } else if (!isFinishing)
                showToastRes(R.string.please_select_a_ttf_file)
        }
    }
}

fun Bitmap.rotate(degrees: Int, flipHorizontally: Boolean, flipVertically: Boolean): Bitmap =
    if (degrees != 0 || flipHorizontally || flipVertically) {
        try {
            val m = Matrix()
            m.setRotate(degrees.toFloat(), width / 2f, height / 2f)
            if (flipHorizontally)
                m.preScale(-1f, 1f, width / 2f, height / 2f)
            if (flipVertically)
                m.preScale(1f, -1f, width / 2f, height / 2f)
            val rotated = Bitmap.createBitmap(this, 0, 0, width, height, m, true)
            if (rotated != this)
                recycle()
            rotated
        } catch (e: OutOfMemoryError) {
            Logger2.logError(Exception("Failed to rotate $width x $height bitmap by $degrees degrees", e))
            this
        }
    } else this

fun Context.updateUserDetails(
    vararg details: Pair<String, String>,
    email: String? = null,
    password: String? = null,
    oldPassword: String? = null,
    nickname: String? = null,
    profilePicture: String? = null,
    callback: ((ApiResult<out Any>) -> Boolean)? = null,
    andDo: (() -> Unit)? = null
) {
    val userPrefs = activeUserPrefs()
    val detailList = details.toMutableList()

    val languageCode = if (localeDetailsDisabled()) null
    else details.lastOrNull { it.first == "language_code" }?.second
        ?: userPrefs.getString("prefsKeyPendingLanguageCode", null)

    val country = if (localeDetailsDisabled()) null
    else details.lastOrNull { it.first == "country_code" }?.second
        ?: userPrefs.getString("prefsKeyPendingCountryCode", null)

    if (!languageCode.isNullOrEmpty() && detailList.none { it.first == "language_code" })
        detailList.add(Pair("language_code", languageCode))
    if (!country.isNullOrEmpty() && detailList.none { it.first == "country_code" })
        detailList.add(Pair("country_code", country))

    val array = if (userPrefs.contains("prefsKeyDetails"))
        JSONArray(userPrefs.getNonNullString("prefsKeyDetails"))
    else
        JSONArray()

    // Update stored entries with the new values, dropping those that were cleared or have no type
    for (i in (0 until array.length()).reversed()) {
        val type = array.getJSONObject(i)?.optString("type")
        if (!type.isNullOrEmpty()) {
            val index = detailList.indexOfFirst { it.first == type }
            if (index > -1) {
                val content = detailList.removeAt(index).second
                if (content.isNotEmpty())
                    array.getJSONObject(i).put("content", content)
                else
                    array.remove(i)
            }
        } else
            array.remove(i)
    }

    for ((key, value) in detailList.filter { it.second.isNotEmpty() }) {
        val content = when (key) {
            "language_code" -> value.removeSurrounding("\"")
            "country_code" -> value.toLowerUs().removeSurrounding("\"")
            else -> value
        }
        array.put(JSONObject().put("type", key).put("content", content))
    }

    val joParams = JSONObject().put("details", array)

    if (!isSignedIn()) {
        Cache.saveUserDetails(array, userPrefs)
        callback?.invoke(ApiResult(joParams, 200))
        andDo?.invoke()
    } else {
        val changingEmail = email != null && email != sharedPreferences(null).getNonNullString("user_email")
        val encodedPassword = password?.let { encodePassword(it) } ?: password
        val encodedOldPassword = oldPassword?.let { encodePassword(it) } ?: oldPassword

        if (email != null)
            joParams.put("email", email)
        if (password != null)
            joParams.put("password", encodedPassword)
        if (oldPassword != null)
            joParams.put("old_password", encodedOldPassword)
        if (nickname != null)
            joParams.put("nickname", nickname)
        if (profilePicture != null)
            joParams.put("profile_picture", profilePicture)

        countryCode = userCountryCode()

        FirestarterK<JSONObject>(
            this, "business/users/me", toJsonBody(joParams), EnvironmentConfig.getApiUrl(),
            method = MethodType.PATCH, handleErrors = true
        ) {
            val success = it.result != null && it.status < 300
            val handled = if (!success) {
                if (it.status == 409 && changingEmail) {
                    toast(formatString(R.string.such_email_already_exists_on_s, Constants.appName()))
                    true
                } else if (it.status == 401 && password != null) {
                    showToastRes(R.string.incorrect_password)
                    true
                } else {
                    if (it.result != null)
                        Logger2.logWarning(Exception("Weird result for business/users/me ${it.status}: ${it.result.toSafeHtmlString()}"))
                    if (userPrefs == activeUserPrefs())
                        savePendingLocale(languageCode, country)
                    false
                }
            } else {
                if (userPrefs == activeUserPrefs()) {
                    // The locale is posted only when it really changed: the event recreates the open screens
                    if (!languageCode.isNullOrEmpty())
                        updateLocale(languageCode, country)
                    if (changingEmail) {
                        sharedPreferences(null).putBooleanValue("validated", false)
                        sharedPreferences(null).putStringValue("user_email", email!!)
                    }
                    if (!password.isNullOrEmpty())
                        savePassword(password)
                }

                Cache.saveUserDetails(it.result!!.getJSONArray("details"), userPrefs)

                if (userPrefs == activeUserPrefs())
                    andDo?.invoke()
                false
            }

            if ((callback == null || callback(it)) && !success && !handled)
                showGenericError(this)
        }
    }
}

val String.isValidEmail: Boolean
    get() = android.util.Patterns.EMAIL_ADDRESS.matcher(this).matches()

fun newJsonObject(): JSONObject = JSONObject()

fun Context.fetchConfig(
    callback: ((ok: Boolean) -> Unit)? = null,
    longTimeout: Boolean = false
) = FirestarterK<JSONObject>(
    this, "config/app_default.json",
    env = "https://static.example/assets/", longTimeout = longTimeout
) {
    // The setter stores the config and the values taken from it (s3 key, prices, trials...).
    it.result?.let { json -> Dorderio.config = json }
    callback?.invoke(it.result != null)
}

fun FragmentActivity.shareText(subject: String?, text: Spanned) {
    startActivity(
        Intent(Intent.ACTION_SEND)
            .setType("plain/text")
            .putExtra(Intent.EXTRA_SUBJECT, subject)
            .putExtra(Intent.EXTRA_TEXT, text)
    )
}

/**
 * Runs [then] for a signed-in user; a signed-out user is first signed in again with the stored
 * credentials, and nothing runs when that fails.
 */
fun logIn(context: Context, then: () -> Unit) {
    if (isLoggedIn) then()
    else context.silentSignInWithStoredCredentialsAsync("business/marketplace/providers") { loggedIn -> if (loggedIn) then() }
}

fun withSearchProviders(context: Context, callback: (searchProviders: Map<String, List<String>>) -> Unit) {
    logIn(context) {
        // The cache holds the provider names per search provider, as filled below.
        val result = Cache.searchProviders

        if (result.isNotEmpty() && Cache.sizeCache.isNotEmpty())
            callback(result)
        else if (Cache.sizeCache.isEmpty())
            fetchOneOffPricing(context) { loaded ->
                if (loaded && Cache.sizeCache.isNotEmpty())
                    withSearchProviders(context, callback)
                else
                    callback(emptyMap())
            }
        else
            FirestarterK<JSONArray>(context, "business/marketplace/providers", env = EnvironmentConfig.getApiUrl()) { response ->
                val searchProviders = mutableMapOf<String, MutableList<String>>()
                response.result?.let { json ->
                    for (i in 0 until json.length()) {
                        val provider = json.optJSONObject(i) ?: continue
                        searchProviders.getOrPut(provider.optString("search_provider")) { mutableListOf() } +=
                            provider.optString("name")
                    }
                }
                Cache.searchProviders.putAll(searchProviders)
                callback(searchProviders)
            }
    }
}

fun Context.fetchCountry(code: String, callback: (Country) -> Unit) {
    doAsync {
        val country = weakRef.get()?.let { Country.getAll(it, null, 2) }?.firstOrNull { it.code.equals(code, true) }
        if (country != null)
            uiThread { callback(country) }
        else
            uiThread(FetchCountryFallback(callback, code))
    }
}

fun isEnabledInCache(key: String): Boolean =
        !isCompanyFlow || Cache.memberPermissions?.optBoolean(key) == true

fun checkCompany(context: Context, companyId: String? = getCompanyFlavor(), callback: ((Boolean) -> Unit)? = null) {
    if (companyId != null) context.fetchFormats(companyId, callback) else callback?.invoke(false)
}

fun showRequestErrorToast(context: Context) {
    context.showToastRes(R.string.we_could_not_process_your_request_at_this_time)
}

fun Context.fetchLanguage(code: String, callback: (Language?) -> Unit, reload: Boolean) {
    doAsync {
        // Unlike fetchCountry, this passes null when no language matches.
        // The language list is read again from its file on every call, so reload needs nothing more.
        val language = Language.getAll(weakRef.get(), true, false, null)?.firstOrNull { it.code.equals(code, true) }
        uiThread { callback(language) }
    }
}

fun showRequestError(context: Context) =
        showToast(R.string.we_could_not_process_your_request_at_this_time, context)

fun Fragment.showRequestError() = toast(R.string.we_could_not_process_your_request_at_this_time)

fun Context.showDoNotShowAgainDialog(prefKey: String, @StringRes titleRes: Int, @StringRes messageRes: Int?, callback: (AlertBuilder<out AlertDialog>.(View) -> Unit)?) =
        showCheckBoxDialogRes(R.string.do_not_show_this_again, titleRes, messageRes, false, callback) {
            Prefs.putBoolean(usagePrefs, prefKey, it)
        }

fun Context.showDoNotShowAgainDialog(key: String, title: String?, message: String?, callback: (AlertBuilder<out AlertDialog>.(View) -> Unit)?) =
        showCheckBoxDialog(ThemeUtils.getString(R.string.do_not_show_this_again), title, message, false, callback) {
            Prefs.putBoolean(usagePrefs, key, it)
        }

fun Context.fetchStates(code: String, onError: ((Throwable?) -> Unit)?, callback: (Map<String, String>) -> Unit) {
    doAsync {
        val context = weakRef.get()
        var countries: Map<String, Map<String, String>>? = null
        if (context != null) {
            try {
                val stream = context.assets?.open("country_states.json")
                if (stream != null) {
                    val json = AppUtils.readStream(stream, true)
                    val states: Map<String, Map<String, String>>? = json.fromJsonSafely(StringMapMapType(), "")
                    if (states != null)
                        countries = states
                    else
                        onError?.invoke(null)
                }
            } catch (e: Throwable) {
                Logger2.logError(e)
                onError?.invoke(e)
            }
        }

        val states = countries?.get(code)
        if (states != null)
            uiThread { callback(states) }
        else
            uiThread { callback(emptyMap()) }
    }
}

fun isFunctionEnabled(function: String, config: JSONObject?): Boolean {
    return config?.optBoolean(function, true) ?: false
}

fun isUsageStore(preferences: SharedPreferences?, userHash: String?) = preferences == usagePrefs || userHash == com.dorderio.app.utilities.userHash
fun getCacheTimestamp(context: Context, url: String, cacheKey: String? = null) = cacheEntry(cacheKey ?: url).lastUpdated

fun getFontWeight(fontStyleName: String) =
    when {
        fontStyleName in listOf("UltraLight", "ExtraLight", "UltraLightItalic", "ExtraLightItalic") -> 200
        fontStyleName in listOf("Thin", "ThinItalic", "Hairline", "HairlineItalic")                 -> 100
        fontStyleName in listOf("Light", "LightItalic")                           -> 300
        fontStyleName in listOf("DemiBold", "SemiBold", "SemiBoldItalic", "DemiBoldItalic")    -> 600
        fontStyleName in listOf("Bold", "BoldItalic")                             -> 700
        fontStyleName in listOf("ExtraBold", "ExtraBoldItalic", "Extra", "ExtraItalic")        -> 800
        fontStyleName in listOf("Heavy", "HeavyItalic", "Black", "BlackItalic", "UltraBlack", "UltraBlackItalic", "Ultra", "UltraItalic") -> 900
        fontStyleName in listOf("Medium", "MediumItalic")                         -> 500
        fontStyleName in listOf("Regular", "Normal", "Italic", "RegularItalic", "NormalItalic") -> 400
        else -> 400 // fallback si nombre no estándar
    }

fun isItalicStyle(fontStyleName: String): Boolean {
    return fontStyleName.contains("italic", ignoreCase = true)
}

fun showResponse(context: Context, response: JSONObject, userHash: String? = null, openOnly: Boolean = true) {
    context.processLoginInfo(response, userHash, false, openOnly, null, null)
}

fun String.getSubscriptionSkus(defaultSkus: List<String>): List<String> =
        Dorderio.config?.optJSONObject("pricing")?.optJSONObject("subscriptions_android")
                ?.optJSONArray(this)?.toStringList() ?: defaultSkus

fun Activity.openApp() = openAppInStore(this, App.THIS.packageName)

fun Activity.openDeepLink(target: App, path: String, viaSubActivity: Boolean) =
        openMicroApp(this, target.packageName, target.scheme, path, viaSubActivity)

fun resizeToFit(recycler: Recycler<*>, originalSize: Size, rv: RecyclerView = recycler.recyclerView, minWidthInCm: Float = 1f, paddingLeftRight: Int = 0, paddingTopBottom: Int = 0): Size =
        recycler.getRecyclerItemSize(originalSize, rv, minWidthInCm, paddingLeftRight, paddingTopBottom)

fun File.getFileSizeMb(): Float = length() / 1024f / 1024f

fun Context.requireAccount(
        messageRes: Int? = R.string.this_feature_requires_an_account_sign_up_for_free,
        onCheckedFreePlanAllowed: ((Activity) -> Unit)? = null
) =
        redirectToSignUp(messageRes, onCheckedFreePlanAllowed)

fun View.removeFromParent() {
    (parent as? ViewGroup)?.removeView(this)
}

fun JSONObject.toJsonModel() = toString().toJsonBody()

fun Any.unregisterFromEventBus() {
    if (EventBus.getDefault().isRegistered(this))
        EventBus.getDefault().unregister(this)
}

fun initOneSignal() {
    OneSignal.getTags(UserTagsSender())
}

// Converts using a resolution of 96 dpi
fun toPixels(value: Float, unit: String) =
        convertUnit(unit, value, 96f)

fun toPixelsInt(unit: String, value: Float) =
        toPixels(value, unit).toInt()
