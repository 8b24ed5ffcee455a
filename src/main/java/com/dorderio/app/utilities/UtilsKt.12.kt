package com.dorderio.app.utilities

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Matrix
import android.os.Bundle
import android.text.Spanned
import androidx.fragment.app.FragmentActivity
import com.dorderio.app.model.Cache
import com.dorderio.app.model.Event
import com.dorderio.app.model.Media
import com.dorderio.app.model.UnitFilter
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.network.MethodType
import com.dorderio.app.network.toSafeHtmlString
import com.dorderio.certificates.R
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.util.doAsync
import com.dorderio.core.util.fileFrom
import com.dorderio.core.util.showToast
import com.dorderio.core.util.showToastRes
import com.dorderio.core.util.toLowerUs
import config.Constants
import de.greenrobot.event.EventBus
import helpers.formatString
import helpers.getNonNullString
import helpers.putBooleanValue
import helpers.putStringValue
import helpers.sharedPreferences
import network.ApiResult
import okhttp3.OkHttpClient
import org.json.JSONArray
import org.json.JSONObject
import security.encodePassword
import server.baseUrl
import java.util.Locale

/** Country code that takes precedence over the app locale's country */
var countryCode: String? = null

lateinit var httpClient: OkHttpClient

fun extensionOf(photo: Media): String = if (photo.confirmedExtension != null) {
    ".${photo.confirmedExtension}"
} else {
    val suffix = if (photo.type == Media.typeYouTubeVideo)
        // Takes the last four characters of the URL, so "…/pic.gif" gives ".gif".
        photo.thumbUrl?.substring(photo.thumbUrl!!.length - 4)
    else
        photo.fileUrl?.substring(photo.fileUrl!!.length - 4)

    // A GIF suffix maps to ".png". Any other suffix, or a null URL, maps to ".jpg".
    if (!suffix.equals(".png", true) && !suffix.equals(".gif", true)) ".jpg" else ".png"
}

/** Notifies listeners when the automatic unit filter resolves to other formats for the current country */
fun refreshAutoUnitFilter() {
    if (currentUnitFilter() == UnitFilter.AUTO) {
        try {
            val country = countryCode ?: appLocale().country
            // Only the US and Canada resolve to US sizes. Every other country resolves to
            // international sizes.
            val localFilter = if (country == Locale.US.country || country == Locale.CANADA.country)
                UnitFilter.US_SIZES
            else
                UnitFilter.INTERNATIONAL_SIZES

            if (!a2.a_2.i0(localFilter.formats, currentUnitFilter().formats)) {
                Event("cmdNotifyFormatsChanged").post(0L)
                Event("cmdUnitFilterSelected", currentUnitFilter()).post(0L)
            }
        } catch (t: Throwable) {
            e3.l_2.N1(t, 6)
        }
    }
}

fun ToolbarActivity.handleTtf(intent: Intent?, extras: Bundle?) {
    if (intent != null) {
        showProgress(R.string.loading)
        fileFrom(intent, extensionFor = { "ttf" }) { file, _ ->
            val extension = file?.extension?.toLowerUs()
            // OTF files and files of other known types are rejected
            if (extension != "otf" && (file == null || extension?.let { Constants.mimeTypes[it] } == null)) {
                // A null file means the picked content could not be read, which gets its own
                // message.
                if (file != null)
                    doAsync { uploadFont(file, extension, extras) }
                else if (isAlive())
                    showToastRes(R.string.the_selected_file_seems_to_be_missing)
            } else if (isAlive())
                showToastRes(R.string.please_select_a_ttf_file)
        }
    }
}

fun Bitmap.rotate(degrees: Int, flipHorizontally: Boolean, flipVertically: Boolean): Bitmap =
    if (degrees != 0 || flipHorizontally || flipVertically) {
        try {
            val m = Matrix()
            // Both rotation and flips pivot on the centre. preScale applies each flip before the
            // rotation.
            m.setRotate(degrees.toFloat(), width / 2f, height / 2f)
            if (flipHorizontally)
                m.preScale(-1f, 1f, width / 2f, height / 2f)
            if (flipVertically)
                m.preScale(1f, -1f, width / 2f, height / 2f)
            val rotated = Bitmap.createBitmap(this, 0, 0, width, height, m, true)
            // Recycling is skipped when createBitmap hands back the same instance, since that
            // bitmap is the result.
            if (rotated != this)
                recycle()
            rotated
        } catch (e: OutOfMemoryError) {
            e3.l_2.m(Exception("Failed to rotate $width x $height bitmap by $degrees degrees", e))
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

    // With repeated pairs the last one wins; otherwise a locale left pending by an earlier failed
    // request is sent again.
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
        // Walking the indices backwards keeps unvisited entries in place when remove(i) shifts the
        // rest of the array down.
        val type = array.getJSONObject(i)?.optString("type")
        if (!type.isNullOrEmpty()) {
            // Only the first pair of a repeated type updates the stored entry; any later pair of
            // that type stays in detailList and is appended as a new entry.
            val index = detailList.indexOfFirst { it.first == type }
            if (index > -1) {
                // removeAt consumes the pair, so detailList afterwards holds only types with no
                // stored entry yet, which the loop below appends.
                val content = detailList.removeAt(index).second
                if (content.isNotEmpty())
                    array.getJSONObject(i).put("content", content)
                else
                    array.remove(i)
            }
        } else
            array.remove(i)
    }

    // Empty values are dropped here, so a cleared type is never added back as a new entry.
    for ((key, value) in detailList.filter { it.second.isNotEmpty() }) {
        val content = when (key) {
            "language_code" -> kotlin.text.b_2.R("\"", value)
            "country_code" -> kotlin.text.b_2.R("\"", value.toLowerUs())
            else -> value
        }
        array.put(JSONObject().put("type", key).put("content", content))
    }

    val joParams = JSONObject().put("details", array)

    // When signed out, the details are only cached locally and the callback gets a made-up 200
    // result.
    if (!isSignedIn()) {
        Cache.saveUserDetails(array, userPrefs)
        callback?.invoke(ApiResult(joParams, 200))
        andDo?.invoke()
    } else {
        // Compared against the stored email before the request, so an unchanged email is not
        // treated as a change.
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
            this, "business/users/me", toJsonBody(joParams), baseUrl(),
            methodType = MethodType.PATCH, handleErrors = true
        ) {
            // Success needs both a parsed body and a status below 300.
            val success = it.result != null && it.status < 300
            val handled = if (!success) {
                if (it.status == 409 && changingEmail) {
                    showToast(formatString(R.string.such_email_already_exists_on_s, Constants.appName()))
                    true
                } else if (it.status == 401 && password != null) {
                    showToastRes(R.string.incorrect_password)
                    true
                } else {
                    if (it.result != null)
                        e3.l_2.x(Exception("Weird result for business/users/me ${it.status}: ${toSafeHtmlString(it.result)}"))
                    // The active user can change while the request is in flight, so per-user side
                    // effects only run if the prefs captured at call time still belong to the
                    // active user.
                    if (userPrefs == activeUserPrefs())
                        // Keeping the locale pending lets the next call pick it up again through
                        // the prefs fallback above.
                        savePendingLocale(languageCode, country)
                    false
                }
            } else {
                if (userPrefs == activeUserPrefs()) {
                    if (!languageCode.isNullOrEmpty())
                        EventBus.getDefault().post(ToolbarActivity.LocaleChanged())
                    if (changingEmail) {
                        sharedPreferences(null).putBooleanValue("validated", false)
                        sharedPreferences(null).putStringValue("user_email", email!!)
                    }
                    if (!password.isNullOrEmpty())
                        savePassword(password)
                }

                // The returned details go into the prefs captured at call time, even if another
                // user is now active.
                Cache.saveUserDetails(it.result!!.getJSONArray("details"), userPrefs)

                if (userPrefs == activeUserPrefs())
                    andDo?.invoke()
                false
            }

            // A callback that returns false suppresses the generic error. Cases that already
            // showed their own toast never get it.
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
    apiUrl = "https://static.example/assets/", longTimeout = longTimeout
) {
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

fun withSearchProviders(context: Context, callback: (searchProviders: Map<String, List<String>>) -> Unit) {
    logIn(context) {
        val result = Cache.detailsCache

        if (result.isNotEmpty() && Cache.sizeCache.isNotEmpty())
            callback(result)
        else if (Cache.sizeCache.isEmpty())
            fetchOneOffPricing(context) { loaded ->
                if (loaded && Cache.sizeCache.isNotEmpty())
                    // The recursion only happens once sizeCache is non-empty, so it cannot come
                    // back to this branch.
                    withSearchProviders(context, callback)
                else
                    callback(emptyMap())
            }
        else
            FirestarterK<JSONArray>(context, "business/marketplace/providers", apiUrl = baseUrl()) { response ->
                val searchProviders = mutableMapOf<String, MutableList<String>>()
                response.result?.let { json ->
                    for (i in 0 until json.length()) {
                        // Entries that are not JSON objects are skipped. Provider names are
                        // grouped under their search_provider value.
                        val provider = json.optJSONObject(i) ?: continue
                        searchProviders.getOrPut(provider.optString("search_provider")) { mutableListOf() } +=
                            provider.optString("name")
                    }
                }
                // A failed request yields an empty map.
                callback(searchProviders)
            }
    }
}
