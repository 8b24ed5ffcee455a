package com.dorderio.app.utilities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import c6.h_2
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
import com.dorderio.core.util.resizeTo
import com.dorderio.core.util.withPlaceholder
import com.google.gson.reflect.TypeToken
import com.squareup.picasso.RequestCreator
import common.AppLog
import common.intentFor
import common.launchForResult
import app.resources.EnvironmentConfig
import helpers.GSON
import helpers.findActivity
import helpers.formattedString
import helpers.prefsString
import helpers.string
import helpers.userPrefs
import model.BusinessCategory
import app.model.DesignPage
import model.Folder
import model.Format2
import app.model.FormatGroup
import okhttp3.Call
import okhttp3.EventListener
import okhttp3.OkHttpClient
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

/**
 * Reading before assignment throws UninitializedPropertyAccessException.
 */
lateinit var countryCode: String

var httpClient = OkHttpClient.Builder().apply {
  b = h_2(20L, TimeUnit.SECONDS)

  // Logs every response that was served from the HTTP cache
  eventListener(object : EventListener() {
    override fun cacheHit(call: Call, response: Response) {
      AppLog.debug("Grabbed from cache with code ${response.code}: ${call.request().url}")
    }
  })
}.build()

/**
 * Each alternative is zero-width, so splitting drops no characters: an acronym before a
 * capitalised word, lower-to-upper case, and letter-to-non-letter. For example, "getHTTPResponse2"
 * splits into "get", "HTTP", "Response", "2".
 */
val urlRegex = Regex(
  "%s|%s|%s".format("(?<=[A-Z])(?=[A-Z][a-z])", "(?<=[^A-Z])(?=[A-Z])", "(?<=[A-Za-z])(?=[^A-Za-z])")
)

val defaultIsUnlocked: () -> Boolean = { false }

val svgTagPattern = Pattern.compile("<svg[^>]+>", Pattern.CASE_INSENSITIVE)

/**
 * The leading space keeps attributes such as stroke-width from matching. Group 1 is the value and
 * group 2 the closing quote.
 */
val svgWidthPattern = Pattern.compile(" width=['\"]([^'\"]+)(['\"])", Pattern.CASE_INSENSITIVE)

val pattern = Pattern.compile(" height=['\"]([^'\"]+)(['\"])", Pattern.CASE_INSENSITIVE)

val compiledPattern = Pattern.compile(" viewBox=['\"]([^'\"]+)(['\"])", Pattern.CASE_INSENSITIVE)

fun createCustomFormatGroup(customSizes: List<Format2>): FormatGroup {
  val customGroup = FormatGroup()
  customGroup.stringId = "CUSTOM_FORMATS"
  customGroup.name = string(R.string.custom)
  customGroup.formats = customSizes
  return customGroup
}

fun createPrintableFormatGroup(printableSizes: List<Format2>): FormatGroup {
  val printablesGroup = FormatGroup()
  printablesGroup.stringId = "PRINTABLE_FORMATS"
  printablesGroup.name = string(R.string.printables)
  printablesGroup.formats = printableSizes
  return printablesGroup
}

fun hsvToRoundedInts(hsv: FloatArray): IntArray {
  val ints = IntArray(hsv.size)
  // Hue stays in degrees, while saturation and value go from 0..1 to percent. For example, [210.4,
  // 0.5, 0.333] becomes [210, 50, 33]. Requires at least three entries.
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
  // rv is dropped when the fragment fails isValid(), so no placeholder is set and null is
  // returned.
  val rv = if (recycler == null || activity == null || activity.isValid()) recycler?.recyclerView else null

  val innerSize = (size ?: project.pages.firstOrNull()?.let { Size(it.width, it.height) })?.let { s ->
    if (recycler != null && rv != null)
      getRecyclerItemSize(recycler, s, rv, 1f, position, 0)
    else
      null
  }

  // Only a positive size gets an exact placeholder. Otherwise a 300x150 placeholder is sized by
  // the recycler instead.
  if (innerSize != null && rv != null && innerSize.width > 0f && innerSize.height > 0f)
    withPlaceholder(createBitmapDrawable(rv.context, innerSize, null), crop)
      .resizeTo(innerSize.width, innerSize.height)
      .centerInside()
  else if (recycler != null && rv != null)
    withPlaceholder(createBitmapDrawable(rv.context, Size(300, 150), null), crop)
      .resizeForRecycler(recycler, rv, position, 0)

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
  val size = getRecyclerItemSize(recycler, originalSize, recyclerView, 1f, position, offset)
  // Negative sides are clamped for loading, but the unclamped size is returned. The placeholder
  // needs both sides positive.
  val width = max(0f, size.width)
  val height = max(0f, size.height)

  if (width > 0 || height > 0)
    resizeTo(width, height).centerInside()

  if (width > 0 && height > 0)
    withPlaceholder(createBitmapDrawable(recyclerView.context, size, typefaceRes), crop)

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
  val recyclerView = recycler.recyclerView
  // Non-positive page sides fall back to 300x150, matching the thumbnail fallback.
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
    (this as? ScreenFragment)?.isTablet ?: (this as? DialogScreenFragment)?.isTablet == true
  )?.src,
  size: Size? = item.getBestLargeVersion(null, true)?.size ?: item.thumbSize,
  preferredSizeUnit: String = "px",
  removeBackground: Boolean = false
) {
  if (removeBackground && !isProOrProPlus() && !isBackgroundRemoverFree()) {
    activity.showUpgradeScreen("Remove background from stock", proPlus = true)
    return
  }

  // With no format for this unit, nothing happens and no progress is shown.
  val format = Cache.userFormatsCache.find { it.name == preferredSizeUnit } ?: return

  if (size != null) {
    // Converts at 96 dpi, so 1920x1080 px becomes 20x11.25 in. Here top and bottom act as the
    // maximum width and height, and left and right as the minimums.
    var sizeInches = Size(
      convertToInches(preferredSizeUnit, size.width, 96f),
      convertToInches(preferredSizeUnit, size.height, 96f)
    )

    if (sizeInches.width > format.top || sizeInches.height > format.bottom) {
      val boundedSize = Size(0f, 0f)
      scaleToBounds(sizeInches.width, sizeInches.height, format.top.toFloat(), format.bottom.toFloat(), 1f, boundedSize)
      sizeInches = boundedSize
    }

    // Scales up by the larger factor so both minimums are met. For example, with a 1x1 minimum,
    // 0.5x2 gives factors 2 and 0.5, so the size becomes 1x4. That can exceed the maximum again,
    // which the next check catches.
    if (sizeInches.width < format.left || sizeInches.height < format.right) {
      val factor = max(
        if (sizeInches.width > 0f) format.left / sizeInches.width else 1f,
        if (sizeInches.height > 0f) format.right / sizeInches.height else 1f
      )
      sizeInches = Size(sizeInches.width * factor, sizeInches.height * factor)
    }

    // A zero side, or a size pushed past the maximum by the scale-up, falls back to half the
    // maximum width and height.
    if (sizeInches.width <= 0f || sizeInches.height <= 0f ||
      sizeInches.width > format.top || sizeInches.height > format.bottom
    )
      sizeInches = Size(format.top / 2f, format.bottom / 2f)

    (this as? ScreenFragment)?.showProgress(0)
    (this as? DialogScreenFragment)?.setProgressVisible(0)

    // Pixel sizes are sent as whole numbers, while other units keep their fraction.
    val joParams = JSONObject().put(
      "custom_format", JSONObject()
        .put("width", if (preferredSizeUnit == "px") sizeInches.width.roundToInt() else sizeInches.width)
        .put("height", if (preferredSizeUnit == "px") sizeInches.height.roundToInt() else sizeInches.height)
        .put("unit", preferredSizeUnit)
    )
    val folderId = Folder.currentFolderId()
    // Folder id 0 means no folder, so the key is omitted.
    if (folderId != 0L)
      joParams.put("folder", folderId)

    FirestarterK(
      activity,
      "brand/companies/%s/designs".format(companyId()),
      jsonBody(joParams),
      EnvironmentConfig.baseUrl(),
      authorized = true,
      callback = { result ->
        onDesignCreatedFromImage(
          result, folderId, removeBackground, thumbUrl, item, preferredSizeUnit, sizeInches, joParams
        )
      }
    )
  }
}

fun loadBusinessCategories(activity: FragmentActivity) {
  // A non-empty cache means categories were already loaded, and loading again would add
  // duplicates.
  if (Cache.userFilterCache.isNotEmpty())
    return

  val filePath = "business_categories.json"
  var categoriesFile: FileInputStream? = null
  var openError: IOException? = null

  try {
    categoriesFile = activity.openFileInput(filePath)
  } catch (e: IOException) {
    openError = e
    AppLog.log(e, 3)
  }

  if (openError != null) {
    try {
      // Tries each extraction in turn and stops at the first success. If all three fail, the
      // dialog is shown and categoriesFile stays null, so nothing is cached.
      if (!extractBusinessCategories(1, activity, null, true) &&
        !extractBusinessCategories(3, activity, null, false) &&
        !extractBusinessCategories(2, activity, "en", false)
      )
        throw IOException("Could not find categories_en.json in business_categories.zip")

      categoriesFile = activity.openFileInput(filePath)
    } catch (e: IOException) {
      AppLog.log(e, 6)
      activity.findActivity()?.showContactErrorDialog(ex = e)
    }
  }

  categoriesFile?.let { file ->
    try {
      // use closes the stream even when parsing throws. Parse errors are only logged.
      file.use {
        Cache.userFilterCache.addAll(
          GSON.fromJson<List<BusinessCategory>>(
            InputStreamReader(it),
            object : TypeToken<List<BusinessCategory>>() {}.type
          )
        )
      }
      // userFilterCache keeps only top-level categories, while companyFilterCache gets every level
      // in depth-first pre-order.
      loadCategoriesRecursively(Cache.userFilterCache)
    } catch (t: Throwable) {
      AppLog.log(t, 6)
    }
  }
}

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

fun loadCategoriesRecursively(categories: List<BusinessCategory>) {
  for (category in categories) {
    Cache.companyFilterCache.add(category)
    loadCategoriesRecursively(category.subcategories)
  }
}

fun Context?.showUpgradeScreen(
  reason: String,
  offerIfAvailable: Boolean = true,
  proPlus: Boolean = reason.contains("Use paid") || reason.contains("Remove background")
) {
  // The reason is matched case-insensitively for "brand kit".
  val requestCode = if (reason.contains("brand kit", true)) 6002 else 1122
  val offer = LimitedOffer.current()
  val flow = offer?.let { if (it.screen.contains("upgradeScrollable")) "upgradeScrollable" else "upgrade" }

  // Nothing is shown for a null context or enterprise users. Free users see the limited offer
  // first when allowed, and the upgrade screen only if the offer is not shown.
  if (this != null && !isEnterprise() &&
    (!offerIfAvailable || !isFreeUser() || !showLimitedOffer(offer, reason, requestCode, flow))
  ) {
    if (this is Activity)
      launchForResult(this, UpgradeActivity::class.java, requestCode, "argReason" to reason, "PRO_PLUS_FLOW" to proPlus)
    else {
      val intent = intentFor(this, UpgradeActivity::class.java, "argReason" to reason, "PRO_PLUS_FLOW" to proPlus)
      // Starting an activity from a non-activity context requires a new task.
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
      startActivity(intent)
    }
  }
}

fun Project.shareIntent(uris: List<Uri>, packageName: String?, mimeType: String): Intent {
  val shareTitle = title
  val subject = formattedString(R.string.hey_s_has_shared_a_design_with_you, prefsString(userPrefs(null), "username"))
  val text = if (!description.isNullOrBlank())
    description
  else
    StringBuilder()
      .append(if (!isPrivate && !isUnpublished) "$link\n\n" else "")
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

  val multiple = uris.size > 1
  val intent = Intent(if (multiple) "android.intent.action.SEND_MULTIPLE" else "android.intent.action.SEND")
  intent.setPackage(packageName)
  intent.type = mimeType
  // Flag value 1 is FLAG_GRANT_READ_URI_PERMISSION, which lets the receiver read the shared
  // content URIs.
  intent.flags = 1
  intent.putExtra("android.intent.extra.TITLE", shareTitle)
  intent.putExtra("android.intent.extra.SUBJECT", subject)

  // Pinterest reads the text from its own description extra, not EXTRA_TEXT.
  if (packageName == App.PINTEREST.packageName)
    intent.putExtra("$packageName.EXTRA_DESCRIPTION", text)
  else
    intent.putExtra("android.intent.extra.TEXT", text)

  // An empty uris list attaches no stream.
  if (multiple)
    intent.putParcelableArrayListExtra("android.intent.extra.STREAM", ArrayList(uris))
  else if (uris.size == 1)
    intent.putExtra("android.intent.extra.STREAM", uris.first())

  return intent
}

// The lowest byte holds red, the next green and the one above blue
fun packedRgbToColor(packedRgb: Int): Int {
  // Expects 0..0xFFFFFF. For example, 0x123456 gives blue 0x12, green 0x34 and red 0x56.
  val blue = packedRgb / 65536
  val rest = packedRgb % 65536
  val green = rest / 256
  return Color.rgb(rest % 256, green, blue)
}
