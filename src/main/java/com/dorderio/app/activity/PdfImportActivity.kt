/*
 * Lets the user decide how a PDF's missing or unsafe fonts are handled before the import goes on:
 * replace each with a brand kit font, a Google font or an uploaded font file, or import the file
 * as it is. The font lists and the replacement map are read from prefs keyed by the PDF's url.
 * Each row's choice is held in fontActions by the row's index, and the row the user is picking for
 * is held in pendingPosition. Picker events, upload results and permission results all end in
 * setFontReplacement, which starts the import once no row is left at NONE. startImport hands the
 * url to PdfImportService and closes the screen.
 */
package com.dorderio.app.activity

import com.dorderio.core.util.alertCompat
import com.dorderio.core.util.showCompat
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.dorderio.app.DialogScreen
import com.dorderio.app.activity.main.FontPickerActivity
import com.dorderio.app.fragments.library.BrandKitAssetType
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.model.Event
import com.dorderio.app.model.cachedFontFamilies
import com.dorderio.app.model.cachedFonts
import com.dorderio.app.network.NotificationService
import com.dorderio.app.network.PdfImportService
import com.dorderio.app.utilities.Fonts
import com.dorderio.app.utilities.RedirectTarget
import com.dorderio.app.utilities.browseToUpload
import com.dorderio.app.utilities.fontVariantDisplayName
import com.dorderio.app.utilities.normalizeFontVariant
import com.dorderio.app.utilities.parseFontFileName
import com.dorderio.app.utilities.prefs
import com.dorderio.app.utilities.test.importPdf
import com.dorderio.app.utilities.toLoggableUrl
import com.dorderio.app.utilities.uploadFileFromIntent
import com.dorderio.certificates.R
import com.dorderio.core.activity.RecyclerActivity
import com.dorderio.core.base.recycler.RecyclerViewHolder
import com.dorderio.core.util.anyDenied
import com.dorderio.core.util.checkOrRequestPermissions
import com.dorderio.core.util.startServiceSafely
import com.dorderio.core.util.setLongClickTooltip
import com.dorderio.core.util.showToast
import com.dorderio.core.util.toast
import com.google.gson.reflect.TypeToken
import analytics.Analytics
import com.dorderio.app.utilities.appName
import com.dorderio.core.util.FragmentArgs
import extensions.bgPillHollow
import com.dorderio.core.util.log
import com.dorderio.core.util.notificationManager
import app.model.FontVariant
import app.model.WebFont
import app.util.ThemeUtils.getColor
import resources.dpToPxInt
import app.util.ThemeUtils.formatString
import helpers.iconColor
import com.dorderio.core.util.getJson
import app.util.readString
import helpers.putBooleanValue as storeBoolean
import base.storeString
import app.util.ThemeUtils.getString
import org.json.JSONObject
import app.search.ResourceToastListener
import ui.setImageTint

class PdfImportActivity : RecyclerActivity<String>() {
    /**
     * The ordinals are saved to the instance state and mapped back through values(), so reordering
     * these constants changes what a restored screen shows.
     */
    enum class FontAction {
        NONE,
        REPLACE_WITH_BRAND_KIT,
        REPLACE_WITH_GOOGLE,
        UPLOAD_FILE
    }

    /**
     * Holder for one font row, showing the PDF font's name, its current replacement and three
     * action buttons whose tint and pill background reflect that row's entry in fontActions.
     */
    inner class ViewHolder(view: View) : BaseRecyclerHolder(view, 0) {
        val nameView = view.findViewById<TextView>(R.id.tvName)
        val replacementNameView = view.findViewById<TextView>(R.id.tvReplacementName)
        val brandKitButton = view.findViewById<ImageView>(R.id.bReplaceWithBrandKitFont)
        val googleButton = view.findViewById<ImageView>(R.id.bReplaceWithGoogleFont)
        val uploadButton = view.findViewById<ImageView>(R.id.bUploadFont)
        val brandKitButtonFrame = view.findViewById<View>(R.id.flReplaceWithBrandKitFont)
        val googleButtonFrame = view.findViewById<View>(R.id.flReplaceWithGoogleFont)
        val uploadButtonFrame = view.findViewById<View>(R.id.flUploadFont)

        val nameLayoutParams = nameView.layoutParams as RelativeLayout.LayoutParams

        init {
            importPdf.cell.button.replaceWithBrandKitFont.set(brandKitButton)
            importPdf.cell.button.replaceWithGoogleFont.set(googleButton)
            importPdf.cell.button.uploadFont.set(uploadButton)

            // userHasFonts is read when the holder is created, so a holder made before the brand
            // kit cache loads keeps this button hidden.
            if (!userHasFonts)
                brandKitButtonFrame.visibility = View.GONE

            setOnItemClickListener(brandKitButton) {
                onFontActionSelected(it, FontAction.REPLACE_WITH_BRAND_KIT)
            }

            setOnItemClickListener(googleButton) {
                onFontActionSelected(it, FontAction.REPLACE_WITH_GOOGLE)
            }

            setOnItemClickListener(uploadButton) {
                onFontActionSelected(it, FontAction.UPLOAD_FILE)
            }

            brandKitButton.setLongClickTooltip(formatString(R.string.replace_with_s_font, getString(R.string.brand_kit)))
            googleButton.setLongClickTooltip(formatString(R.string.replace_with_s_font, "Google"))
            uploadButton.setOnLongClickListener(ResourceToastListener(R.string.upload_true_font_file, uploadButton))
        }

        /**
         * Records the row first, because every result path (picker event, upload result,
         * permission grant) reads pendingPosition to know which font to map.
         */
        fun onFontActionSelected(position: Int, action: FontAction) {
            pendingPosition = position

            when (action) {
                FontAction.REPLACE_WITH_BRAND_KIT ->
                    FragmentArgs.startActivity(this@PdfImportActivity, FontPickerActivity::class.java, arrayOf<Pair<String, Any?>>())
                FontAction.REPLACE_WITH_GOOGLE ->
                    showDialog(DialogScreen.GOOGLE_FONT_PICKER)
                FontAction.UPLOAD_FILE ->
                    if (checkOrRequestPermissions(arrayOf("android.permission.READ_EXTERNAL_STORAGE"), 5002))
                        browseToUpload()
                else ->
                    setFontReplacement(pendingPosition, action, family = null, variant = null)
            }
        }

        override fun bind(position: Int, item: String) {
            val font = item

            // fontReplaceMap maps a PDF font name to an object with "family" and "variant"; a row
            // without an entry shows no replacement line.
            val fontReplacement = fontReplaceMap.optJSONObject(font)

            if (fontReplacement != null) {
                val replacementFamily = fontReplacement.getString("family")
                val replacementVariant = fontVariantDisplayName(fontReplacement.getString("variant"))
                // The variant is appended only when it isn't Regular, e.g. family Roboto with
                // variant Bold gives "Roboto Bold", and with Regular just "Roboto".
                val explicitVariant = " $replacementVariant".takeIf { replacementVariant != "Regular" }.orEmpty()
                val label = "$replacementFamily$explicitVariant"

                // With a replacement shown, the name is no longer bottom-aligned to the buttons,
                // leaving room for the second line beneath it; the else branch restores that rule.
                nameLayoutParams.removeRule(RelativeLayout.ALIGN_BOTTOM)

                with(replacementNameView) {
                    typeface = null
                    text = label
                    visibility = View.VISIBLE
                }

                // The brand kit match needs the same family name and a style keyed by the display
                // variant; without a match the label keeps the default typeface.
                val fontFamily = cachedFontFamilies(BrandKitContext.current())?.firstOrNull {
                    it.family == replacementFamily && it.styles.containsKey(replacementVariant)
                }

                if (fontFamily != null) {
                    Fonts.loadTypeface(this@PdfImportActivity, app.model.FontFamily.fromBrandKit(fontFamily), replacementVariant) {
                        // The typeface arrives in a callback, so it is applied only if this holder
                        // still shows the same position and has not been rebound to another row.
                        if (recyclerPosition == position)
                            replacementNameView.typeface = it
                    }
                }
            } else {
                nameLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.flUploadFont)

                replacementNameView.visibility = View.GONE
            }

            replacementNameView.parent.requestLayout()

            nameView.text = font

            // Tint rules: the chosen action's button is gray7, other buttons gray5, and with no
            // action chosen (NONE) every button keeps its normal icon colour.
            val action = fontActions[position]
            val itsMe = action == FontAction.NONE
            val brandKit = action == FontAction.REPLACE_WITH_BRAND_KIT
            val google = action == FontAction.REPLACE_WITH_GOOGLE
            val uploaded = action == FontAction.UPLOAD_FILE

            brandKitButton.setImageTint(
                when {
                    brandKit -> getColor(R.color.gray7, this@PdfImportActivity)
                    itsMe -> iconColor(this@PdfImportActivity)
                    else -> getColor(R.color.gray5, this@PdfImportActivity)
                }
            )

            if (itsMe)
                // In the NONE state the Google button shows its own source image instead of a
                // tint.
                googleButton.setImageResource(R.drawable.source_google)
            else
                googleButton.setImageTint(getColor(if (google) R.color.gray7 else R.color.gray5, this@PdfImportActivity))

            uploadButton.setImageTint(
                when {
                    uploaded -> getColor(R.color.gray7, this@PdfImportActivity)
                    itsMe -> iconColor(this@PdfImportActivity)
                    else -> getColor(R.color.gray5, this@PdfImportActivity)
                }
            )

            // Only the frame of the chosen action gets a gray2 pill; a colour of 0 is passed for
            // the other two.
            bgPillHollow(if (brandKit) getColor(R.color.gray2, this@PdfImportActivity) else 0, brandKitButtonFrame)
            bgPillHollow(if (google) getColor(R.color.gray2, this@PdfImportActivity) else 0, googleButtonFrame)
            bgPillHollow(if (uploaded) getColor(R.color.gray2, this@PdfImportActivity) else 0, uploadButtonFrame)
        }
    }

    /**
     * Holder for the two header rows at positions -2 and -1, which hold the buttons to use the
     * file as it is or to let the fonts be swapped automatically.
     */
    inner class OptionsViewHolder(view: View) : ItemHolder(view) {
        init {
            val skip = view.findViewById<View?>(R.id.bSkip)
            val swap = view.findViewById<View?>(R.id.bSwap)

            importPdf.button.useAsIs.set(skip)
            importPdf.button.replaceFontsForMe.set(swap)

            // Using the file as is asks for the font rights first in cautious mode (unless given for all
            // future PDFs), and counts as real fonts only when no font was missing or unsafe.
            skip?.setOnClickListener(ActivityClickListener2(this@PdfImportActivity, 3))
            // Automatic swapping is recorded as swapped, without real fonts and not handled
            // manually.
            swap?.setOnClickListener { startImport(wasSwapped = true, realFonts = false, manually = false) }
        }
    }

    /**
     * Separate TypeToken subclasses capture the List<String> type for Gson when each list is read
     * from prefs.
     */
    private class NotEmbeddedFontsType : TypeToken<List<String>>()
    private class MissingFontsType : TypeToken<List<String>>()
    private class UnsafeFontsType : TypeToken<List<String>>()

    lateinit var url: String
    lateinit var fontReplaceMap: JSONObject
    var userHasFonts: Boolean = false
    lateinit var fonts: List<String>
    lateinit var notEmbeddedFonts: List<String>
    var restoredFontActions = false
    lateinit var missingFonts: List<String>
    lateinit var unsafeFonts: List<String>
    /**
     * One action per entry of fonts, in the same order, so a row position indexes both lists.
     */
    val fontActions = arrayListOf<FontAction>()
    /**
     * Row waiting for a picker or upload result; -1 when none.
     */
    var pendingPosition = -1

    /**
     * Negative positions are the header rows; the help layout depends on whether any fonts were
     * not embedded.
     */
    override fun getLayoutRes(position: Int): Int = when (position) {
        -2 -> if (notEmbeddedFonts.isNotEmpty()) R.layout.item_help_missing_fonts else R.layout.item_help_missing_characters
        -1 -> R.layout.item_help_missing_characters_replace
        else -> R.layout.item_pdf_font
    }

    override fun getLayoutRes(): Int = R.layout.activity_pdf_import

    override fun onCreate(savedInstanceState: Bundle?) {
        // Actions come back as ordinals; restoredFontActions stops addAll from recomputing
        // userHasFonts and the defaults.
        savedInstanceState?.getIntegerArrayList("FONT_ACTIONS")?.let { restoredFontActions ->
            fontActions += restoredFontActions.map { FontAction.values()[it] }
            this.restoredFontActions = true
        }

        userHasFonts = savedInstanceState != null && savedInstanceState.getBoolean("USER_HAS_FONTS")
        // Read before the list is set up and loaded in super.onCreate, whose spacing and rows depend on them
        url = intent.getStringExtra("item")!!
        notEmbeddedFonts = prefs.getJson("prefsKeyPdfNotEmbeddedFontsForUrl_$url", NotEmbeddedFontsType())
        fontReplaceMap = JSONObject(prefs.getString("prefsKeyPdfFontReplaceMapForUrl_$url", "{}")!!)
        missingFonts = prefs.getJson("prefsKeyPdfMissingFontsForUrl_$url", MissingFontsType())
        unsafeFonts = prefs.getJson("prefsKeyPdfUnsafeFontsForUrl_$url", UnsafeFontsType())
        // Unsafe fonts come first and duplicates are dropped, e.g. unsafe [A] and missing [A, B]
        // give rows [A, B].
        fonts = (unsafeFonts + missingFonts).distinct().toList()
        // The rows' actions, which addAll fills: super.onCreate loads the rows through setItems
        addAll(null)
        super.onCreate(savedInstanceState)

        pendingPosition = savedInstanceState?.getInt("PENDING_POSITION", -1) ?: -1

        // Cancel the import notification, via the service if it is still running
        val notificationId = NotificationService.getId(url)
        val serviceName = PdfImportService::class.java.name

        // The notification is cancelled directly only when the import service is neither running
        // nor set to be stopped for this notification id; otherwise the cancel request is sent to
        // the service as an intent extra.
        if (!NotificationService.runningServices.contains(serviceName)
            && NotificationService.servicesToKillByNotificationId[notificationId] != serviceName
        ) {
            notificationManager.cancel(notificationId)
        } else {
            startServiceSafely(
                FragmentArgs.createIntent(
                    this,
                    PdfImportService::class.java,
                    arrayOf<Pair<String, Any?>>("NotificationService:Internal:CANCEL_NOTIFICATION" to notificationId)
                )
            )
        }

        val padding = 8.dpToPxInt
        recyclerView.setPadding(padding, padding, padding, padding)

        title = prefs.readString("prefsKeyNameForUrl_$url")
    }

    /**
     * Mirrors the restore in onCreate: pending row, action ordinals and the brand kit flag are
     * saved under the same keys.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putInt("PENDING_POSITION", pendingPosition)

        outState.putIntegerArrayList("FONT_ACTIONS", ArrayList(fontActions.map { it.ordinal }))
        outState.putBoolean("USER_HAS_FONTS", userHasFonts)
    }

    override fun onRestoreState(savedInstanceState: Bundle?) {
        super.onRestoreState(savedInstanceState)

        // Registers the list view with the importPdf handles, as the holders do for their buttons.
        importPdf.fontList.set(recyclerView)
    }

    override fun onLoadingChanged(loadingChanged: Boolean) {
        super.onLoadingChanged(loadingChanged)

        setProgressVisibility(if (loadingChanged) View.VISIBLE else View.GONE)
    }

    override val hasRefreshButton: Boolean get() = true

    /**
     * Refreshes the brand kit fonts and reloads the rows only on success; onRefreshFinished is
     * called in both cases.
     */
    override fun refreshFromNetwork() {
        BrandKitContext.current().refresh(BrandKitAssetType.FONT, this) { success ->
            if (success)
                reload()

            onRefreshFinished()
        }
    }

    /**
     * Before the rows are handed to the base class, sets userHasFonts and, if no actions exist
     * yet, a default action per font. With a brand kit cache, a font already in fontReplaceMap or
     * matching a brand kit family by name (case ignored) starts as a brand kit or Google
     * replacement, depending on whether the user has any uploaded (non-embedded, non-system)
     * fonts; every other font starts as NONE. Example: fonts [Arial, Foo] and a custom brand kit
     * font "arial" give [REPLACE_WITH_BRAND_KIT, NONE].
     */
    override fun addAll(items: Collection<String>?) {
        val brandKitFonts = cachedFonts(BrandKitContext.current())

        if (brandKitFonts != null) {
            if (!restoredFontActions)
                userHasFonts = brandKitFonts.any { !it.isEmbeddedFont && !it.isSystemFont }

            // Existing actions are kept, so a reload or a restored state never overwrites the
            // user's choices.
            if (fontActions.isEmpty()) {
                fonts.forEach { f ->
                    val action = if (fontReplaceMap.has(f) || brandKitFonts.any { it.family.equals(f, ignoreCase = true) })
                        if (userHasFonts) FontAction.REPLACE_WITH_BRAND_KIT else FontAction.REPLACE_WITH_GOOGLE
                    else
                        FontAction.NONE

                    fontActions += action
                }
            }
        } else if (fontActions.isEmpty()) {
            fonts.forEach {
                fontActions += FontAction.NONE
            }
        }

        super.addAll(items)
    }

    override val cache: List<String> get() = fonts

    override val spanCount: Int get() = 1

    /**
     * A refresh is needed while the brand kit fonts have not been cached yet.
     */
    override val needsRefresh: Boolean get() = cachedFonts(BrandKitContext.current()) == null

    override val spacing: Int get() = if (notEmbeddedFonts.isEmpty()) 1 else 0

    override fun createViewHolder(vh: Int, root: View): RecyclerViewHolder<String> {
        return when (vh) {
            -2, -1 -> OptionsViewHolder(root)
            else -> ViewHolder(root)
        }
    }

    /**
     * Receives picks and finished uploads and routes each to the row in pendingPosition, or to the
     * row index carried with the upload.
     */
    fun onEventMainThread(event: Event) {
        if (event.type == "cmdFontSelected") {
            val data = event.data

            // Only picks for the current brand kit that were not flagged manual are handled here.
            if (data is FontVariant && event.source === BrandKitContext.current() && event.manually != true) {
                val family = data.fontFamily.family
                val style = normalizeFontVariant(data.style, false)

                // A family without a context is not yet in the brand kit; when the cache has no
                // source for this family and normalized style, the font file is added first and
                // the row is mapped once the add completes.
                if (!data.fontFamily.hasContext()) {
                    val exists = cachedFonts(BrandKitContext.current())?.any { it.family == family && it.sources.any { fs -> fs.variant == style } } ?: false

                    if (!exists) {
                        val replaceAction = FontAction.REPLACE_WITH_BRAND_KIT
                        val variantStyle = data.fontFamily.styles[data.style]!!
                        val eventData = variantStyle

                        addFontToBrandKitAndReplace(pendingPosition, replaceAction, eventData, family, style, large = false)
                        return
                    }
                }

                setFontReplacement(pendingPosition, FontAction.REPLACE_WITH_BRAND_KIT, family, style)
                return
            }

            if (data is WebFont) {
                val webFont = data
                val family = webFont.family
                // A Google font is always taken in its first variant, and when it is not in the
                // brand kit its first file URL is added.
                val style = webFont.variants.first()

                val exists = cachedFonts(BrandKitContext.current())?.any { it.family == family && it.sources.any { fs -> fs.variant == style } } ?: false

                if (exists) {
                    val action = FontAction.REPLACE_WITH_GOOGLE

                    setFontReplacement(pendingPosition, action, family, style)
                } else {
                    val action = FontAction.REPLACE_WITH_GOOGLE

                    addFontToBrandKitAndReplace(pendingPosition, action, webFont.files.values.first(), family, style, large = false)
                }
            }
        } else if (event.type == "cmdFileUploaded") {
            // The uploaded file's name is parsed into a family and style pair; the event key is
            // used as the URL to add, flagged as large.
            val style = parseFontFileName(event.text!!)
            // The row index travels in the Bundle set in onActivityResult; pendingPosition is the
            // fallback.
            val position = (event.data as Bundle).getInt("index", pendingPosition)

            addFontToBrandKitAndReplace(position, FontAction.UPLOAD_FILE, event.key!!, style.first, style.second, large = true)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when {
            // A successful result for request 9003 is uploaded with the current pending row
            // attached as "index", so the later upload event maps back to that row.
            requestCode == 9003 && resultCode == RESULT_OK -> {
                val args = Bundle()

                args.putInt("index", pendingPosition)

                uploadFileFromIntent(data, args)
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (requestCode == 5002) {
            // An empty grantResults array, as for an interrupted request, leads to neither the
            // toast nor browsing.
            if (anyDenied(grantResults))
                toast(formatString(R.string.s_needs_access_to_your_external_storage_for_you_to_upload_a_font, appName()))
            else if (grantResults.isNotEmpty())
                browseToUpload()
        }
    }

    /**
     * Shows loading, adds the font to the brand kit, then maps the row to the family and first
     * source variant the brand kit returns, which may differ from the requested names. A null
     * result leaves the row unchanged, and onRefreshFinished runs either way.
     */
    fun addFontToBrandKitAndReplace(itemPosition: Int, action: FontAction, downloadUrl: String, family: String?, style: String?, large: Boolean) {
        onLoadingChanged(true)

        Fonts.addFontUrlToBrandKit(this, BrandKitContext.current(), downloadUrl, family.orEmpty(), style.orEmpty(), large) { updatedFont ->
            if (updatedFont != null) {
                val updatedFamily = updatedFont.family
                val updatedStyle = updatedFont.sources.first().variant

                setFontReplacement(itemPosition, action, updatedFamily, updatedStyle)
            }

            onRefreshFinished()
        }
    }

    /**
     * Updates the map, persists it under the url's key, stores the row's action and redraws the
     * row inside one synchronized block. A null family or variant removes the row's mapping
     * instead of writing one.
     */
    fun setFontReplacement(itemPosition: Int, action: FontAction, family: String?, variant: String?) {
        synchronized(this) {
            val font = items[itemPosition]

            if (family != null && variant != null) {
                val newFont = JSONObject()
                        .put("family", family)
                        .put("variant", variant)

                fontReplaceMap.put(font, newFont)
            } else {
                fontReplaceMap.remove(font)
            }

            log("Manually mapped $font to $family - $variant")
            prefs.storeString("prefsKeyPdfFontReplaceMapForUrl_$url", fontReplaceMap.toString())

            fontActions[itemPosition] = action

            notifyItemChanged(itemPosition)
        }

        // Once no row is left at NONE the import starts on its own as manually handled, e.g. with
        // three fonts, mapping the third starts it.
        val itemsLeftToMap = fontActions.count { it == FontAction.NONE }

        if (itemsLeftToMap == 0)
            startImport(wasSwapped = false, realFonts = true, manually = true)
    }

    /** Asks the user to confirm the rights to the PDF's fonts, then imports it as it is. */
    fun confirmFontRightsAndImport() {
        showCompat(alertCompat(R.string.you_must_have_the_rights_to_use_these_fonts, null) {
            positiveButton(R.string.i_have_the_rights_to_use_all_fonts_in_this_pdf) {
                // Not swapped and not manual; realFonts depends on both lists being empty.
                startImport(false, missingFonts.isEmpty() && unsafeFonts.isEmpty(), false)
            }
            negativeButton(android.R.string.cancel) {}
        })
    }

    /**
     * Logs and tracks the choice, writes the swapped and real-fonts flags under the url's keys
     * before the service is started, then starts PdfImportService with the url, redirects to the
     * PDF screen and closes this one.
     */
    fun startImport(wasSwapped: Boolean, realFonts: Boolean, manually: Boolean) {
        log("About to import ${url.toLoggableUrl()} with was_swapped=$wasSwapped, real_fonts=$realFonts${", fonts handled manually".takeIf { manually }.orEmpty()}")

        Analytics.track("Edit PDF WIP", mapOf(
                Pair("error", "user_replaced_fonts"),
                Pair("was_swapped", wasSwapped.toString()),
                Pair("real_fonts", realFonts.toString()),
                Pair("manually", manually.toString()),
                Pair("has_non_embedded_fonts", notEmbeddedFonts.isNotEmpty().toString()),
                Pair("has_unsafe_fonts", unsafeFonts.isNotEmpty().toString())
        ))

        prefs.storeBoolean("prefsKeyPdfSwappedFontsForUrl_$url", wasSwapped)
        prefs.storeBoolean("prefsKeyPdfRealFontsForUrl_$url", realFonts)

        startServiceSafely(FragmentArgs.createIntent(this, PdfImportService::class.java, arrayOf<Pair<String, Any?>>("item" to url)).setData(null))
        RedirectTarget.PDF.go(this, action = "handled")
        finish()
    }
}
