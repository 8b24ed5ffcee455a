/*
 * Resolves fonts for the app and maintains a process-wide catalogue of Google web fonts, its
 * language subsets and the subset of families the app config supports. The catalogue comes from
 * the network or from a copy kept in preferences. The subsets and supported families are derived
 * from it lazily, so `fetchGoogle` or `fetchSupported` should finish before those lists are read.
 * `loadTypeface` tries four sources in turn: a bundled resource, a weak in-memory cache, the
 * downloadable-fonts provider working on a small ring of HandlerThreads, and finally a direct
 * download into a disk cache through `loadFontFromUrl`. The brand-kit methods converge on
 * `addFontToBrandKit`, which PATCHes or POSTs a font to the API and merges the server's reply into
 * the local brand-kit lists. The language picker builds a dialog from the subsets and stores or
 * broadcasts the chosen subset.
 */
package com.dorderio.app.utilities

import app.resources.EnvironmentConfig

import android.content.Context
import android.graphics.Typeface
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.util.SparseArray
import android.view.View
import android.widget.EditText
import androidx.core.content.res.ResourcesCompat
import androidx.core.provider.FontRequest
import androidx.core.provider.FontsContractCompat
import androidx.fragment.app.FragmentActivity
import base.activityOf
import base.appFilesDir
import app.util.ThemeUtils.getColor
import app.util.ThemeUtils.formatString
import base.readList
import base.readLong
import app.util.readString
import com.dorderio.app.utilities.prefs
import app.util.ThemeUtils.getString
import base.writeLong
import base.writeString
import com.dorderio.app.Dorderio
import com.dorderio.app.fragments.library.BrandKitAssetType
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.model.BrandKitFont
import com.dorderio.app.model.Event
import com.dorderio.app.model.brandKitFontFamilies
import com.dorderio.app.model.brandKitFonts
import com.dorderio.app.model.setBrandKitFontFamilies
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.network.MethodType
import com.dorderio.app.utilities.test.fontPicker
import com.dorderio.certificates.R
import com.dorderio.core.base.recycler.Recycler
import com.dorderio.core.util.doAsync
import com.dorderio.core.util.alertCompatSelector
import com.dorderio.core.util.parseJson
import com.dorderio.core.util.selector
import com.dorderio.core.util.showCompat
import com.dorderio.core.util.toast
import com.dorderio.core.util.toolbarActivity
import com.dorderio.core.view.TextInputEditText
import com.google.gson.reflect.TypeToken
import config.CONFIG_MAX_AGE
import config.GOOGLE_FONTS_MAX_AGE
import fonts.DefaultFonts
import urls.withHttpPrefix
import com.dorderio.core.util.L
import app.model.FontFamily
import app.model.WebFont as GoogleFontFamily
import app.search.AppUtils.isOnline
import app.search.AppUtils.isHttpUrl
import app.networkcheck.ApiResponse
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response
import okio.buffer
import okio.sink
import org.jetbrains.anko.uiThread
import org.json.JSONObject
import java.io.File
import java.io.IOException
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.max

object Fonts {

    /**
     * The JVM getter is renamed because a plain `googleFonts` property would compile to a
     * `getGoogleFonts()` method, which clashes with the function of that name further down.
     */
    @get:JvmName("googleFontsValue")
    val googleFonts = CopyOnWriteArrayList<GoogleFontFamily>() // List of google web font families to choose from when using the Font Picker
    val fontFamilies = CopyOnWriteArrayList<FontFamily>()

    private val languageSubsets = CopyOnWriteArrayList<String>() // List of languages subsets listed at end of the Font Picker
    /**
     * Renamed for the same JVM-signature reason as `googleFonts`: the default getter would clash
     * with `getSupportedFonts()`. The list starts empty and is assigned once by
     * `getSupportedFonts`.
     */
    @get:JvmName("supportedFontsValue")
    var supportedFonts: List<FontFamily> = emptyList() // List of google font families supported in Dorderio
    /**
     * A bounded typeface cache keyed by (family, style) and kept in insertion order. After an
     * insert pushes the size to 65, `removeEldestEntry` returns true and the oldest key is
     * evicted, so at most 64 entries remain. Values are weak references, so a typeface can also
     * vanish when it is collected; a cleared reference reads as null and counts as a miss. Every
     * read and write happens under `synchronized(GOOGLE_TYPEFACES)`.
     */
    private val GOOGLE_TYPEFACES = object : LinkedHashMap<Pair<String, String>, WeakReference<Typeface>>() {
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<Pair<String, String>, WeakReference<Typeface>>?): Boolean = size > 64
    }

    /**
     * A ring of up to four font-request threads, indexed 0..3. `requestThreadIndex` is the next
     * slot to use and wraps from 3 back to 0. `loadTypeface` reads and advances both fields only
     * while holding the `fontRequestThreads` lock.
     */
    private val fontRequestThreads = SparseArray<HandlerThread>()
    private var requestThreadIndex = 0

    private var emptyLanguage = "" // Stored as the font language when none has been saved yet

    val CURRENT_FONT_LANGUAGE: String
        get() {
            // An empty saved value means no language was stored, so the device locale is consulted
            // instead.
            var language = readString(prefs(null), "prefsKeyFontLanguage")

            if (language.isEmpty()) {
                val locale = appLocale()

                // The locale's language code is mapped to a Google Fonts subset name, and any code
                // not listed falls to "latin". Chinese also checks the country and the script.
                // zh-HK gives "chinese-hongkong". zh-TW passes the HK check but fails the `country
                // != "TW"` test, so it gives "chinese-traditional". zh-CN with no Hant script
                // gives "chinese-simplified".
                language = when (locale.language) {
                    "ar" -> "arabic"
                    "be", "bg", "bs", "mk", "os", "ru", "sr", "tg", "uk", "uz" -> "cyrillic"
                    "bn" -> "bengali"
                    "bo" -> "tibetan"
                    "el" -> "greek"
                    "gu" -> "gujarati"
                    "he", "iw" -> "hebrew"
                    "hi", "ks", "mr", "ne", "sa", "brx", "kok", "mua" -> "devanagari"
                    "ja" -> "japanese"
                    "km" -> "khmer"
                    "kn" -> "kannada"
                    "ko" -> "korean"
                    "ml" -> "malayalam"
                    "my" -> "myanmar"
                    "or" -> "oriya"
                    "pa" -> "gurmukhi"
                    "si" -> "sinhala"
                    "ta" -> "tamil"
                    "te" -> "telugu"
                    "th" -> "thai"
                    "vi" -> "vietnamese"
                    "zh" -> "chinese-" + if (locale.country == "HK")
                        "hongkong"
                    else if (locale.script != "Hant" && locale.country != "TW" && locale.country != "MO")
                        "simplified"
                    else
                        "traditional"
                    "af", "ca", "cs", "cy", "eo", "et", "hr", "hu", "kl", "lt", "lv", "mt", "nl", "pl", "ro", "se",
                    "sk", "sl", "sq", "tr", "smn" -> "latin-ext"
                    else -> "latin"
                }

                writeString(prefs(null), "prefsKeyFontLanguage", emptyLanguage)
            }

            return language
        }

    /**
     * Adds a single font file to the user's brand kit.
     * */
    fun addFontUrlToBrandKit(context: Context, brandKitContext: BrandKitContext, url: String, family: String, variant: String, ignoreVariant: Boolean = false, callback: (BrandKitFont?) -> Unit) {
        // Wraps the single URL as a one-entry (variant, url) list. With `alwaysAddNew = false`, a
        // brand-kit font whose family matches is patched instead of a new one being created, and a
        // success message is shown.
        addFontToBrandKit(context, brandKitContext, family, listOf(variant to url), ignoreVariant, alwaysAddNew = false, showSuccessMessage = true, callback = callback)
    }

    /**
     * Maps a URL to a file inside `fontCache` under `appFilesDir`, creating that directory on
     * first use. The `download` flag selects the temporary name used while a download is in
     * progress.
     */
    private fun getFontCacheFile(url: String, download: Boolean): File {
        val cache = File(appFilesDir, "fontCache")

        if (!cache.exists())
            cache.mkdirs()

        val path = Regex("[/:.-]").replace(url, "") + if (download) ".download" else ""

        return File(cache, path)
    }

    /**
     * With a null context the method returns at once and the callback is never invoked. Otherwise
     * the work runs off the main thread, and the callback is always delivered through `uiThread`.
     * It receives true when the catalogue is available from memory, from the request, or from the
     * stored copy.
     */
    fun fetchGoogle(context: Context?, callback: ((success: Boolean) -> Unit)?) {
        if (context == null)
            return

        context.doAsync {
            val list = getGoogleFonts()

            // Locking on the catalogue list serialises the emptiness check and the start of the
            // request among concurrent callers. The re-check through `getGoogleFonts()` can also
            // refill the list from preferences while the stored copy is younger than
            // `GOOGLE_FONTS_MAX_AGE`.
            synchronized(list) {
                if (getGoogleFonts().isNotEmpty())
                    uiThread {
                        callback?.invoke(true)
                    }
                else
                    FirestarterK<JSONObject>(
                        weakRef.get(),
                        "webfonts/v1/webfonts?key=" + getString(R.string.google_web_fonts_api_key),
                        null,
                        "https://www.googleapis.com/",
                        true,
                        true,
                        completion = f@ { response: ApiResponse<JSONObject> ->
                            val data = response.result

                            // A missing result means the request failed; a 403 is additionally
                            // logged. The fallback then takes the stored catalogue regardless of
                            // its age.
                            if (data == null) {
                                if (response.status == 403)
                                    L.e(Exception("Google fonts 403"))

                                // Unlike `getGoogleFonts`, this read applies no age limit. A stale
                                // copy is preferred to no catalogue at all.
                                val cache = readList(prefs(null), "prefsKeyGoogleFonts", object : TypeToken<List<GoogleFontFamily>>() {})

                                getGoogleFonts().addAll(cache)

                                // Subsets are derived from the catalogue just loaded, so they must
                                // be computed after `addAll`.
                                getLanguageSubsets()

                                uiThread {
                                    if (cache.isNotEmpty())
                                        callback?.invoke(true)
                                    else {
                                        // The toast needs an activity; without one nothing is
                                        // shown, but the callback still receives false.
                                        val a = activityOf(it)

                                        if (a != null)
                                            a.toast(
                                                getString(R.string.could_not_access_google_fonts)
                                                        + '\n' +
                                                        getString(
                                                            if (isOnline(it))
                                                                R.string.please_try_again_soon
                                                            else
                                                                R.string.please_check_your_connection
                                                        )
                                            )

                                        callback?.invoke(false)
                                    }
                                }

                                return@f
                            }

                            // The raw "items" array is both parsed and saved verbatim, so a later
                            // `readList` of the same key parses the same shape. The timestamp
                            // written next drives the age check in `getGoogleFonts`.
                            val fonts = data.getJSONArray("items").toString()

                            // If parsing yields null, nothing is added to the catalogue, yet the
                            // raw JSON and the timestamp are still saved and the callback still
                            // receives true.
                            val list = parseJson<List<GoogleFontFamily>>(fonts, object : TypeToken<List<GoogleFontFamily>>() {}, "")

                            getGoogleFonts().addAll(list ?: emptyList())

                            writeString(prefs(null), "prefsKeyGoogleFonts", fonts)
                            writeLong(prefs(null), "prefsKeyLastGoogleFontsUpdate", System.currentTimeMillis())

                            getLanguageSubsets()

                            uiThread {
                                callback?.invoke(true)
                            }
                        }
                    )
            }
        }
    }

    /**
     * Uses the context's hash code as the SparseArray key. A missing entry makes both calls
     * no-ops. `quitSafely` lets messages already due run before the looper stops.
     */
    fun removeFontRequestThread(context: Context) {
        fontRequestThreads[context.hashCode()]?.quitSafely()
        fontRequestThreads.remove(context.hashCode())
    }

    /**
     * Reports success exactly when `loadFontFromUrl` posts a non-null typeface to the handler.
     */
    fun fetch(handler: Handler, ttfUrl: String, callback: (success: Boolean) -> Unit) = loadFontFromUrl(handler, ttfUrl) { callback(it != null) }

    fun fetchSupported(context: Context, ignore403: Boolean = false, configMaxAge: Long = CONFIG_MAX_AGE, callback: ((success: Boolean) -> Unit)? = null) {
        // Runs in two stages: the Google catalogue first, then `withConfig` with the given maximum
        // config age. A failed first stage reports false without touching the config.
        fetchGoogle(context) { if (it) withConfig(context, false, configMaxAge, callback) else callback?.invoke(false) }
    }

    /** The fonts the app supports (the Google families named in the config). */
    val customFonts: List<FontFamily> get() = getSupportedFonts()

    /** Fetches what [customFonts] is built from; without a context nothing is fetched. */
    fun fetchCustomFonts(context: Context?, callback: (success: Boolean) -> Unit) {
        // Unlike `fetchGoogle`, which returns silently on a null context, this method reports
        // false right away.
        if (context != null) fetchSupported(context, callback = callback) else callback(false)
    }

    /**
     * Runs off the main thread and takes one of two paths. If a brand-kit font exists whose
     * family, with non-letter and non-digit characters stripped, equals `family`, a patched copy
     * is PATCHed. Otherwise, or when `alwaysAddNew` is set, a new font is POSTed. Both paths end
     * in `endpointCallback`, which merges the reply into the local brand-kit lists and then calls
     * `callback`. A 412 reply retries as a forced new font; any other failure shows a message and
     * calls back null.
     */
    fun addFontToBrandKit(context: Context, brandKitContext: BrandKitContext, family: String, variants: List<Pair<String, String>>, ignoreVariant: Boolean, alwaysAddNew: Boolean, showSuccessMessage: Boolean, callback: (font: BrandKitFont?) -> Unit) {
        context.doAsync {
            // Declared before either request is built because the PATCH and POST paths share it.
            val endpointCallback: (ApiResponse<JSONObject>) -> Unit = { response: ApiResponse<JSONObject> ->
                val joFont = response.result

                if (joFont != null)
                    weakRef.get()?.doAsync {
                        val font = BrandKitFont(joFont)

                        // Each family from the reply is handled in one of two ways. If the brand
                        // kit has no family of that name, the font is prepended to `brandKitFonts`
                        // and the family is kept so it can be appended below. If the family
                        // already exists, each source is merged into the stored font and null is
                        // returned, so the family is not added twice.
                        val fontFamilies = brandKitContext.toFontFamilies(mutableListOf(font)).mapNotNull { fontFamily ->
                            val existingFamily = brandKitFontFamilies(brandKitContext)?.find { it.family == fontFamily.family }

                            when {
                                existingFamily == null -> {
                                    brandKitFonts(brandKitContext)?.add(0, font)
                                    fontFamily
                                }
                                font.sources.isNotEmpty() -> {
                                    val userFont = brandKitFonts(brandKitContext)?.find { it.family == existingFamily.family }

                                    font.sources.forEach {
                                        val value = it.variant.normalizeStyle()

                                        // Within the stored font, a source whose variant equals
                                        // the raw or the normalized variant gets the new URL. If
                                        // there is none, the incoming source is appended.
                                        userFont?.let { font ->
                                            font.sources.find { a -> a.variant == it.variant || a.variant == value }?.let { a ->
                                                a.source = it.url
                                            } ?: font.sources.add(it)
                                        }

                                        // An existing family keeps its current URL for a style it
                                        // already has; only missing styles are filled in.
                                        if (!existingFamily.styles.containsKey(value))
                                            existingFamily.styles[value] = it.url
                                    }

                                    null
                                }
                                else -> null
                            }
                        }

                        // The merged list is rebuilt, extended with the new families, sorted by
                        // family name and stored. Nothing is stored when the brand kit has no
                        // family list.
                        brandKitFontFamilies(brandKitContext)?.let {
                            val newBrandkitFonts = it.toMutableList()
                            newBrandkitFonts += fontFamilies
                            newBrandkitFonts.sortBy { font -> font.family }
                            setBrandKitFontFamilies(brandKitContext, newBrandkitFonts)
                        }

                        // The Google family is marked available only if the uploaded variants
                        // cover all of its variants. For example, Google variants [regular,
                        // italic, 700] against uploaded [regular, 700] gives false.
                        val googleFont = getGoogleFonts().find { it.family == family }

                        if (googleFont != null) {
                            val styles = font.sources.map { it.variant }
                            googleFont.setAvailableFor(brandKitContext, styles.containsAll(googleFont.variants))
                        }

                        uiThread {
                            if (showSuccessMessage) {
                                // For a single variant, the message names the family plus the
                                // normalized style, with `styleSeparator` matches replaced by
                                // spaces. For several variants it names only the family.
                                val familyName = if (variants.size == 1)
                                    font.family + " " + styleSeparator.replace(font.sources.first().variant.normalizeStyle(), " ")
                                else
                                    font.family

                                val message = formatString(R.string.successfully_uploaded_s, familyName)
                                val a = it.toolbarActivity

                                // A toast is used when there is no toolbar activity or when
                                // `showSnackbar` returns null.
                                if (a == null || a.showSnackbar(
                                        message,
                                        color = getColor(R.color.green, it)
                                    ) == null
                                ) {
                                    it.toast(message)
                                }
                            }

                            // The update event is posted before `callback`, so listeners refresh
                            // independently of the caller.
                            Event("cmdBrandKitItemsUpdated", BrandKitAssetType.FONT).post(0L)

                            callback(font)
                        }
                    }
                else
                    weakRef.get()?.let { context ->
                        if (response.status == 412)
                            // A 412 reply is retried with `alwaysAddNew = true`, which skips the
                            // family lookup and takes the POST path.
                            addFontToBrandKit(
                                context,
                                brandKitContext,
                                family,
                                variants,
                                ignoreVariant = ignoreVariant,
                                alwaysAddNew = true,
                                showSuccessMessage = showSuccessMessage,
                                callback = callback
                            )
                        else {
                            val sb = StringBuilder()
                                .append(getString(R.string.could_not_access_your_brand_kit))
                                .append('\n')

                            // The second line of the message depends on connectivity: "try again
                            // soon" when online, "check your connection" otherwise.
                            val sa = sb.append(
                                getString(
                                    if (isOnline(weakRef.get()))
                                        R.string.please_try_again_soon
                                    else
                                        R.string.please_check_your_connection
                                )
                            ).toString()

                            // A snackbar with an OK action is tried first; `shown` is false when
                            // there is no toolbar activity or it returns null, and the toast below
                            // is then used.
                            val shown = weakRef.get()?.toolbarActivity?.showSnackbar(
                                sa,
                                -2,
                                weakRef.get()?.let { getColor(R.color.error, it) },
                                getString(android.R.string.ok)
                            ) != null

                            if (!shown)
                                weakRef.get()?.toast(sa)

                            callback(null)
                        }
                    }
            }

            val font = if (alwaysAddNew)
                null
            else
                brandKitFonts(brandKitContext)?.find { Regex("[^\\d\\p{L}]").replace(it.family, "") == family }

            if (font != null) {
                val updatedFont = font.clone()
                // Copying the sources into a new ArrayList means the appends below go to the copy,
                // not to the list held by the cached font.
                updatedFont.sources = ArrayList(updatedFont.sources)
                // Each variant either updates the source whose normalized variant equals the
                // normalized style or appends a new source. With `ignoreVariant`, the new source
                // carries only the URL.
                variants.forEach { (style, url) ->
                    val actualStyle = style.normalizeStyle()

                    updatedFont.sources.find { it.variant.normalizeStyle() == actualStyle }?.let {
                        it.source = url
                    } ?: updatedFont.sources.add(
                        if (ignoreVariant)
                            BrandKitFont.FontSource(
                                url
                            )
                        else
                            BrandKitFont.FontSource(
                                url,
                                style
                            )
                    )
                }

                val content = updatedFont.toJson().toString()

                L.i("About to add font: $content")

                // PATCHes the existing font by id. The endpoint is chosen by whether the brand kit
                // belongs to a company.
                FirestarterK<JSONObject>(
                    weakRef.get(),
                    "${BrandKitAssetType.FONT.endpoint(brandKitContext.isCompany)}/${updatedFont.id}",
                    content.toJsonBody(),
                    EnvironmentConfig.getApiUrl(),
                    method = MethodType.PATCH,
                    completion = endpointCallback
                )
            } else {
                // With `ignoreVariant`, the font is built without a family name.
                val newFont = if (ignoreVariant)
                    BrandKitFont()
                else
                    BrandKitFont(family)

                // A new font is ordered one after the last brand-kit font; for example, a last
                // order of 4 gives 5, and an empty list gives 1. When the list itself is null, the
                // font is flagged `ordered` instead.
                brandKitFonts(brandKitContext)?.let {
                    newFont.order = (it.lastOrNull()?.order ?: 0) + 1
                } ?: run {
                    newFont.ordered = true
                }

                newFont.sources.addAll(
                    variants.map { (style, url) ->
                        if (ignoreVariant)
                            BrandKitFont.FontSource(
                                url
                            )
                        else
                            BrandKitFont.FontSource(
                                url,
                                style
                            )
                    }
                )

                val content = newFont.toJson().toString()

                L.i("About to add font: $content")

                // Unlike the PATCH above, no method argument is passed, so the request uses
                // FirestarterK's default method.
                FirestarterK<JSONObject>(
                    weakRef.get(),
                    BrandKitAssetType.FONT.endpoint(brandKitContext.isCompany),
                    content.toJsonBody(),
                    EnvironmentConfig.getApiUrl(),
                    completion = endpointCallback
                )
            }
        }
    }

    /** Adds every style of the Google font [font] to the user's (or the workspace's) brand kit. */
    fun addFont(activity: FragmentActivity, font: GoogleFontFamily, callback: (font: BrandKitFont?) -> Unit) =
        addFontToBrandKit(activity, BrandKitContext.default, font.family, font.files.toList(), ignoreVariant = false, alwaysAddNew = false, showSuccessMessage = false, callback = callback)

    /** Deletes the brand kit font [font]; [callback] gets the server's answer (204 when deleted). */
    fun removeFont(activity: FragmentActivity, font: BrandKitFont, callback: (ApiResponse<*>) -> Unit) {
        // A font without its own context is treated as belonging to the default brand kit.
        val brandKitContext = font.context ?: BrandKitContext.default
        FirestarterK<Any>(
            activity,
            "${BrandKitAssetType.FONT.endpoint(brandKitContext.isCompany)}/${font.id}",
            env = EnvironmentConfig.getApiUrl(),
            method = MethodType.DELETE,
            completion = { callback(it) }
        )
    }

    /**
     * Same as `addFont` but for an arbitrary brand kit and URL list; no success message is shown.
     */
    fun addFontFamilyToBrandKit(activity: FragmentActivity, brandKitContext: BrandKitContext, family: String, urls: ArrayList<Pair<String, String>>, callback: (font: BrandKitFont?) -> Unit) = addFontToBrandKit(activity, brandKitContext, family, urls, ignoreVariant = false, alwaysAddNew = false, showSuccessMessage = false, callback = callback)

    fun loadDefaultFont(activity: FragmentActivity, f: FontFamily, callback: (Typeface?) -> Unit) {
        // Google families use their declared default style. Other families take the first key of
        // `styles`, and `first()` throws if that map is empty.
        val style = (f as? GoogleFontFamily)?.getDefaultStyle() ?: f.styles.keys.first()

        loadTypeface(activity, f, style, callback)
    }

    /**
     * The callback receives the resolved typeface or null. The method returns Unit only after
     * catching a Throwable, and null in every other case.
     */
    fun loadTypeface(context: Context, font: FontFamily, fontStyle: String, callback: (Typeface?) -> Unit): Unit? {
        try {
            val res = DefaultFonts.resources[font.family]?.get(fontStyle)  // First check if it is a default font available as a resource.

            // This key is the cache key in `GOOGLE_TYPEFACES`, and it is also the key under which
            // a successful provider result is stored.
            val key = font.family to fontStyle

            if (res != null) {
                callback(ResourcesCompat.getFont(context, res))
            } else if (font is GoogleFontFamily) {
                // A cleared weak reference yields null here, so the typeface is requested again.
                val cached = synchronized(GOOGLE_TYPEFACES) { GOOGLE_TYPEFACES[key]?.get() }

                if (cached != null)
                    callback(cached)
                else {
                    // Reuses the thread in the current slot while it is alive, advancing the
                    // index; for example, an alive thread in slot 3 is reused and the index
                    // becomes 0. An empty or dead slot, or an exception while checking, starts a
                    // new thread in that slot instead.
                    val thread = synchronized(fontRequestThreads) {
                        val existing = fontRequestThreads[requestThreadIndex]
                        var reused = false

                        if (existing != null) {
                            try {
                                if (existing.isAlive) {
                                    L.v("REUSING FONT REQUEST THREAD $requestThreadIndex")

                                    if (requestThreadIndex < 3)
                                        requestThreadIndex++
                                    else
                                        requestThreadIndex = 0

                                    reused = true
                                }
                            } catch (t: Throwable) { L.log(t, 5) }
                        }

                        if (reused && existing != null) existing else startFontRequestThread()
                    }

                    // A no-argument Handler binds to the calling thread's Looper, so URL-fallback
                    // results are posted back to the thread that called `loadTypeface`. It throws
                    // if that thread has no Looper, and the outer catch then reports null.
                    val handler = Handler()

                    // Queries the downloadable-fonts provider named by the authority and package.
                    // The certificate array lets the platform verify the provider, and
                    // `buildQueryUrl` turns the family and style into the query.
                    val request = FontRequest(
                        "com.google.android.gms.fonts",
                        "com.google.android.gms",
                        font.buildQueryUrl(fontStyle),
                        R.array.com_google_android_gms_fonts_certs
                    )

                    // The font fetch is processed on the chosen request thread's Looper, not on
                    // the caller's thread.
                    FontsContractCompat.requestFont(
                        context,
                        request,
                        object : FontsContractCompat.FontRequestCallback() {
                            override fun onTypefaceRetrieved(typeface: Typeface) {
                                // Only provider results are cached here; typefaces from URL
                                // downloads live in the disk cache instead.
                                synchronized(GOOGLE_TYPEFACES) { GOOGLE_TYPEFACES[key] = WeakReference(typeface) }

                                callback(typeface)
                            }

                            override fun onTypefaceRequestFailed(reason: Int) {
                                // Only "provider not found" and "font not found" fall back to
                                // downloading the family's first file URL directly; any other
                                // failure reason reports null.
                                if (reason == FontsContractCompat.FontRequestCallback.FAIL_REASON_PROVIDER_NOT_FOUND || reason == FontsContractCompat.FontRequestCallback.FAIL_REASON_FONT_NOT_FOUND) {
                                    loadFontFromUrl(handler, font.files.values.firstOrNull()
                                        ?: font.files["regular"]
                                        ?: font.files.values.first(), callback)
                                } else
                                    callback(null)
                            }
                        },
                        Handler(thread.looper)
                    )
                }
            } else if (font.styles.containsKey(fontStyle)) {
                val handler = Handler()
                loadFontFromUrl(handler, font.styles[fontStyle]!!, callback)
            } else
                callback(null)
        } catch (t: Throwable) {
            // Any failure during resolution is logged and reported as null, so callers are not
            // left waiting.
            L.log(t, 6)
            callback(null)
            return Unit
        }

        return null
    }

    /**
     * Starts a new font request thread and moves the request thread index on to the next of four slots.
     */
    private fun startFontRequestThread(): HandlerThread {
        // Runs only inside the `fontRequestThreads` lock held by `loadTypeface`, so reading,
        // storing and advancing the index stay consistent. The thread name carries its slot
        // number.
        val thread = HandlerThread(
            "FontRequestThread_$requestThreadIndex"
        )

        L.v("STARTING FONT REQUEST THREAD $requestThreadIndex")

        fontRequestThreads.put(requestThreadIndex, thread)

        if (requestThreadIndex < 3)
            requestThreadIndex++
        else
            requestThreadIndex = 0

        thread.start()

        return thread
    }

    /**
     * Always reports through `handler`, and returns the final cache file even when that file does
     * not exist yet. A cached file is used directly. An http(s) URL is downloaded into the
     * temporary file and renamed into place. Anything else is logged and reported as null.
     */
    private fun loadFontFromUrl(handler: Handler, url: String, callback: (Typeface?) -> Unit): File {
        val savePath = url.withHttpPrefix()
        val cache = getFontCacheFile(savePath, false)

        if (cache.exists()) {
            // A file that cannot be turned into a typeface is logged and reported as null; it
            // stays in the cache.
            val typeface = try { Typeface.createFromFile(cache) } catch (t: Throwable) { L.e(t); null }
            handler.post { callback(typeface) }
        } else if (isHttpUrl(savePath)) {
            val request = Request.Builder().url(savePath).build()

            val tempCache = getFontCacheFile(savePath, true)

            // OkHttp's `enqueue` runs the call and its callbacks on its own threads, which is why
            // every result is posted to `handler`.
            httpClient.newCall(request).enqueue(
                object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        L.w(e)

                        handler.post { callback(null) }
                    }

                    override fun onResponse(call: Call, response: Response) {
                        // A non-2xx reply is closed and reported as null through handler.
                        if (!response.isSuccessful) {
                            response.close()
                            handler.post { callback(null) }
                            return
                        }

                        // Response headers are logged one per line at debug level.
                        val responseHeaders = response.headers
                        var i = 0
                        val size1 = responseHeaders.size
                        while (i < size1) {
                            L.d(responseHeaders.name(i) + ": " + responseHeaders.value(i))
                            i++
                        }

                        try {
                            // Copies the body in 2048-byte reads until `read` returns -1 at end of
                            // stream. `use` closes the sink even if a read throws.
                            tempCache.sink().buffer().use { sink ->
                                val source = response.body?.source() ?: throw IOException("Unexpected response $response")

                                L.v("isMainThread: ${Thread.currentThread() == Looper.getMainLooper().thread}")

                                var totalRead = 0L
                                var lastUpdate = 10000L

                                do {
                                    val read = source.read(sink.buffer, 2048L)
                                    totalRead += read

                                    if (totalRead > lastUpdate) {
                                        lastUpdate += 50000
                                    }
                                } while (read != -1L)
                            }
                        } catch (e: IOException) {
                            L.w(e)
                            handler.post { callback(null) }
                            return
                        } finally {
                            // Closes the response on every path, whether the download succeeded or
                            // not.
                            response.close()
                        }

                        var typeface: Typeface? = null

                        if (tempCache.exists()) {
                            // The final name is used only after a complete download. An
                            // interrupted download leaves only the ".download" file, which okio's
                            // `sink()` overwrites on the next attempt, so `cache.exists()` never
                            // sees a partial file.
                            tempCache.renameTo(cache)
                            typeface = try { Typeface.createFromFile(cache) } catch (t: Throwable) { L.e(t); null }
                        }

                        handler.post { callback(typeface) }
                    }
                }
            )
        } else {
            L.e(Exception("Broken user font: $url"))
            handler.post { callback(null) }
        }

        return cache
    }

    fun getGoogleFonts() = googleFonts.also {
        // Refills from the stored catalogue only while memory is empty and the last successful
        // download is younger than `GOOGLE_FONTS_MAX_AGE`. An older copy leaves the list empty, so
        // `fetchGoogle` goes to the network.
        if (it.isEmpty() && System.currentTimeMillis() - readLong(prefs(null), "prefsKeyLastGoogleFontsUpdate") < GOOGLE_FONTS_MAX_AGE) {
            it.addAll(readList(prefs(null), "prefsKeyGoogleFonts", object : TypeToken<List<GoogleFontFamily>>() {}))
        }
    }

    fun getLanguageSubsets() = languageSubsets.also {
        // Computed from the catalogue only while the list is empty; once filled, it is returned as
        // is.
        if (it.isEmpty()) {
            // Subsets are gathered into a LinkedHashSet, so each one appears once, in first-seen
            // order, before they are sorted. "ALL" is always inserted at index 0 after the
            // removals.
            it += getGoogleFonts().flatMapTo(LinkedHashSet<String>()) { font -> font.subsets }.sorted()
                    .toMutableList()
                    .apply {
                        remove("cyrillic-ext")
                        remove("greek-ext")
                        remove("greek-ext")
                    }
                    .apply { add(0, "ALL") }
        }
    }

    /**
     * Builds the list once, under the object's lock, when the config has a "fonts" object and the
     * catalogue is loaded; until then the empty list is returned. Config keys with no matching
     * Google family are skipped, and the rest keep the config's key order.
     */
    fun getSupportedFonts(): List<FontFamily> = synchronized(this) {
        if (supportedFonts.isEmpty() && Dorderio.config?.optJSONObject("fonts") != null && getGoogleFonts().isNotEmpty()) {
            val supportedFonts = ArrayList<FontFamily>()

            Dorderio.config!!.getJSONObject("fonts").keys().forEach { key ->
                getGoogleFonts().find { it.family == key }?.let {
                    supportedFonts += it
                }
            }

            // Each default family found is moved to the front, walking the defaults in reverse so
            // they end up in their own order. For example, defaults [A, B] and list [X, B, A] give
            // [B, X, A], then [A, B, X].
            DefaultFonts.families.reversed().forEach {
                supportedFonts.indexOfFirst { f -> f.family == it.family }.let { pos ->
                    if (pos > -1)
                        supportedFonts.add(0, supportedFonts.removeAt(pos))
                }
            }

            this.supportedFonts = supportedFonts
        }

        supportedFonts
    }

    /**
     * "latin", "latin-ext" and "ALL" get localized labels. Other known subsets get a native-script
     * name with the subset code in brackets. Unknown subsets return null.
     */
    fun getLanguageName(subset: String): String? = when(subset) {
        "latin" -> getString(R.string.latin)
        "latin-ext" -> getString(R.string.latin_extended)
        "ALL" -> getString(R.string.all_languages)
        else -> {
            val language = when(subset) {
                "devanagari" -> "\u0926\u0947\u0935\u0928\u093e\u0917\u0930\u0940"
                "arabic" -> "\u0627\u0644\u0639\u064e\u0631\u064e\u0628\u0650\u064a\u064e\u0651\u0629"
                "tibetan" -> "\u0f56\u0f7c\u0f51\u0f0b\u0f61\u0f72\u0f42"
                "gujarati" -> "\u0a97\u0ac1\u0a9c\u0ab0\u0abe\u0aa4\u0ac0"
                "hebrew" -> "\u05e2\u05b4\u05d1\u05b0\u05e8\u05b4\u05d9\u05ea"
                "korean" -> "\ud55c\uad6d\uc5b4"
                "gurmukhi" -> "\u0a17\u0a41\u0a30\u0a2e\u0a41\u0a16\u0a40"
                "kannada" -> "\u0c95\u0ca8\u0ccd\u0ca8\u0ca1"
                "telugu" -> "\u0c24\u0c46\u0c32\u0c41\u0c17\u0c41"
                "japanese" -> "\u65e5\u672c\u8a9e"
                "bengali" -> "\u09ac\u09be\u0999\u09be\u09b2\u09bf"
                "cyrillic" -> "\u041a\u0438\u0440\u0438\u043b\u043b\u0438\u0446\u0430"
                "thai" -> "\u0e44\u0e17\u0e22"
                "greek" -> "\u0395\u03bb\u03bb\u03b7\u03bd\u03b9\u03ba\u03ac"
                "khmer" -> "\u1797\u17b6\u179f\u17b6\u1781\u17d2\u1798\u17c2\u179a"
                "oriya" -> "\u0b13\u0b21\u0b3c\u0b3f\u0b06"
                "tamil" -> "\u0ba4\u0bae\u0bbf\u0bb4\u0bb0\u0bcd"
                "chinese-simplified" -> "\u7b80\u5316\u5b57"
                "chinese-hongkong" -> "\u9999\u6e2f\u7cb5\u8a9e"
                "vietnamese" -> "Ti\u1ebfng Vi\u1ec7t"
                "chinese-traditional" -> "\u7e41\u9ad4\u5b57"
                "myanmar" -> "\u1019\u103c\u1014\u103a\u1019\u102c\u1018\u102c\u101e\u102c"
                "malayalam" -> "\u0d2e\u0d32\u0d2f\u0d3e\u0d33\u0d02"
                "sinhala" -> "\u0dc3\u0dd2\u0d82\u0dc4\u0dbd"
                else -> null
            }

            if (language != null)
                formatString(R.string.s1_s2_in_brackets, language, subset)
            else
                null
        }
    }

    /**
     * If subsets are already known, the dialog opens at once. Otherwise, when the recycler is
     * attached, it shows loading, fetches the catalogue and opens the dialog only on success.
     * `currentLanguage` is read before any fetch, so the click comparison uses the value from when
     * the picker was opened.
     */
    fun <T> showLanguagePicker(
        recycler: Recycler<T>,
        etSearch: TextInputEditText?,
        forGoogleFonts: Boolean = false,
        scrollToFirstIndexOf: ((T) -> Boolean)? = null
    ) {
        // The fetch callback holds the edit text and the recycler only weakly, so it does not keep
        // them alive.
        val etSearch = WeakReference<EditText>(etSearch)
        val weakRecycler = WeakReference(recycler)
        val currentLanguage = CURRENT_FONT_LANGUAGE

        when {
            Fonts.getLanguageSubsets().isNotEmpty() -> showLanguages(recycler, forGoogleFonts, recycler, currentLanguage, etSearch, scrollToFirstIndexOf)
            recycler.isAttached() -> {
                recycler.setLoading(true)
                fetchGoogle(recycler.hostActivity) { success ->
                    weakRecycler.get()?.let {
                        if (success) {
                            it.refreshItems()
                            showLanguages(
                                it,
                                forGoogleFonts,
                                recycler,
                                currentLanguage,
                                etSearch,
                                scrollToFirstIndexOf
                            )
                        }

                        // Loading is turned off whether or not the fetch succeeded, provided the
                        // recycler is still reachable.
                        it.setLoading(false)
                    }
                }
            }
        }
    }

    /**
     * Builds two parallel lists, `languages` with subset codes and the display names, so a clicked
     * index maps straight back to a subset.
     */
    private fun <T> showLanguages(
        recycler: Recycler<T>,
        forGoogleFonts: Boolean,
        recycler1: Recycler<T>,
        currentLanguage: String,
        etSearch: WeakReference<EditText>,
        scrollToFirstIndexOf: ((T) -> Boolean)?
    ) {
        val title = formatString(R.string.font_language_s, "")

        val languages = mutableListOf<String>()
        // Named subsets come first, and each is appended to `languages` as its name is produced.
        val languageNames = Fonts.getLanguageSubsets().mapNotNull { subset -> Fonts.getLanguageName(subset)?.also { languages += subset } }

        val googleFontLanguages = if (forGoogleFonts)
            // In Google mode, unnamed subsets are appended to `languages` after all named ones and
            // shown by their raw code. For example, subsets [ALL, arabic, foo] give codes [ALL,
            // arabic, foo] with "foo" displayed as is.
            Fonts.getLanguageSubsets().filter { Fonts.getLanguageName(it).also { lang -> if (lang == null) languages += it } == null }
        else
            emptyList()

        // Display names follow the same order as the subsets they stand for
        val languageDisplayNames = languageNames + googleFontLanguages

        // A different choice is saved only outside Google mode, where it becomes the stored font
        // language. Either way, the search text is cleared, the list refreshed and an event posted
        // carrying the recycler's hash code, so listeners can tell which list changed.
        val onClick: (Int) -> Unit = { which ->
            val language = languages[which]
            if (language != currentLanguage) {
                if (!forGoogleFonts)
                    writeString(prefs(null), "prefsKeyFontLanguage", language)

                etSearch.get()?.setText(null)
                recycler.refreshItems()

                // Without a fragment, the options menu belongs to the host activity, so that
                // activity's menu is invalidated.
                if (recycler.fragment == null)
                    recycler.hostActivity?.invalidateOptionsMenu()

                Event("cmdFontLanguageSelected", language, recycler.hashCode()).post(0L)
            }

            recycler.scrollToPosition(recycler.toAdapterPosition(scrollToFirstIndexOf?.let { findPosition ->
                max(0, recycler.items.indexOfFirst { findPosition(it) })
            } ?: 0), 0)
        }

        // The fragment's selector is preferred; the activity's alert selector is used only when
        // there is no fragment.
        val builder = recycler1.fragment?.selector(title, languageDisplayNames, onClick)
            ?: recycler1.hostActivity?.alertCompatSelector(title, languageDisplayNames, onClick)

        val dialog = builder.showCompat()

        // Hands the dialog's list view, looked up by id, to `fontPicker.languageList`.
        fontPicker.languageList.set(dialog?.findViewById<View>(com.facebook.R.id.select_dialog_listview))
    }

}
