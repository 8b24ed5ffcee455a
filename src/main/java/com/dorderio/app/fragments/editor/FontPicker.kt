/*
 * A font chooser screen that lists font families, or the styles of one family, and reports the
 * pick as a "cmdFontSelected" event. Arguments are read in onCreate and readArguments. The cache
 * getter then builds the rows from the supported font list and brand kit fonts, filtered by
 * language and search text. ViewHolder binds each row and loads its typeface asynchronously.
 * Clicks post the selection, which onEventMainThread receives so that every open picker updates
 * selectedFamilyName and styleName. Arguments must be read before cache, and cache sets
 * missingFont and chosenFamily, which the click, bind, pinning and title methods then use.
 */
package com.dorderio.app.fragments.editor

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import android.widget.Toast
import app.billing2.AnalyticsLogger
import com.dorderio.app.Screen
import com.dorderio.app.fragments.library.BrandKitAssetType
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.model.Event
import com.dorderio.app.model.getBrandKitFonts
import com.dorderio.app.model.getBrandKitFormats
import com.dorderio.app.utilities.Fonts
import com.dorderio.app.utilities.chooseBrandKitContext
import com.dorderio.app.utilities.getFontStyleName
import com.dorderio.app.utilities.getFontWeight
import com.dorderio.app.utilities.hasBrandKit
import com.dorderio.app.utilities.hasPermission
import com.dorderio.app.utilities.isCompanyUser
import com.dorderio.app.utilities.isItalicStyle
import com.dorderio.app.utilities.isNotLoggedIn
import com.dorderio.app.utilities.labelFormatter
import com.dorderio.app.utilities.pickFontFile
import com.dorderio.app.utilities.openFontStore
import com.dorderio.app.utilities.splitFontFamily
import com.dorderio.app.utilities.test.fontPicker
import com.dorderio.app.utilities.test.resetTestKey
import com.dorderio.certificates.R
import com.dorderio.core.activity.DrawerActivity
import com.dorderio.core.base.popBackStack
import com.dorderio.core.base.runDelayed
import com.dorderio.core.fragment.Transition
import com.dorderio.core.util.alertCompat
import com.dorderio.core.util.onTextChanged
import com.dorderio.core.util.clearFocusOnImeAction
import com.dorderio.core.util.showFragmentToastRes
import com.dorderio.core.util.showSafely
import com.dorderio.core.util.showAlertDialog
import com.dorderio.core.util.trimmedText
import com.google.android.material.snackbar.Snackbar
import decorations.SpacingDecoration as OffsetItemDecoration
import com.dorderio.core.base.recycler.SpacingItemDecoration
import app.search.ensureArguments
import extensions.getFamilyArgument
import extensions.getPreviewTextArgument
import extensions.hasLayout
import ui.isActive
import extensions.setFamilyArgument
import extensions.setPreviewTextArgument
import com.dorderio.core.util.toolbarActivity
import app.model.FontFamily
import app.model.FontVariant
import app.model.UploadNotification
import app.model.WebFont
import kotlinx.android.synthetic.main.fragment_font_picker.*
import app.editor.PaginatedScrollLockFragment
import app.menu.SuggestionAdapter.SuggestionMatcher as SearchIndex
import ui.applyInsetPadding
import ui.colorInt
import app.util.ThemeUtils.getDimensionPixels
import ui.dpAsPx
import ui.dpAsPxF
import app.util.ThemeUtils.formatString
import ui.res2String
import ui.setPaddingOnApplyInsets
import ui.toLocalizedString
import util.logD
import com.dorderio.core.util.logError
import com.dorderio.core.util.logError as logException
import util.setPaddingBottom
import util.withArguments
import kotlin.math.max

/**
 * Runs in two modes: list mode shows families, and single-family mode starts when a
 * "chosen_family" argument is present and shows one row per style of that family.
 */
class FontPicker : PaginatedScrollLockFragment<FontFamily>() {

    companion object {
        /**
         * Copies the style keys and sorts them, then returns the key at position, or null when
         * position is out of range. For example, keys {"regular", "700", "italic"} sort to ["700",
         * "italic", "regular"], so position 1 gives "italic" and position 3 gives null. In
         * single-family mode the row index is mapped to a style this way.
         */
        fun getStyleAt(position: Int, family: FontFamily): String? {
            val styles = family.styles.keys.toMutableList()

            try {
                // If sorting throws, the error is logged and the keys keep their unsorted order.
                styles.sort()
            } catch (e: Throwable) {
                logException(e)
            }

            return if (position in styles.indices) styles[position] else null
        }
    }

    override val screen: Screen = Screen.FONT_PICKER

    /**
     * Set by readArguments: newlines become spaces, and an empty result falls back to the untitled
     * string, so it is never empty afterwards.
     */
    lateinit var previewText: String

    /**
     * Cleared on every cache read and set only when the selected family had to come from the local
     * lookup. Rows equal to it get the warning icon, their own section and the missing-font
     * dialog.
     */
    var missingFont: FontFamily? = null

    /**
     * Resolved by cache from chosenFamilyName; when non-null, rows are styles of this family
     * rather than families.
     */
    var chosenFamily: FontFamily? = null

    /**
     * True only while etSearch text is set from another picker's broadcast, so the text watcher
     * does not send it back out again.
     */
    var settingSearchText = false

    /**
     * Read from "chosen_family" in onCreate; non-null selects single-family mode, which hides the
     * search frame.
     */
    var chosenFamilyName: String? = null

    /**
     * Family of the current selection; replaced on each "cmdFontSelected" and written back into
     * the arguments.
     */
    var selectedFamilyName: String? = null

    /**
     * Decoded from the "argBrandKitContext" ordinal; null means the picker was opened without a
     * brand kit scope.
     */
    var brandKitContext: BrandKitContext? = null

    /**
     * Style key of the current selection; used to mark the selected row and to pick preview
     * styles.
     */
    var styleName: String? = null

    /**
     * When the same family name occurs more than once in the combined list, this flag makes cache
     * take the first match instead of the last.
     */
    var familyIsUploaded = false

    var nestedSetup = false

    /**
     * One-shot flag: cache schedules a scroll to the current font while it is set, and the scroll
     * clears it. It is kept across recreation through the saved state.
     */
    var scrollToCurrentFont = true

    /**
     * Rebuilt on every read, with side effects: it resets missingFont, may set chosenFamily, and
     * may schedule a scroll.
     */
    override val cache: List<FontFamily> get() {
        var currentFont: FontFamily? = null
        missingFont = null
        // Local copies so the nullable fields can be smart-cast inside this getter.
        val chosenFamilyName = chosenFamilyName
        val selectedFamilyName = selectedFamilyName
        // Empty when there is no brand kit context or no formats are loaded for it.
        val brandKitFonts = brandKitContext?.let { context -> getBrandKitFormats(context).orEmpty().map { FontFamily.fromBrandKit(it) } } ?: ArrayList()
        // Supported fonts come first, and only when showsGoogleFonts is true; brand kit fonts
        // follow.
        val fonts = ((if (showsGoogleFonts()) Fonts.getSupportedFonts() else emptyList<FontFamily>()) + brandKitFonts)
            .toMutableList()

        if (chosenFamilyName != null) {
            chosenFamily = if (familyIsUploaded)
                fonts.firstOrNull { it.family == chosenFamilyName }
            else
                fonts.lastOrNull { it.family == chosenFamilyName }
        } else if (selectedFamilyName != null) {
            // This branch searches the existing items for a row whose sorted style at the same
            // index equals styleName.
            val selectedFamily = if (chosenFamily != null) {
                (0 until items.size).firstOrNull {
                    getStyleAt(it, chosenFamily!!) == styleName
                }?.let { items[it] }
            } else if (familyIsUploaded) {
                // Entries flagged selected are skipped first, with any entry of that name as the
                // fallback.
                fonts.firstOrNull { !it.selected && it.family == selectedFamilyName }
                    ?: fonts.firstOrNull { it.family == selectedFamilyName }
            } else {
                fonts.lastOrNull { !it.selected && it.family == selectedFamilyName }
                    ?: fonts.lastOrNull { it.family == selectedFamilyName }
            }

            // If no row matches and there is no chosen family, the family is looked up and
            // inserted so the current font always has a row.
            if (selectedFamily != null)
                currentFont = selectedFamily
            else if (chosenFamily == null) {
                // Unknown families are shown as missing fonts so that they can be replaced or fixed
                val font = (if (hasBrandKit) FontFamily.FontFamilyLookup.findFamily(selectedFamilyName) else null)
                    ?: FontFamily.FontFamilyLookup.findLocalFamily(selectedFamilyName).also { missingFont = it }

                // With fonts shown and, say, 3 brand kit fonts, the entry goes to index 3 of the
                // combined list; otherwise it goes to index 0.
                fonts.add(if (showsGoogleFonts()) brandKitFonts.size else 0, font)
                currentFont = font
            }
        }

        val chosenSelectedFamily = currentFont

        // The scroll runs 10 ms later and only while the fragment is still active. It reads items
        // at that time rather than this getter's local list.
        if (scrollToCurrentFont && chosenSelectedFamily != null) {
            runDelayed(10L) {
                if (isActive) {
                    val i = items.indexOf(chosenSelectedFamily)

                    // An entry flagged selected is not scrolled to, because the return step below
                    // places it at the top; the flag is cleared whether or not a scroll happened,
                    // so the scroll is tried once per request.
                    if (i > -1 && !chosenSelectedFamily.selected)
                        scrollToPosition(toAdapterPosition(i), 32.dpAsPx)

                    scrollToCurrentFont = false
                }
            }
        }

        // Single-family mode returns the same family once per style, for example 4 entries for 4
        // styles. Rows differ only by index, which getStyleAt turns into a style.
        return if (chosenFamilyName != null) {
            (1..chosenFamily!!.styles.size).map { chosenFamily!! }
        } else {
            val language = Fonts.fontLanguage
            val query = etSearch?.trimmedText ?: ""

            // Keeps entries that are not flagged selected and that match the search query. An
            // entry must also have a context, not be a WebFont, or list the chosen language in its
            // subsets, unless the language is "ALL". For example, with "greek" a WebFont stays
            // only if "greek" is among its subsets.
            val filtered = fonts.filter {
                !it.selected &&
                        (it.hasContext() || it !is WebFont || language == "ALL" || it.subsets.contains(language)) &&
                        (query.isEmpty() || SearchIndex.containsQuery(it.family, query, false))
            }

            // The filter drops selected entries, so the current one is put back as the first row.
            if (chosenSelectedFamily != null && chosenSelectedFamily.selected)
                filtered.toMutableList().apply { add(0, chosenSelectedFamily) }
            else
                filtered
        }
    }

    /**
     * In single-family mode the row's sorted style must equal styleName; in list mode the row's
     * family must equal selectedFamilyName, so duplicate family names can mark more than one row.
     */
    override fun isItemSelectable(position: Int): Boolean {
        return chosenFamily?.let {
            getStyleAt(position, it) == styleName
        } ?: (
          selectedFamilyName != null &&
          items[position].family == selectedFamilyName
        )
    }

    /**
     * Refetches fonts through the brand kit context, or otherwise fetches the supported font list.
     * In each case the callback's flag decides whether refreshList runs, and reloadItems runs
     * either way.
     */
    override fun refreshFromNetwork() {
        val context = brandKitContext

        if (context != null) {
            // The supported font list is checked only when the picker also shows those fonts.
            context.fetchFonts(this, refresh = true, checkSupported = showsGoogleFonts()) { wasLoaded ->
                if (!wasLoaded)
                    refreshList()

                reloadItems()
            }
        } else {
            Fonts.fetchSupported(requireContext()) {
                if (it)
                    refreshList()

                reloadItems()
            }
        }
    }

    /**
     * Adds the file at url to the brand kit as family and variant, with a progress overlay shown.
     * It does nothing without a brand kit context. If the kit's fonts are not loaded yet, the font
     * assets are loaded first.
     */
    fun addFontToBrandKit(url: String, family: String, variant: String, ignoreVariant: Boolean) {
        val context = brandKitContext ?: return
        flProgress?.visibility = View.VISIBLE
        progressBarUpload?.isIndeterminate = true

        fun proceedWithAddingFont() {
            val activity = activity ?: return

            Fonts.addFontUrlToBrandKit(activity, context, url, family, variant, ignoreVariant) {
                // A non-null result rebuilds the list in list mode only; single-family rows do not
                // depend on brand kit contents.
                if (it != null && chosenFamilyName == null)
                    refreshList()

                flProgress?.visibility = View.GONE
            }
        }

        if (getBrandKitFonts(context) != null)
            proceedWithAddingFont()
        else {
            // On load failure the overlay is hidden and the message stays in a snackbar until
            // dismissed; on success the font is added.
            context.loadAssets(BrandKitAssetType.FONT, activity, onError = { message ->
                flProgress?.visibility = View.GONE
                toolbarActivity?.showSnackbar(
                    message,
                    Snackbar.LENGTH_INDEFINITE,
                    colorInt(R.color.error),
                    android.R.string.ok.res2String()
                )
            }) {
                if (it)
                    proceedWithAddingFont()
            }
        }
    }

    /**
     * One column on phones in portrait, two on tablets or in landscape.
     */
    override val spanCount get() = if (!isTablet && !isLandscape()) 1 else 2

    /**
     * Leaves the picker where needed, then posts the selection. Editor-scoped single-family
     * pickers go back one step. Pickers outside the editor and outside setup pop the parent back
     * stack unless nested or inactive.
     */
    fun postFontSelected(font: FontVariant, wasAdded: Boolean) {
        when {
            brandKitContext?.isEditorScope() == true && chosenFamily != null -> goBack()
            brandKitContext?.isEditorScope() != true && brandKitContext != BrandKitContext.SETUP && !nestedSetup &&
                    isActive -> parentFragmentManager.popBackStack()
        }

        // Without its own context, pickers under a parent screen report the company or user editor
        // assets by user type; others report the default context.
        val context = brandKitContext ?: if (parentScreen != null) {
            if (isCompanyUser())
                BrandKitContext.EDITOR_COMPANY_ASSETS
            else
                BrandKitContext.EDITOR_USER_ASSETS
        } else
            BrandKitContext.default

        // The event text carries the family name only for fonts just added, and enabled carries
        // nestedSetup. Every picker, this one included, gets it in onEventMainThread.
        Event(
            "cmdFontSelected", if (wasAdded) font.fontFamily.family else "", payload = font,
            data = context, enabled = nestedSetup
        ).post()
    }

    /**
     * Runs from onCreate and again on "cmdSilentUpdate", so view lookups use safe calls; before
     * the view exists they simply do nothing.
     */
    fun readArguments() {
        previewText = getPreviewTextArgument()
            ?.replace('\n', ' ')
            ?.trim() ?: ""

        if (previewText.isEmpty())
            previewText = R.string.untitled.res2String()

        selectedFamilyName = getFamilyArgument()
        styleName = arguments?.getString("argStyle")
        familyIsUploaded = arguments?.getBoolean("argFamilyIsUploaded") == true
        nestedSetup = arguments?.getBoolean("argNestedSetup") == true

        if (arguments?.containsKey("argBrandKitContext") == true)
            // The stored int is an index into BrandKitContext.values(), so the enum order must
            // match the ordinal written by the expand button.
            brandKitContext = BrandKitContext.values()[ensureArguments().getInt("argBrandKitContext")]

        val hideLanguage = !showsGoogleFonts()

        (etSearch?.layoutParams as? ViewGroup.MarginLayoutParams)?.let {
            // With the language button hidden, the end margin mirrors the start margin; otherwise
            // it is 0 so the field meets the button.
            it.marginEnd = if (hideLanguage) it.marginStart else 0
        }

        bFontLanguage?.visibility = if (hideLanguage) View.GONE else View.VISIBLE
    }

    /**
     * In setup, only single-family rows act, by going back. Single-family rows elsewhere select
     * their style. List rows either switch the pager to the font's own context, select the font,
     * or explain a missing font.
     */
    override fun onItemClick(position: Int, v: View) {
        when {
            brandKitContext == BrandKitContext.SETUP -> {
                if (chosenFamily != null)
                    goBack()
            }
            chosenFamily == null -> {
                val font = items[position]

                // For a missing font, the redirect applies only in a workspace context without the
                // "assets_manage" permission; for other fonts it applies when they belong to
                // another context.
                if (if (font != missingFont)
                        isFromOtherContext(font)
                    else
                        brandKitContext?.isWorkspace() == true && !hasPermission("assets_manage")
                ) {
                    // Page 0 is the user-assets context, 1 the workspace and 2 fonts without a
                    // context; the scroll event then runs after 10 ms on the new page.
                    pager?.selectPage(when (font.context?.isWorkspace()) {
                        false -> 0
                        true -> 1
                        null -> 2
                    })
                    Event("cmdScrollToCurrentFont").post(10L)
                }
                else if (font != missingFont)
                    // Style choice: the family's first style key, or else the current styleName if
                    // this is the selected family, or else the style closest to weight 400, not
                    // italic.
                    postFontSelected(FontVariant(font, font.styles.keys.firstOrNull()
                        ?: (if (font.family == selectedFamilyName) styleName else null)
                        ?: font.findClosestStyle(400, false)), false)
                else {
                    // Builds the message from one of two templates chosen by whether the font is a
                    // WebFont, followed by a line suggesting an alternative font.
                    alertCompat(buildString {
                        append(formatString(if (font is WebFont)
                            R.string.s_is_a_google_font_which_is_missing_from_your_assets_tap_on_auto_fix_etc
                        else
                            R.string.the_font_s_is_unknown_please_manually_upload_this_font_to_your_assets, font.family
                        ))
                        append('\n')
                        append(R.string.if_this_doesnt_help_please_select_an_alternative_font_for_this_text.res2String())
                    }, R.string.attention.res2String()) {
                        // Only WebFont entries can be auto-fixed, because their files can be
                        // copied; other missing fonts just get an OK button.
                        if (font is WebFont) {
                            // Shows loading and logs the event, then adds every variant-to-file
                            // pair of the font to the given context. On success it shows a toast
                            // and selects the font with wasAdded true; the list reloads either
                            // way.
                            fun autoFix(context: BrandKitContext) {
                                this@FontPicker.setLoading(true)

                                AnalyticsLogger.logEvent(
                                    "Add Google font", mapOf(
                                        "family" to font.family,
                                        "from_auto_fix" to "true"
                                    )
                                )

                                val activity = this@FontPicker.activity ?: return

                                Fonts.addFontFamilyToBrandKit(
                                    activity,
                                    context,
                                    font.family,
                                    font.files.mapTo(ArrayList()) { Pair(it.key, it.value) }
                                ) {
                                    if (it != null) {
                                        this@FontPicker.showFragmentToastRes(com.stripe.android.R.string.done)
                                        postFontSelected(FontVariant(font, font.styles.keys.firstOrNull()
                                            ?: (if (font.family == selectedFamilyName) styleName else null)
                                            ?: font.findClosestStyle(400, false)), true)
                                    }

                                    reloadItems()
                                }
                            }

                            positiveButton(R.string.auto_fix) {
                                // Fallback target: editor user assets when hosted under a parent
                                // screen, plain user assets otherwise.
                                val defaultContext = if (parentScreen != null)
                                    BrandKitContext.EDITOR_USER_ASSETS
                                else
                                    BrandKitContext.USER_ASSETS

                                // The user chooses the target only when the picker has no context,
                                // a brand kit exists and the user may manage assets.
                                if (brandKitContext == null && hasBrandKit && hasPermission("assets_manage")) {
                                    this@FontPicker.activity?.chooseBrandKitContext(false, defaultContext) { context ->
                                        autoFix(context)
                                    }
                                } else {
                                    autoFix(brandKitContext ?: defaultContext)
                                }
                            }
                            negativeButton(android.R.string.cancel) {}
                        } else {
                            positiveButton(android.R.string.ok) {}
                        }
                    }.showAlertDialog()
                }
            }
            else -> {
                logD("selecting in family")

                // Selects the row's sorted style; an index with no style opens the font store.
                getStyleAt(position, chosenFamily!!)?.let {
                    postFontSelected(FontVariant(chosenFamily!!, it), false)
                } ?: run {
                    openFontStore(activity)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Read before readArguments because the readArguments logic and cache both depend on the
        // mode.
        chosenFamilyName = arguments?.getString("chosen_family")
        readArguments()

        savedInstanceState?.let {
            // Restoring the flag keeps a finished scroll from repeating after recreation.
            scrollToCurrentFont = it.getBoolean("scroll_to_current_font")
        }
    }

    override fun onCreateView(savedInstanceState: Bundle?) {
        super.onCreateView(savedInstanceState)

        // Registers the list, language button and search field under test keys.
        fontPicker.fontList.set(recyclerView)
        fontPicker.button.language.set(bFontLanguage)
        fontPicker.textField.search.set(etSearch)

        // Full screens add the bottom navigation height to the list's bottom padding under a
        // drawer activity. Setup and nested pickers pad the list or the search frame from window
        // insets instead.
        if (brandKitContext != BrandKitContext.SETUP && !nestedSetup) {
            if (activity is DrawerActivity) {
                val view = recyclerView
                setPaddingBottom(getDimensionPixels(R.dimen.bottom_navigation_height) + view.paddingBottom, view)

                if (toolbarActivity?.shouldShowNavigation() == false)
                    vShadowFonts.visibility = View.VISIBLE
            }
        } else {
            val group: ViewGroup = if (chosenFamilyName != null) recyclerView else flSearch
            group.applyInsetPadding(false)
        }

        recyclerView.setPaddingOnApplyInsets()

        // The last value is at least one pixel even where 1 dp rounds to 0.
        recyclerView.addItemDecoration(
            SpacingItemDecoration(
                this,
                0f,
                16f.dpAsPxF,
                max(1, 1.dpAsPx)
            )
        )

        recyclerView.addItemDecoration(OffsetItemDecoration(this, 64))

        if (chosenFamilyName != null) {
            flSearch.visibility = View.GONE
        } else {
            etSearch.clearFocusOnImeAction(null)

            // Losing focus also hides the keyboard.
            etSearch.setOnFocusChangeListener { v, hasFocus ->
                if (!hasFocus)
                    (v.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
                        ?.hideSoftInputFromWindow(v.windowToken, 0)
            }

            // Broadcasts the trimmed text tagged with this instance's hashCode so other pickers
            // can mirror it, unless the text came from such a broadcast. The list is rebuilt in
            // both cases.
            etSearch.onTextChanged { s, _, _, _ ->
                if (!settingSearchText)
                    Event("cmdNewSearchString", s.toString().trim(), hashCode()).post()
                refreshList()
            }

            // Without stock fonts there is nothing to filter by language, so the button is hidden
            // and the field takes its space.
            if (!showsGoogleFonts()) {
                (etSearch.layoutParams as? ViewGroup.MarginLayoutParams)?.let {
                    it.marginEnd = it.marginStart
                }

                bFontLanguage.visibility = View.GONE
            } else {
                val languageButton = bFontLanguage
                // Long press shows the button's label as a toast and consumes the press.
                languageButton.setOnLongClickListener {
                    Toast.makeText(languageButton.context, R.string.language, Toast.LENGTH_SHORT).show()
                    true
                }
                // The language picker is given a filter that accepts only fonts without a context.
                bFontLanguage.setOnClickListener {
                    etSearch?.let { searchField ->
                        Fonts.showLanguagePicker(this, searchField) { font -> !font.hasContext() }
                    }
                }
            }
        }
    }

    /** The search button opens the font search: the field shows and takes the focus, with the keyboard. */
    fun setUpSearchField() {
        if (chosenFamilyName != null)
            return

        flSearch.visibility = View.VISIBLE
        etSearch.requestFocus()
        (etSearch.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
            ?.showSoftInput(etSearch, InputMethodManager.SHOW_IMPLICIT)
    }

    override fun onEventMainThread(event: Event) {
        super.onEventMainThread(event)

        when (event.command) {
            "cmdScrollToCurrentFont" -> {
                // Re-arms the one-shot scroll and rebuilds, so the new list scrolls to the current
                // font.
                scrollToCurrentFont = true
                refreshList()
            }
            "cmdBrandKitItemsUpdated" -> {
                // Refreshes when the event is enabled or this view is not on screen, and only in
                // list mode for font asset updates.
                if (event.enabled == true || view?.isShown != true)
                    if (chosenFamilyName == null && event.payload == BrandKitAssetType.FONT)
                        refreshList()
            }
            "cmdFileUploadProgress" -> {
                // A missing or non-notification payload shows progress 0, not indeterminate.
                flProgress?.visibility = View.VISIBLE
                val notification = event.payload as? UploadNotification
                progressBarUpload?.progress = notification?.progress ?: 0
                progressBarUpload?.isIndeterminate = notification?.isIndeterminate == true
            }
            "cmdNewSearchString" -> {
                // Ignores this picker's own broadcast; settingSearchText stops the watcher from
                // re-posting, though the watcher still rebuilds the list.
                if (event.number != hashCode()) {
                    settingSearchText = true
                    etSearch?.setText(event.text)
                    settingSearchText = false
                }
            }
            "cmdNotifyProUnlocked" -> {
                notifyProUnlocked()
            }
            "cmdFontSelected" -> {
                val payload = event.payload

                // List mode records the new selection in fields and arguments, so recreation and
                // child pickers see it, then updates the rows as cheaply as possible.
                if (payload is FontVariant && chosenFamily == null) {
                    val previouslySelectedFontFamilyName = selectedFamilyName
                    val family = payload.fontFamily.family

                    selectedFamilyName = family
                    styleName = payload.style
                    setFamilyArgument(family)
                    arguments?.putString("argStyle", styleName)
                    arguments?.putBoolean("argFamilyIsUploaded", payload.fontFamily.hasContext())

                    // A font from another context changes which rows exist, so the list is rebuilt
                    // and scrolled.
                    if (isFromOtherContext(payload.fontFamily)) {
                        scrollToCurrentFont = true
                        refreshList()
                    } else if (items.firstOrNull { it == missingFont || isFromOtherContext(it) } == null) {
                        items.indices.filter {
                            items[it].family == previouslySelectedFontFamilyName || items[it].family == selectedFamilyName
                        }.forEach {
                            recyclerView.adapter?.notifyItemChanged(toAdapterPosition(it))
                        }
                        if (hasLayout())
                            recyclerView.requestLayout()
                    } else if (!items.contains(payload.fontFamily)) {
                        scrollToCurrentFont = true
                        refreshList()
                    } else if (hasLayout()) {
                        recyclerView.requestLayout()
                    }
                }
                else if (payload is WebFont && isActive && isUserVisible)
                    // A Google font payload adds its first file under that file's variant, checking
                    // the variant.
                    addFontToBrandKit(payload.files.values.first(), payload.family, payload.files.keys.first(), false)
            }
            "cmdFileUploaded" -> {
                if (isActive && isUserVisible) {
                    flProgress?.visibility = View.GONE

                    // The description holds the family and variant; a missing variant becomes
                    // "regular", and the text holds the uploaded file's location. Both must be
                    // present.
                    val (familyName, variant) = event.description!!.splitFontFamily()

                    addFontToBrandKit(event.text!!, familyName, variant ?: "regular", true)
                }
            }
            "cmdFileUploadFail" -> {
                flProgress?.visibility = View.GONE
            }
            "cmdSilentUpdate" -> {
                // Merges the payload bundle into the arguments and re-applies everything; the
                // payload has to be a Bundle.
                ensureArguments().putAll(event.payload as Bundle)
                readArguments()
                refreshList()
                requestLayoutIfLaidOut()
            }
            "cmdFontLanguageSelected" -> {
                // Reacts only to the language chosen from this picker: the search is cleared and
                // the rows are re-filtered.
                if (event.number == hashCode()) {
                    etSearch?.setText(null)
                    refreshList()
                }
            }
        }
    }

    override fun onPause() {
        // Only standalone pickers, those outside a pager, stop the activity's font request thread.
        if (pager == null)
            Fonts.removeFontRequestThread(requireActivity())

        super.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putBoolean("scroll_to_current_font", scrollToCurrentFont)
    }

    /**
     * Row 0 always starts a section. In list mode a section also starts after the missing-font row
     * and wherever the company flag changes. For [missing, user font, workspace font], rows 0, 1
     * and 2 are pinned, matching getSectionTitle.
     */
    override fun isPinned(i: Int): Boolean {
        if (i == 0)
            return true

        if (chosenFamilyName == null) {
            val itemAbove = items[i - 1]
            val itemBelow = items[i]

            if (itemAbove == missingFont && itemBelow != missingFont)
                return true

            if (itemBelow.context?.isCompany != itemAbove.context?.isCompany)
                return true
        }

        return false
    }

    /**
     * View type -2 is the add-font tile, -1 the pagination progress row, and any other type a font
     * row.
     */
    override fun createViewHolder(viewType: Int, v: View) = when (viewType) {
        -2 -> AddFontViewHolder(v)
        -1 -> super.createViewHolder(viewType, v)
        else -> ViewHolder(v)
    }

    override fun getLayoutRes(viewType: Int): Int = when (viewType) {
        -2 -> R.layout.item_add_font
        -1 -> {
            super.getLayoutRes(viewType)
            R.layout.progress_pagination
        }
        else -> R.layout.item_font
    }

    inner class AddFontViewHolder(v: View) : ItemRecyclerHolder(v) {
        init {
            fontPicker.button.addNew.set(v)
            // Tapping the tile opens a font file chooser; the upload then arrives as
            // "cmdFileUploaded".
            v.setOnClickListener { pickFontFile() }
        }
    }

    /**
     * Single-family mode titles every row with the family name. List mode uses the missing, user
     * or workspace heading by row, then "stock" for language "ALL". Otherwise it uses the
     * language's name, or its code if no name is known.
     */
    override fun getSectionTitle(position: Int) =
        chosenFamilyName ?: when {
            items[position] == missingFont -> R.string.replace_missing_fonts.res2String()
            items[position].context?.isCompany == false -> R.string.my_assets.res2String()
            items[position].context?.isCompany == true -> R.string.workspace_assets.res2String()
            Fonts.fontLanguage == "ALL" -> R.string.stock.res2String()
            else -> {
                val code = Fonts.fontLanguage
                val name = Fonts.getLanguageName(code) ?: code

                formatString(R.string.font_language_s, name)
            }
        }

    /**
     * Compares company flags with nullable equality, so without a brand kit nothing is foreign. A
     * stock font (no context) inside a user context counts as foreign, because null differs from
     * false.
     */
    fun isFromOtherContext(font: FontFamily) = hasBrandKit && font.context?.isCompany != brandKitContext?.isCompany

    inner class ViewHolder(v: View) : BaseRecyclerHolder(v, 0) {
        val expandButton: View = v.findViewById(R.id.bExpand)
        val previewView: TextView = v.findViewById(R.id.tvLabel)
        val familyNameView: TextView = v.findViewById(R.id.tvFontFamily)
        val stylesCountView: TextView = v.findViewById(R.id.tvStylesCount)
        val warningView: View = v.findViewById(R.id.ivWarning)
        val progressView: View = v.findViewById(R.id.progressBar)

        init {
            // Missing or foreign fonts behave like a row tap. Otherwise a new picker of this
            // screen opens in single-family mode for the font, given the current selection,
            // preview text and context. It passes styleName only if this row holds the selection,
            // else "".
            setOnItemClickListener(expandButton) { position ->
                val font = items[position]

                if (font == missingFont || isFromOtherContext(font))
                    this@FontPicker.onItemClick(position, itemView)
                else {
                    val context = brandKitContext
                    val fragment = screen.create()

                    fragment.withArguments(
                        "chosen_family" to font.family,
                        "argFamilyIsUploaded" to font.hasContext(),
                        "argStyle" to if (styleName != null && isItemSelectable(position)) styleName else "",
                        "argNestedSetup" to nestedSetup
                    )
                    fragment.setFamilyArgument(selectedFamilyName)
                    fragment.setPreviewTextArgument(previewText)

                    if (context != null)
                        fragment.ensureArguments().putInt("argBrandKitContext", context.ordinal)

                    // Inside a pager the child goes into the child container, and editor scopes
                    // lock nested scrolling; elsewhere the activity shows it.
                    if (pager != null) {
                        showChildScreen(fragment, R.id.childContainer, Transition.RIGHT, true)

                        if (context?.isEditorScope() == true)
                            Event("cmdToggleNestedScrollingLock", enabled = true).post()
                    } else {
                        toolbarActivity?.showFragment(fragment, R.id.container, Transition.RIGHT, true)
                    }
                }
            }
        }

        /**
         * Works out the style to preview, sets labels and test keys, then loads that style's
         * typeface asynchronously into the preview.
         */
        override fun bind(position: Int, item: FontFamily) {
            val styleName: String?

            if (chosenFamily != null) {
                expandButton.visibility = View.GONE
                // Single-family mode labels each row with its sorted style and hides the expand
                // button.
                styleName = getStyleAt(position, chosenFamily!!)
                familyNameView.text = if (styleName != null) labelFormatter.format(styleName, " ") else null
            } else {
                // An entry flagged selected reports 0 styles.
                val stylesCount = if (item.selected)
                    0
                else
                    item.styles.size

                // Expanding makes sense only with more than one style and for a family this
                // context can use.
                expandButton.visibility =
                    if (stylesCount > 1 && item != missingFont && !isFromOtherContext(item)) View.VISIBLE else View.GONE

                stylesCountView.text = stylesCount.toLocalizedString()

                familyNameView.text = when {
                    item.selected -> R.string.pdf_font.res2String()
                    item == missingFont -> {
                        val targetStyleName = this@FontPicker.styleName

                        // A missing font's label adds the wanted style unless it resolves to
                        // "Regular", so the user sees exactly what is missing.
                        if (targetStyleName != null && getFontStyleName(targetStyleName) != "Regular")
                            "${item.family} ${this@FontPicker.styleName?.let { getFontStyleName(it) } ?: ""}"
                        else
                            item.family
                    }
                    else -> item.family
                }

                // The selected family previews the style nearest the current one. For example, a
                // style resolving to weight 700 italic calls findClosestStyle(700, true); other
                // families use weight 400, upright.
                styleName = if (item.family == selectedFamilyName) {
                    this@FontPicker.styleName?.let {
                        val name = getFontStyleName(it)
                        item.findClosestStyle(getFontWeight(name), isItalicStyle(name))
                    }
                } else {
                    item.findClosestStyle(400, false)
                }
            }

            if (!item.selected && styleName != null) {
                // Test keys use the style name with dots replaced by underscores.
                val testName = styleName.replace('.', '_')
                (if (item.hasContext()) fontPicker.button.useBrandKit else fontPicker.button.use).set(itemView, testName)
                (if (item.hasContext()) fontPicker.button.expandBrandKit else fontPicker.button.expand)
                    .set(expandButton, testName)
            } else {
                itemView.resetTestKey()
                fontPicker.cell.button.expand.set(expandButton)
            }

            previewView.text = previewText

            logD("ttf: ${item.styles[styleName]}")
            // Cleared first so a recycled row never shows the previous font while loading.
            previewView.setTypeface(null)

            if (styleName != null) {
                progressView.visibility = View.VISIBLE
                val activity = activity ?: return

                Fonts.loadTypeface(activity, item, styleName) {
                    // The result is applied only if this holder still shows the same position;
                    // otherwise the row was recycled during loading.
                    if (recyclerPosition == position) {
                        progressView.visibility = View.INVISIBLE
                        previewView.setTypeface(it)
                    }
                }
            } else {
                progressView.visibility = View.INVISIBLE
            }

            warningView.visibility = if (item == missingFont) View.VISIBLE else View.GONE
        }
    }

    override fun getLayoutId() = R.layout.fragment_font_picker

    /**
     * The shadow view carries the elevation when shown; otherwise the search frame does.
     */
    override fun getElevationView(): View? =
        if (vShadowFonts?.visibility == View.VISIBLE)
            vShadowFonts
        else
            flSearch

    override val hasRefreshButton get() = true

    override fun getItemSpacingPx(position: Int) = 28.dpAsPx

    /**
     * 1 in list mode for a user context, or for a workspace when the user may manage assets; 0 in
     * all other cases, including no context.
     */
    override val itemOffset get() =
        if (chosenFamilyName == null && (brandKitContext?.isWorkspace() == false ||
                    (brandKitContext?.isWorkspace() == true && hasPermission("assets_manage")))) 1 else 0

    override val isPaginationEnabled get() = false

    override fun isPageable() = true

    /**
     * Google font lists always report loading; brand kit lists report it only for a signed-in
     * user whose brand kit fonts have not loaded yet.
     */
    override val isPageLoading get() =
        if (!showsGoogleFonts())
            isNotLoggedIn && brandKitContext.let { it != null && getBrandKitFonts(it) == null }
        else
            true

    /**
     * True only outside setup and workspace contexts, and only when there is no context or no
     * brand kit. For example, a user context with a brand kit gives false.
     */
    fun showsGoogleFonts() =
        brandKitContext != BrandKitContext.SETUP &&
        brandKitContext?.isWorkspace() != true &&
        (brandKitContext == null || !hasBrandKit)
}

/** The language the font list is filtered by ("ALL" for none). */
private val Fonts.fontLanguage get() = CURRENT_FONT_LANGUAGE

/** Whether the context is one of the editor's (its picks go into the design). */
private fun BrandKitContext.isEditorScope() = isEditor

/** Whether the context is the company's (workspace) brand kit. */
private fun BrandKitContext.isWorkspace() = isCompany
