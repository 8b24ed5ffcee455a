/*
 * Shows templates that a remote service fills with the user's company brand kit, kept as SVG files
 * in a temporary svgCache directory and drawn in WebViews. onPageLoadRequested first fetches the
 * brand-kit selections, then writes a fonts.css stylesheet into svgCache once in the background
 * and calls itself again. Next, generateAndDownloadTemplates posts a fill request, polls for the
 * resulting zip and downloads it. readGeneratedTemplates unpacks each SVG into svgCache before it
 * updates pagination and the list, because setItems and addItems keep only documents whose SVG
 * file already exists.
 */
package com.dorderio.app.fragments

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.View
import android.webkit.WebView
import com.dorderio.app.Screen
import com.dorderio.app.fragments.library.BrandKitAssetType
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.model.FontPlaceholders
import com.dorderio.app.model.brandKitFonts
import com.dorderio.app.model.brandKitItems
import com.dorderio.app.model.Cache
import com.dorderio.app.model.pagination
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.utilities.Fonts
import com.dorderio.app.utilities.MicroApp
import com.dorderio.app.utilities.cssWeight
import com.dorderio.app.utilities.isMicroApp
import com.dorderio.app.utilities.microApp
import com.dorderio.app.utilities.microAppType
import com.dorderio.app.utilities.okHttpClient
import com.dorderio.app.utilities.pingForLinkThatIsGeneratingAsync
import com.dorderio.app.utilities.processSvg
import com.dorderio.app.utilities.showErrorMessage
import com.dorderio.app.utilities.showGenericError
import com.dorderio.app.utilities.userHash
import com.dorderio.app.utilities.userId
import com.dorderio.app.utilities.userToken
import com.dorderio.certificates.R
import com.dorderio.core.base.runDelayed
import com.dorderio.core.base.recycler.RecyclerViewHolder
import com.dorderio.core.util.doAsyncDefault
import com.dorderio.core.util.fromJson
import com.dorderio.core.util.toLowerUs
import com.dorderio.core.util.nullIfEmpty
import com.dorderio.core.util.toJson
import com.dorderio.core.util.toast
import com.google.gson.reflect.TypeToken
import util.ScreenNames
import app.util.ThemeUtils
import app.model.DesignTemplate
import app.model.Document
import app.model.DesignFormat as Format
import app.model.Sized as SizedLayoutItem
import app.model.WebFont
import app.resources.EnvironmentConfig
import helpers.fileToUri
import app.search.AppUtils.isOnline
import com.dorderio.app.utilities.isOfflineMode
import app.search.AppUtils.md5
import app.util.readString
import util.setupWebView
import hosts.HostConfig
import com.dorderio.core.util.logError

import logging.logWarning
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.Request
import okhttp3.Response
import org.jetbrains.anko.uiThread
import org.json.JSONObject
import java.io.BufferedWriter
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.lang.ref.WeakReference
import java.util.regex.Pattern
import java.util.zip.ZipInputStream

/**
 * A templates screen that turns off blank-format mode, add-page mode and swipe refresh, and
 * reports its own screen as the templates screen.
 */
class GeneratedTemplates : Templates() {

    companion object {

        /**
         * Keeps only Document items whose "<id>.svg" file exists in svgCache and drops every other
         * item type. It creates the directory if needed. For example, documents 5 and 6 with only
         * 5.svg on disk give a list holding just document 5.
         */
        fun filterCachedSvgItems(items: Collection<SizedLayoutItem>): ArrayList<SizedLayoutItem> =
            items.filterTo(ArrayList()) {
                it is Document && File(File(ThemeUtils.tempDir, "svgCache").apply {
                    mkdirs()
                }, "${it.id}.svg").exists()
            }

        fun writeFontFace(resStylesCss: BufferedWriter, family: String, key: String, javascript: String) {
            val weight = key.removeSuffix("italic").nullIfEmpty() ?: "regular"
            val style = if (!key.endsWith("italic")) "normal" else "italic"

            resStylesCss.write("@font-face {")
            resStylesCss.newLine()
            resStylesCss.write("font-family: \"$family\";")
            resStylesCss.newLine()
            resStylesCss.write("font-weight: \"$weight\";")
            resStylesCss.newLine()
            resStylesCss.write("font-style: \"$style\";")
            resStylesCss.newLine()
            resStylesCss.write("src: url('$javascript');")
            resStylesCss.newLine()
            resStylesCss.write("}")
            resStylesCss.newLine()
            resStylesCss.newLine()
        }
    }

    override val screen: Screen = Screen.GENERATED_TEMPLATES

    override fun isBlankFormatMode(): Boolean =
        false

    override fun isAddPageMode(): Boolean =
        false

    override val isSwipeRefreshEnabled: Boolean
        get() = false

    override val templatesScreen: Screen
        get() = screen

    /**
     * Combines the templates screen name, the user id, the restricted template's encoded id (or
     * else the format key) and the search query when search is active. With format key "a4" and
     * query "cake" it ends in "_a4_cake". If both the id and the key are null, the text "null" is
     * embedded.
     */
    override fun getCacheKey(): String =
        "${ScreenNames.forScreen(Screen.TEMPLATES)}_${userId}_" +
                "${(restrictedTemplate?.encodedId ?: format?.key)}${if (isSearchActive) "_$searchQuery" else ""}"

    /**
     * Keeps the page in a loading state until fonts, brand-kit fonts and brand-kit items are all
     * present. It also stays loading while a restricted template's cache for screenName2 is
     * outdated. The && binds tighter than the ||.
     */
    override val isPageLoading: Boolean
        get() = super.isPageLoading ||
                hasRestrictedTemplate() && isCacheOutdated(screenName2) ||
                Fonts.getSupportedFonts().isEmpty() ||
                brandKitFonts(BrandKitContext.COMPANY_ASSETS).isNullOrEmpty() ||
                brandKitItems(BrandKitContext.COMPANY_ASSETS).isNullOrEmpty()

    /**
     * A refresh with a restricted template or a non-empty list only ends the refresh and generates
     * nothing. A refresh that has a cached entry under getCacheKey goes to the base loader. Every
     * other request fetches the brand-kit selections first and then decides what to do.
     */
    override fun onPageLoadRequested(refresh: Boolean) {
        if (refresh && (hasRestrictedTemplate() || !isEmpty()))
            onRefreshFinished()
        else if (refresh && Cache.generatedTemplatesCache.containsKey(getCacheKey()))
            super.onPageLoadRequested(refresh)
        else
            BrandKitContext.COMPANY_ASSETS.fetchSelections(this, onSuccess = {
                val svgFontsCssFile = File(File(ThemeUtils.tempDir, "svgCache").apply { mkdirs() }, "fonts.css")

                if (Fonts.getSupportedFonts().isEmpty() || brandKitFonts(BrandKitContext.COMPANY_ASSETS).isNullOrEmpty()) {
                    // Without supported fonts or brand-kit fonts there is nothing to fill the
                    // templates with, so loading just stops.
                    onRefreshFinished()
                } else if (brandKitItems(BrandKitContext.COMPANY_ASSETS).isNullOrEmpty()) {
                    // The brand kit has no content, so the user is asked to change it. After a
                    // change, fonts.css is deleted so that it is rebuilt from the new selections
                    // before the load is retried.
                    BrandKitContext.COMPANY_ASSETS.promptToChangeFontsOrAssets(BrandKitAssetType.CONTENT, activity) { updated ->
                        if (updated) {
                            svgFontsCssFile.delete()
                            onPageLoadRequested(refresh)
                        } else {
                            onRefreshFinished()
                        }
                    }
                } else if (!svgFontsCssFile.exists()) {
                    // Build a stylesheet with every font the generated SVG templates may reference
                    doAsyncDefault {
                        try {
                            svgFontsCssFile.bufferedWriter().use { out ->
                                val supportedWebFonts = Fonts.getSupportedFonts().filterIsInstance<WebFont>()

                                for (font in supportedWebFonts) {
                                    for ((key, value) in font.files) {
                                        // A file whose key is empty or starts with "400" is also
                                        // registered as "regular". Key "400" therefore writes both
                                        // a "regular" and a "400" face, while an empty key writes
                                        // only the "regular" face because the second check fails.
                                        if (key.isEmpty() || key.startsWith("400"))
                                            writeFontFace(out, font.family, "regular", value)
                                        if (key.isNotEmpty())
                                            writeFontFace(out, font.family, key, value)
                                    }
                                }

                                // The LOGO micro app requests only the primary and secondary font
                                // slots, while the other apps request four.
                                val fontKeys = if (microApp == MicroApp.LOGO)
                                    arrayListOf("font_primary", "font_secondary")
                                else
                                    arrayListOf("font_primary", "font_secondary", "font_tertiary", "font_quaternary")

                                // A main-looper handler that is passed to Fonts.fetch for its
                                // callback.
                                val handler = Handler(Looper.getMainLooper())

                                FontPlaceholders.fetchFonts(fontKeys, activity, BrandKitContext.COMPANY_ASSETS, true) { brandKitFonts ->
                                    if (brandKitFonts != null) {
                                        for ((key, value) in brandKitFonts) {
                                            for (source in value.sources) {
                                                // Font URLs on the two listed hosts are fetched
                                                // through Fonts.fetch and referenced by the local
                                                // file's URI, and all other URLs are used as given.
                                                // When a fetch reports success while offline mode is
                                                // on, the screen reloads.
                                                val url = if (!source.url.contains("s3.amazonaws.com") &&
                                                    !source.url.contains("virginia-fonts.example")
                                                ) {
                                                    source.url
                                                } else {
                                                    val fontFile = Fonts.fetch(handler, source.url) {
                                                        if (it && isOfflineMode())
                                                            reload()
                                                    }
                                                    fontFile.fileToUri().toString()
                                                }

                                                // Each CSS weight is expanded into its numeric form
                                                // plus common name aliases, which are lower-cased
                                                // and given an "italic" suffix when the weight ends
                                                // in italic. "700" yields faces "700" and "bold". A
                                                // value outside the nine plain weights, such as
                                                // "700italic", is logged and falls back to the 400
                                                // list, giving "400italic", "regularitalic" and
                                                // "normalitalic".
                                                val weight = source.weight.cssWeight(false)

                                                val fontWeights =
                                                    when (weight) {
                                                        "100" -> listOf(weight, "Thin", "Hairline")
                                                        "200" -> listOf(weight, "ExtraLight", "UltraLight")
                                                        "300" -> listOf(weight, "Light")
                                                        "400" -> listOf(weight, "Regular", "Normal")
                                                        "500" -> listOf(weight, "Medium")
                                                        "600" -> listOf(weight, "SemiBold", "DemiBold")
                                                        "700" -> listOf(weight, "Bold")
                                                        "800" -> listOf(weight, "ExtraBold", "Extra")
                                                        "900" -> listOf(weight, "Black", "Heavy", "Ultra", "UltraBlack")
                                                        else -> {
                                                            logWarning("UNPARSED WEIGHT: $weight")
                                                            listOf("400", "Regular", "Normal")
                                                        }
                                                    }.map { "${it.toLowerUs()}${if (weight.endsWith("italic")) "italic" else ""}" }

                                                for (fontWeight in fontWeights)
                                                    writeFontFace(out, value.family, fontWeight, url)
                                            }

                                            fontKeys.remove(key)
                                        }
                                    } else {
                                        // When the brand-kit fonts are null, a snackbar in the
                                        // error colour shows a retry message if the device is
                                        // online and a check-connection message if it is not.
                                        uiThread {
                                            it.showSnackbar(
                                                "${ThemeUtils.getString(R.string.could_not_access_your_brand_kit)}\n" +
                                                        ThemeUtils.getString(
                                                            if (isOnline(it.activity)) R.string.please_try_again_soon
                                                            else R.string.please_check_your_connection
                                                        ),
                                                textAndActionColor = ThemeUtils.getColor(R.color.error, this@GeneratedTemplates.activity)
                                            )
                                        }
                                    }
                                }

                                out.flush()
                            }

                            // fonts.css now exists, so the second pass through onPageLoadRequested
                            // reaches generateAndDownloadTemplates, provided the brand-kit checks
                            // still pass.
                            uiThread { it.onPageLoadRequested(refresh) }
                        } catch (t: Throwable) {
                            // Any failure while writing the stylesheet is logged, shown as a
                            // toast, and ends the refresh.
                            logError(t, 6)
                            uiThread {
                                it.toast(R.string.we_could_not_process_your_request_at_this_time)
                                it.onRefreshFinished()
                            }
                        }
                    }
                } else {
                    generateAndDownloadTemplates(refresh)
                }
            })
    }

    private fun generateAndDownloadTemplates(refresh: Boolean) {
        // On refresh, the cached SVGs of the current documents are deleted, so
        // filterCachedSvgItems cannot keep stale entries before the new files arrive.
        if (refresh) {
            items.forEach {
                if (it is Document) {
                    File(File(ThemeUtils.tempDir, "svgCache").apply { mkdirs() }, "${it.id}.svg").delete()
                }
            }
        }

        val brandKit = userHash

        // The user hash, app name and current time are hashed with md5 when possible, so each
        // request names its own zip on the server. The unhashed text is kept if md5 returns null.
        var uniqueString = "$brandKit-${ThemeUtils.appName ?: "unknown"}-${System.currentTimeMillis()}"
        uniqueString = md5(uniqueString) ?: uniqueString

        val limit = 10

        val params = FormBody.Builder()
        params.add("token", userToken)
        params.add("hash", brandKit)
        params.add("unique_string", uniqueString)
        params.add(
            "library_url",
            EnvironmentConfig.baseUrl() + BrandKitAssetType.CONTENT.endpoint().removeSuffix("/contents")
        )
        // Paging continues from the number of entries already counted, or restarts at 0 on
        // refresh, with pages of 10.
        params.add("offset", (if (!refresh) pagination.itemCount else 0).toString())
        params.add("limit", limit.toString())
        if (isMicroApp)
            params.add("microapp_type", microAppType)
        format?.let { params.add("format", it.key) }

        FirestarterK<JSONObject>(
            activity,
            "placeholder/fillskeleton/microapps",
            params.build(),
            "https://placeholder-dev.example/"
        ) { result ->
            if (result.status == 200 && result.result?.optBoolean("STATUS", true) != false) {
                val svgZipUrl =
                    "${HostConfig.formats.getValue("placeholders").format("virginia.example")}/$uniqueString.zip"

                // Polls the zip URL until it can be fetched, passing limit * 10, which is 100 with
                // a page size of 10, and a check that reports offline mode. success tells whether
                // the link became available.
                pingForLinkThatIsGeneratingAsync(svgZipUrl, this, limit * 10, { fragment, _ -> fragment.isOfflineMode() }) { _, success ->
                    if (success) {
                        // The OkHttp callback holds the fragment only weakly, so a closed screen
                        // is not kept alive. Its results are dropped if the fragment is gone.
                        val reference = WeakReference(this)
                        val request = Request.Builder().url(svgZipUrl).build()

                        okHttpClient.newCall(request).enqueue(object : Callback {
                            override fun onFailure(call: Call, e: IOException) {
                                logError(e)
                                // OkHttp runs this callback off the main thread, so the toast and
                                // the end of the refresh are deferred through runDelayed.
                                runDelayed(0L) {
                                    reference.get()?.let {
                                        it.toast(R.string.we_could_not_process_your_request_at_this_time)
                                        it.onRefreshFinished()
                                    }
                                }
                            }

                            override fun onResponse(call: Call, response: Response) {
                                val input = response.body?.byteStream()
                                // A response without a body is handled like a network failure that
                                // carries the response message.
                                if (input == null) {
                                    onFailure(call, IOException(response.message))
                                    return
                                }

                                // The open body stream is handed over for background unzipping.
                                reference.get()?.readGeneratedTemplates(input, refresh, limit)
                            }
                        })
                    } else {
                        showErrorMessage(R.string.we_could_not_process_your_request_at_this_time)
                        onRefreshFinished()
                    }
                }
            } else {
                showGenericError(activity)
                onRefreshFinished()
            }
        }
    }

    /**
     * Reads the generated templates from the downloaded zip [input] in the background, writes each
     * SVG to the cache and shows the templates; [limit] is the page size that was asked for.
     */
    fun readGeneratedTemplates(input: InputStream, refresh: Boolean, limit: Int) {
        // Runs in the background and switches to the UI only to apply the results. Any exception
        // while reading the zip is logged, shown as a toast, and ends the refresh.
        doAsyncDefault {
            try {
                ZipInputStream(input).use { zip ->
                    val documents = this@GeneratedTemplates.items.filterIsInstance<Document>()
                    val items = ArrayList<SizedLayoutItem>()
                    var entries = 0

                    while (true) {
                        // Drops the folder path and the first character of the entry name. For
                        // example, "out/_abc_123.svg" becomes "abc_123.svg". When there are no
                        // more entries the loop ends.
                        val name = zip.nextEntry?.name?.substringAfterLast('/')?.substring(1)
                            ?: break
                        // Every entry is counted, including those whose id cannot be parsed, and
                        // pagination relies on this count.
                        entries++

                        // The template id is encoded in the SVG file name
                        val templateId = try {
                            name.substringAfterLast('_').substringBeforeLast('.')
                                .removePrefix("_").removeSuffix(".").toLong()
                        } catch (t: Throwable) {
                            logError(t)
                            null
                        }

                        // With a restricted template, each parsed entry adds that template again,
                        // and the entry's SVG content is not read.
                        if (templateId != null && hasRestrictedTemplate()) {
                            items.add(restrictedTemplate!!)
                            File(
                                File(ThemeUtils.tempDir, "svgCache").apply { mkdirs() },
                                "$templateId.svg"
                            )
                            continue
                        }

                        if (templateId != null) {
                            // A document with the same id is reused. Otherwise the first document
                            // is copied through a JSON round trip, given the new id and
                            // invalidated. If that copy is null, the entry is skipped.
                            val template = documents.firstOrNull { it.id == templateId }
                                ?: fromJson(
                                    toJson(documents.first()),
                                    object : TypeToken<Document>() {},
                                    ""
                                )?.apply {
                                    id = templateId
                                    invalidate()
                                }
                                ?: continue

                            items.add(template)

                            // The SVG is written to "<id>.svg" before the list is updated, because
                            // the list filters on that file.
                            FileOutputStream(
                                File(
                                    File(ThemeUtils.tempDir, "svgCache").apply { mkdirs() },
                                    "$templateId.svg"
                                )
                            ).use { out ->
                                // Quote font family names that contain spaces
                                val svg = Pattern.compile(" font-family=['\"]([^ '\"]+ [^'\"]+)(['\"])")
                                    .matcher(zip.readString(false))
                                    .replaceAll(" font-family=$2'$1'$2")

                                // Only the first part of the processSvg result, the processed SVG
                                // text, is written to the file.
                                ByteArrayInputStream(processSvg(svg, null).first.toByteArray()).use {
                                    it.copyTo(out)
                                }
                            }
                        }
                    }

                    // On refresh the count restarts at 0. More pages are assumed only when a full
                    // page came back, so 7 entries against a limit of 10 end the paging.
                    uiThread {
                        if (refresh)
                            it.pagination.itemCount = 0
                        it.pagination.itemCount += entries
                        it.pagination.morePages = entries >= limit

                        if (refresh)
                            it.setItems(items)
                        else
                            it.addItems(items)

                        it.onRefreshFinished()
                    }
                }
            } catch (t: Throwable) {
                logError(t, 5)
                uiThread {
                    it.toast(R.string.we_could_not_process_your_request_at_this_time)
                    it.onRefreshFinished()
                }
            }
        }
    }

    /**
     * Draws the WebView's current content over a white ARGB bitmap of the view's size and saves it
     * as a full-quality PNG in svgCache. The file is named by the page id in restricted mode and
     * by the document id otherwise, and its URI is returned. The WebView must already be laid out,
     * because Bitmap.createBitmap rejects a width or height of zero.
     */
    override fun getPreviewUri(albumView: View, position: Int, item: SizedLayoutItem): Uri? =
            if (item is Document) {
                with(albumView.findViewById<WebView>(R.id.wvTemplate)) {
                    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                    val canvas = Canvas(bitmap)
                    canvas.drawColor(Color.WHITE)
                    draw(canvas)

                    val file = File(
                        File(ThemeUtils.tempDir, "svgCache").apply { mkdirs() },
                        "${if (hasRestrictedTemplate()) item.pages[position].id else item.id}.png"
                    )

                    FileOutputStream(file).use { out ->
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
                        // The bitmap is released once it has been written to the stream.
                        bitmap.recycle()
                    }

                    file.fileToUri()
                }
            } else
                null

    override fun setItems(items: Collection<SizedLayoutItem>?) {
        // Incoming items pass through filterCachedSvgItems, so only documents with a cached SVG
        // are shown.
        super.setItems(items?.let(GeneratedTemplates.Companion::filterCachedSvgItems))
    }

    override fun addItems(items: Collection<SizedLayoutItem>?) {
        super.addItems(items?.let(GeneratedTemplates.Companion::filterCachedSvgItems))
    }

    /**
     * Position 0 uses the SVG template layout, and every other position uses the base class's
     * layout.
     */
    override fun getLayoutRes(position: Int): Int =
            when (position) {
                0 -> R.layout.item_svg_template
                else -> super.getLayoutRes(position)
            }

    override fun createViewHolder(viewType: Int, view: View): RecyclerViewHolder<SizedLayoutItem> =
            when (viewType) {
                0 -> TemplateViewHolder(view)
                else -> super.createViewHolder(viewType, view)
            }

    /**
     * A view holder that shows a cached SVG file in the item's WebView.
     */
    inner class TemplateViewHolder private constructor(v: View, val wvTemplate: WebView) :
        Templates.BaseTemplateViewHolder(wvTemplate, v) {

        constructor(v: View) : this(v, v.findViewById(R.id.wvTemplate))

        init {
            wvTemplate.setupWebView(0)
        }

        override fun bindPreview(position: Int, item: DesignTemplate, document: Document?, format: Format?) {
            // Clears the previous SVG first, because the holder is reused for other items.
            wvTemplate.loadUrl("about:blank")

            val svgFile: File

            // In restricted mode the SVG is a page file of the document, found by its offset from
            // the first document in the list. With the first document at index 1, position 3 maps
            // to page 2.
            if (hasRestrictedTemplate()) {
                // Page positions start at the first document in the list
                svgFile = document!!.getPageFile(position - items.indexOfFirst { it is Document })
            } else {
                val svgCacheDir = File(ThemeUtils.tempDir, "svgCache")
                svgCacheDir.mkdirs()
                svgFile = File(svgCacheDir, "${document!!.id}.svg")
            }

            // The SVG load is posted after about:blank has been issued, so the blank load runs
            // first.
            runDelayed(0L) {
                wvTemplate.loadUrl(svgFile.fileToUri().toString())
            }
        }
    }
}
