package com.dorderio.app.utilities

import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.ShapeDrawable
import androidx.core.content.FileProvider
import androidx.fragment.app.FragmentActivity
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.dorderio.app.Dorderio
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.model.Cache
import com.dorderio.app.model.Event
import com.dorderio.app.model.Incentive
import com.dorderio.app.model.PaymentMethod
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.network.toSafeHtmlString
import com.dorderio.certificates.R
import com.dorderio.core.util.alertCompatSelector
import com.dorderio.core.util.fromJsonSafely
import com.dorderio.core.util.getLanguageCode
import com.dorderio.core.util.showAlertDialog
import com.google.gson.reflect.TypeToken
import app.resources.EnvironmentConfig
import app.util.Prefs
import app.util.ThemeUtils
import events.EventDispatcher
import logging.Logger2
import models.Ad
import app.model.IncentiveCreditStore
import app.networkcheck.ApiResponse
import java.io.File
import java.util.regex.Pattern
import kotlin.math.abs
import okhttp3.OkHttpClient
import org.json.JSONArray
import org.json.JSONObject

var httpClient: OkHttpClient? = null

val booleanCallback: () -> Boolean = { false }

/**
 * Matches runs of one repeated character, such as "aaa".
 */
val pattern = Pattern.compile("(.)\\1+")
/**
 * Lazily captures each parenthesised text, so "(a)(b)" yields "a" and then "b".
 */
val compiledPattern = Pattern.compile("\\((.+?)\\)")

/** Cuts the text to 220 characters plus an ellipsis, keeping a closing `</pre>` tag. */
fun String.truncateHtmlPreview(): String =
    if (length > 220)
        /**
         * A 300-character text ending in "</pre>" becomes 220 characters, "..." and "</pre>", 229
         * in all.
         */
        substring(0, 220) + "..." + (if (endsWith("</pre>")) "</pre>" else "")
    else
        this

fun FragmentActivity.createViewFileIntent(file: File): Intent = Intent(Intent.ACTION_VIEW).apply {
    val uriForFile = FileProvider.getUriForFile(this@createViewFileIntent, "${this@createViewFileIntent.packageName}.fileprovider", file)
    val type = contentResolver?.getType(uriForFile)
    // If the resolver reports no type, or the same type that mimeType gives for an empty string,
    // the type is taken from the file itself instead.
    setDataAndType(uriForFile, if (type == null || type == mimeType("")) mimeType(kotlin.io.a_2.k1(file)) else type)

    // Without the read grant the receiving app cannot open the content URI.
    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
}

/**
 * Lets the user pick from a list of the other apps that open [file] through the content provider.
 * If [includeSelf] is set, the chooser is built; otherwise the plain view intent is returned.
 */
fun FragmentActivity.createFileChooserIntent(file: File, includeSelf: Boolean): Intent {

    val viewInternalFileIntent = createViewFileIntent(file)

    if (!includeSelf)
        return viewInternalFileIntent
    else {
        val intents = mutableListOf<Intent>()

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

        return if (intents.isEmpty()) {
            // We have no app to receive the file
            viewInternalFileIntent
        } else if (intents.size == 1) {
            intents.single()
        } else {
            // The first intent is the chooser target and the rest go in as initial intents, so
            // each app is listed once; with 3 apps the chooser wraps the first and adds 2 extras.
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
    val fill = Logger2.withAlpha(color, alpha)
    when (this) {
        is ShapeDrawable -> (mutate() as ShapeDrawable).apply {
            paint.color = fill
            if (!skipStroke) paint.strokeWidth = 2f
        }
        is GradientDrawable -> (mutate() as GradientDrawable).apply {
            setColor(fill)

            if (!skipStroke) {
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

fun Purchase.recordPurchase(context: Context, details: SkuDetails?, subs: Boolean, callback: ((ApiResponse<out Any>) -> Unit)?) {
    val orderId: String = this.orderId
    // The purchase's first sku is preferred, and details.sku is used only when the purchase lists
    // none.
    var subscriptionId = skus.firstOrNull()

    if (subscriptionId == null)
        subscriptionId = details?.sku

    if (subs)
        Prefs.putStringSet(prefs, "prefsKeyOrderIds", orderIds + orderId)
    else
        Prefs.putStringSet(prefs, "prefsKeyOneOffOrderIds", Prefs.getStringSet(prefs, "prefsKeyOneOffOrderIds") + orderId)

    Prefs.putObject(Prefs.defaultPrefs(null), "prefsKeyProductFor_$orderId", subscriptionId, null)

    val params = JSONObject()
            .put("order_id", orderId)
            .put(if (subs) "subscription_id" else "product_id", subscriptionId)
            .put("purchase_token", purchaseToken)
            .put("package_name", ThemeUtils.packageName.removeSuffix(".debug"))

    // Price fields are sent only when details describes one of the purchased skus.
    if (details != null && details.sku in skus) {
        params
                .put("currency", details.b.optString("price_currency_code"))
                .put("full_price", (details.e() / 1e6).toString())
                .put("introductory_price", (details.introductoryPriceAmountMicros / 1e6).toString())
    }

    processPayment(context, params, PaymentMethod.GOOGLE, false, callback)
}

fun Context.selectBrandKitContext(callbackOnDismiss: Boolean, basedOn: BrandKitContext, callback: (BrandKitContext) -> Unit) {
    // Picking an item also dismisses the dialog, so this flag keeps the dismiss listener from
    // calling back a second time.
    var reacted = false
    val dialog = showAlertDialog(
        alertCompatSelector(
            this,
            ThemeUtils.getString(R.string.choose_asset_library),
            listOf(ThemeUtils.getString(R.string.my_assets), ThemeUtils.getString(R.string.workspace_assets))
        ) { index: Int ->
            reacted = true
            // Index 1 is the workspace list and index 0 is the user's own assets.
            callback(basedOn.forWorkspace(index == 1))
        }
    )
    if (callbackOnDismiss)
        // Closing the dialog without a choice hands back basedOn unchanged. With no dialog shown,
        // no listener is set.
        dialog?.setOnDismissListener { if (!reacted) callback(basedOn) }
}

/** Returns a file from [ThemeUtils.storageRoot], or null when the device has no accessible file system. */
fun accessibleStorageDir(): File? = try {
    kotlin.io.a_2.i1(ThemeUtils.storageRoot)
} catch (e: Throwable) {
    Logger2.logError(Exception("Device does not have an accessible file system!", e))
    null
}

fun Context.fetchAds(callback: (List<Ad>?) -> Unit) {
    // Company flow always gets an empty list without a request.
    if (isCompanyFlow)
        Cache.ads = ArrayList()
    else if (isMainApp && !isMicroApp)
        Cache.ads = mutableListOf(Ad().apply {
            id = "upgrade"
            val trialDays = trialDaysLeft(false)
            buttonText = if (trialDays > 0) ThemeUtils.getQuantityString(R.plurals.p_try_pro_plus_for_d_days, trialDays)
            else ThemeUtils.getString(R.string.upgrade_now)
            headline = ThemeUtils.getString(R.string.ready_to_create_beautiful_graphics_10x_faster_q)
        })
    else if (isCompanionApp)
        Cache.ads = mutableListOf(Ad().apply {
            id = "upgrade"
            val trialDays = trialDaysLeft(false)
            buttonText = if (trialDays > 0) ThemeUtils.getQuantityString(R.plurals.p_try_pro_plus_for_d_days, trialDays)
            else ThemeUtils.getString(R.string.upgrade_now)
            headline = ThemeUtils.formatString(R.string.ready_to_take_your_s_to_the_next_level_q, ThemeUtils.getString(R.string.app_creation_name))
        }, Ad().apply {
            id = "dorderio"
            packageName = App.DORDERIO.packageName.removeSuffix(".debug")
            headline = ThemeUtils.getString(R.string.want_to_design_more_q)
            body = ThemeUtils.getString(R.string.join_the_4_million_plus_people_using_dorderio_etc)
            appName = "Layoutly"
            appTagline = ThemeUtils.getString(R.string.graphic_maker_and_design_creator)
        })
    else if (Cache.ads == null && System.currentTimeMillis() - Prefs.getLong(Prefs.defaultPrefs(null), "prefsKeyLastAdsListUpdate") <= EnvironmentConfig.adsListValidity) {
        // The stored list is still recent enough to be used
        Cache.ads = Prefs.getObject(Prefs.defaultPrefs(null), "prefsKeyAdsList", object : TypeToken<List<Ad>>() {})
        // An empty stored list is treated as absent so the list is fetched again.
        if (Cache.ads?.isEmpty() == true)
            Cache.ads = null
        onAdsListUpdated()
    }

    val ads = Cache.ads
    // A cached list, even an empty one, skips the network request.
    if (ads != null)
        callback(ads)
    else {
        FirestarterK<Any>(this, "config/ads.json", null, "https://static.cdn.example/assets/") {
            if (it.result != null) {
                val list = fromJsonSafely((it.result as JSONArray).toString(), object : TypeToken<List<Ad>>() {}, "")
                // A list that fails to parse is cached as empty, so no further fetch happens while
                // Cache.ads holds it.
                Cache.ads = list ?: ArrayList()
                Prefs.putObject(Prefs.defaultPrefs(null), "prefsKeyAdsList", Cache.ads!!, object : TypeToken<List<Ad>>() {})
                Prefs.putLong(Prefs.defaultPrefs(null), "prefsKeyLastAdsListUpdate", System.currentTimeMillis())
                onAdsListUpdated()
                callback(Cache.ads)
            } else
                callback(null)
        }
    }
}

fun fetchAvailableActions(context: Context, callback: ((Boolean) -> Unit)?) {
    if (isCompanyFlow || !isCreditsEnabled)
        callback?.invoke(true)
    else {
        FirestarterK<Any>(context, "affiliation/fundingsource/onboardingactions", null, EnvironmentConfig.apiUrl) {
            val response = it.result
            // A 204 counts as success with no actions, which clears the stored actions. Any other
            // empty result fails.
            if (response == null && it.code != 204) {
                if (response != null)
                    Logger2.report(Exception("Weird result for affiliation/fundingsource/onboardingactions ${it.code}: ${response.toSafeHtmlString()}"))

                callback?.invoke(false)
            } else {
                if (response != null)
                    Prefs.putString(Prefs.defaultPrefs(null), "prefsKeyAvailableActions", (it.result as JSONArray).toString())
                else
                    Prefs.remove(Prefs.defaultPrefs(null), "prefsKeyAvailableActions")

                if (Prefs.getBoolean(Prefs.defaultPrefs(null), "validated"))
                    IncentiveCreditStore.useCredit(Incentive.VALIDATE)

                if (!isAccountOnHold && IncentiveCreditStore.findOrCreate(Incentive.SETUP).usesLeft > 0) {
                    if (isMainApp && !isMicroApp) {
                        // Pending language and country codes are written once, and existing values
                        // are kept.
                        if (!prefs.contains("prefsKeyPendingLanguageCode"))
                            Prefs.putString(prefs, "prefsKeyPendingLanguageCode", getLanguageCode(locale))
                        if (!prefs.contains("prefsKeyPendingCountryCode"))
                            Prefs.putString(prefs, "prefsKeyPendingCountryCode", locale.country)
                    }

                    // Only the first run posts the event with allowReceiptWithoutPrompt set. The
                    // flag written next makes later runs post the plain command.
                    if (!prefs.contains("prefsKeyNew")) {
                        Event("cmdNotifyCreditChanged", allowReceiptWithoutPrompt = !prefs.contains("prefsKeyNew")).post(0L)
                        Prefs.putBoolean(prefs, "prefsKeyNew", true)
                    } else
                        EventDispatcher.post("cmdNotifyCreditChanged", 0L)
                } else
                    EventDispatcher.post("cmdNotifyCreditChanged", 0L)

                callback?.invoke(true)
            }
        }
    }
}

fun withConfig(context: Context?, quick: Boolean, validityPeriod: Long, callback: ((Boolean) -> Unit)?) {
    // The application context is captured so no activity is held during the fetch. It is null when
    // context is null.
    context?.applicationContext.let { contextAtStart ->
        val config = Dorderio.config
        // The stored config is reused only when it has editor, print and fonts sections and was
        // updated within validityPeriod ms. With 3600000 and an update 30 minutes ago, nothing is
        // fetched.
        if (
            config?.optJSONObject("editor") != null &&
            config.optJSONObject("print") != null &&
            config.optJSONObject("fonts") != null &&
            System.currentTimeMillis() - Prefs.getLong(Prefs.defaultPrefs(null), "prefsKeyLastConfigUpdate") <= validityPeriod
        )
            callback?.invoke(true)
        else {
            fetchConfig(contextAtStart, {
                // Success means the fetch returned a non-null result.
                callback?.invoke(it.result != null)
            }, quick)
        }
    }
}
