/*
 * Runs a sticker-based editor canvas. It turns bus events about text, media, brand-kit items,
 * fonts and licensing into stickers on the StickerView, and records each add, delete, reorder and
 * edit as a StickerActionRecord on an undo stack, with a matching redo stack. Sticker images come
 * from an SVG string, a local or cached file, or a thumbnail URL. Each load is tracked in
 * pendingStickerDownloads under a key, and completeStickerDownload lets refresh run only once no
 * loads remain. StickerView callbacks push undo records unless the change came from replaying a
 * record. While a replay builds its sticker in the background, undoRedoInProgress blocks further
 * undo and redo.
 */
package com.dorderio.app.activity.main

import android.content.ComponentCallbacks2
import android.content.Intent
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentContainerView
import com.dorderio.app.Screen
import com.dorderio.app.activity.MediaPickingFlow
import com.dorderio.app.fragments.library.BrandKitContext
import app.model.BrandKitAsset
import app.model.BrandKitSourceAsset
import app.model.BrandKitAsset as BrandKitElement
import app.model.BrandKitIcon
import com.dorderio.app.model.BrandKitImage
import app.model.BrandKitLogo
import com.dorderio.app.model.EditorElement
import com.dorderio.app.model.ElementActionType
import app.model.ElementActionItem
import com.dorderio.app.model.ElementType
import com.dorderio.app.model.Event
import app.model.FontVariant as FontSettings
import com.dorderio.app.model.StockMedia as Licenseable
import com.dorderio.app.model.Media
import com.dorderio.app.model.Size
import com.dorderio.app.model.StandardText
import com.dorderio.app.model.StickerElements
import app.model.TextAsset
import com.dorderio.app.model.TextSettings
import com.dorderio.app.network.FirestarterK
import app.util.ThemeUtils
import com.dorderio.app.utilities.Fonts
import com.dorderio.app.utilities.Support
import com.dorderio.app.utilities.contactSupport
import com.dorderio.app.utilities.parseFloatOrNull
import com.dorderio.app.utilities.showGenericError
import app.sticker.ElementSource
import app.sticker.TextSticker
import com.dorderio.app.widget.stickerView.DrawableSticker
import com.dorderio.app.widget.stickerView.StickerView
import com.dorderio.certificates.R
import com.dorderio.core.base.blockUi
import com.dorderio.core.base.fadeIn
import com.dorderio.core.base.fadeOut
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.util.Logger2
import com.dorderio.core.util.applyWindowInsets
import com.dorderio.core.util.showCheckBoxDialogRes
import com.dorderio.core.util.doAsync
import com.dorderio.core.util.fetchBitmap
import com.dorderio.core.util.loadFile
import com.dorderio.core.util.loadUrl
import com.dorderio.core.util.prepareWindow
import com.dorderio.core.util.resizeToFloatSize
import com.dorderio.core.util.toJson
import com.dorderio.core.util.fromJsonSafely
import com.dorderio.core.view.ImageView
import com.google.gson.reflect.TypeToken
import com.theartofdev.edmodo.cropper.CropImage
import fonts.DefaultFonts as Font
import java.io.File
import java.net.URL
import java.util.Stack
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.regex.Pattern
import kotlin.math.roundToInt
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread
import org.json.JSONObject
import stickers.StickerViewStyle
import app.search.isHttpUrl

/**
 * Subclasses must supply setupLayersView, which onCreate calls. As StickerElements.CanvasSize, the
 * class gives StickerElements the view's width, height and fontScale, and element sizes are
 * measured against these.
 */
abstract class StickerViewEditorActivity : EditorActivity(), StickerView.OnStickerOperationListener, StickerElements.CanvasSize {
    companion object {
        /**
         * Splitting on single spaces gives the four attribute names fill, stop-color, flood-color
         * and lighting-color.
         */
        val SVG_COLOR_ATTRIBUTES = "fill stop-color flood-color lighting-color".split(' ')
        /**
         * Matches an opening tag of one of the listed element names that carries a colour-bearing
         * attribute whose value does not begin with 'none or 'url. The quotes are single because
         * addOrReplaceSvgStickerFromString turns double quotes into single ones before any SVG
         * text is stored.
         */
        val SVG_TAG_COLOR_PATTERN = Pattern.compile("<(g|path|fe|circle|ellipse|line|pattern|polygon|polyline|rect|stop|text|textPath|tspan|feFlood|feDropShadow|feDiffuseLighting|feSpecularLighting)[^>]*? (fill|color|stop-color|flood-color|lighting-color|stroke)=(?!'none|'url)[^>]+?>")
        /**
         * Matches a CSS rule for a listed element name whose brace block sets a colour property to
         * something other than none or url(...).
         */
        val SVG_CSS_COLOR_PATTERN = Pattern.compile("(g|path|fe|circle|ellipse|line|pattern|polygon|polyline|rect|stop|text|textPath|tspan|feFlood|feDropShadow|feDiffuseLighting|feSpecularLighting) *?\\{[^}]*?(fill|color|stop-color|flood-color|lighting-color|stroke):(?!none|url)[^}]+?\\}")
        /**
         * Matches a listed tag whose inline style attribute, in single quotes and with or without
         * braces, sets a colour property other than none or url.
         */
        val SVG_STYLE_COLOR_PATTERN = Pattern.compile("<(g|path|fe|circle|ellipse|line|pattern|polygon|polyline|rect|stop|text|textPath|tspan|feFlood|feDropShadow|feDiffuseLighting|feSpecularLighting)[^>]*? style=' *?\\{?[^}']*?(fill|color|stop-color|flood-color|lighting-color|stroke):(?!none|url)[^}']+?\\}?'")

        // The same patterns under the names the SVG colour parser reads them by
        val SVG_BLOCK_PATTERN: Pattern get() = SVG_TAG_COLOR_PATTERN
        val SVG_STYLE_PATTERN: Pattern get() = SVG_CSS_COLOR_PATTERN
        val SVG_EMBEDDED_STYLE_PATTERN: Pattern get() = SVG_STYLE_COLOR_PATTERN

        /**
         * Builds the sticker of [element] off the main thread and hands it, with the activity, to
         * [callback] on the main thread; nothing runs once the activity is gone.
         */
        fun createSticker(context: AnkoAsyncContext<StickerViewEditorActivity>, element: EditorElement, callback: (StickerViewEditorActivity, ElementSource) -> Unit) =
            StickerElements.convertToSticker(context, element) { _: Any?, sticker: Any? ->
                context.uiThread { callback(it, sticker as ElementSource) }
            }

        /**
         * Adds the SVG text as a new sticker. If pendingText names the id of a DrawableSticker on
         * the canvas, that sticker is replaced in its slot instead. No canvas-replacement callback
         * is passed, and refreshIfCached is true.
         */
        fun StickerViewEditorActivity.addOrReplaceSvgSticker(
            svgString: String,
            basedOnImage: Media
        ) {
            // The sticker waiting to be replaced, if any
            val forExistingSticker = pendingText?.let { id ->
                findViewById<StickerView>(R.id.stickerView).stickers.firstOrNull { it.id == id }
            } as? DrawableSticker
            // The key falls back from the existing sticker's id to the URL, the file URL, the SVG
            // text and finally the media's toString. With no sticker to replace and a URL present,
            // the URL is the key. The same key becomes the new sticker's stickerId, which lets
            // onStickerDeleted and completeStickerDownload find it.
            val pendingDownloadKey = forExistingSticker?.id ?: basedOnImage.url ?: basedOnImage.fileUrl ?: basedOnImage.svgString ?: basedOnImage.toString()

            addOrReplaceSvgStickerFromString(
                svgString,
                basedOnImage,
                DrawableSticker.Type.SVG,
                forExistingSticker,
                pendingDownloadKey,
                null,
                true
            )
        }

        /**
         * Builds an undo record from selectedTextElement, the snapshot taken before the edit, to a
         * fresh snapshot of the sticker. If no snapshot exists, nothing is recorded. Either way
         * the redo stack is cleared, and the new snapshot becomes the base for the next edit.
         */
        fun recordStickerEdit(ssea: StickerViewEditorActivity, sticker: ElementSource) {
            // Both indices of the record are this one value, so the record's replay always falls
            // to the replace branch and not to reorder. If the sticker is not in the list, the
            // value is -1.
            val indexBeforeEdit = ssea.findViewById<StickerView>(R.id.stickerView).stickerList.indexOf(sticker)

            ssea.clearRedoStack()

            ssea.selectedTextElement?.let { old ->
                val new = StickerElements.toEditorElement(sticker, ssea, true).apply {
                    // The stored snapshot keeps no SVG text.
                    svgString = null
                }

                ssea.pushUndoRecord(
                    StickerActionRecord(old, new, indexBeforeEdit, indexBeforeEdit)
                )

                ssea.selectedTextElement = new
            }
        }

        /**
         * Forwards to addOrReplaceExternalSvgSticker with refreshIfCached true. The parameter
         * order differs between the two methods.
         */
        fun StickerViewEditorActivity.addExternalSvgSticker(
            basedOnImage: Media,
            type: DrawableSticker.Type,
            pendingDownloadKey: String,
            forExistingSticker: DrawableSticker?,
            sourceFile: File?,
            confirmCanvasReplacement: ((DrawableSticker, AnkoAsyncContext<StickerViewEditorActivity>) -> Boolean)?
        ) = addOrReplaceExternalSvgSticker(basedOnImage, type, forExistingSticker, sourceFile, pendingDownloadKey, confirmCanvasReplacement, true)
    }

    /**
     * This factor feeds into fontScale. Only onStickerScaleChanged changes it.
     */
    var stickerScale = 1f
    /**
     * Maps each in-flight sticker load's key to its media. The map is concurrent, so it can be
     * read and written from the background and UI threads.
     */
    val pendingStickerDownloads = ConcurrentHashMap<String, Media>()

    /**
     * Always true, and isPickerLocked returns it.
     */
    val showsFeedback: Boolean = true

    /** The side drawer of the sticker editors; its first child is given the layers container. */
    val drawerView: ViewGroup?
        get() = findViewById(R.id.drawerView)

    /**
     * One step that can be replayed forwards (redo) or backwards (undo) against the activity's
     * StickerView.
     */
    interface StickerAction {
        fun redo(ssea: StickerViewEditorActivity)
        fun undo(ssea: StickerViewEditorActivity)
    }

    /**
     * A null oldElement means an add, and a null newElement means a delete. When both ids match
     * and the indices differ, the record is a reorder; any other case is a replace of the old
     * sticker by the new one.
     */
    class StickerActionRecord(var oldElement: EditorElement?, var newElement: EditorElement?, val oldIndex: Int, val newIndex: Int) : StickerAction {
        init {
            // require throws IllegalArgumentException when both sides are null.
            require(oldElement != null || newElement != null) { "old and new must not both be null" }
        }

        /**
         * Applies the change from old to new. The sticker to remove is looked up by id at call
         * time, before any background work starts.
         */
        override fun redo(ssea: StickerViewEditorActivity) {
            val oldId = oldElement?.id
            val newId = newElement?.id

            val oldSticker = oldId?.let { idNN ->
                ssea.findViewById<StickerView>(R.id.stickerView).stickers.find { it.id == idNN }
            }

            when {
                oldId == null && newId == null -> {
                    // The fields are var, so this guards against both being set to null after
                    // construction.
                    throw IllegalStateException()
                }
                oldId != null && newId == null -> {
                    // Remove
                    ssea.findViewById<StickerView>(R.id.stickerView).removeSticker(oldSticker, true, false, false)
                }
                newId != null && oldId == null -> {
                    // Add
                    ssea.doAsync {
                        // The flag is set on the background thread through the weak reference and
                        // is cleared on the UI thread once the sticker is added. If the activity
                        // is gone, nothing runs.
                        weakRef.get()?.undoRedoInProgress = true

                        // newElement is non-null here because newId is non-null.
                        createSticker(this, newElement!!) { activity, sticker ->
                            activity.findViewById<StickerView>(R.id.stickerView).addSticker(sticker, newIndex)
                            activity.undoRedoInProgress = false
                        }
                    }
                }
                // The position is looked up again at replay time; if the sticker is missing, -1 is
                // passed.
                oldId == newId && oldIndex != newIndex -> {
                    // Reorder
                    val stickerView = ssea.findViewById<StickerView>(R.id.stickerView)
                    stickerView.moveSticker(
                        oldSticker?.let { stickerView.stickerList.indexOf(it) } ?: -1,
                        newIndex,
                        false,
                        false
                    )
                }
                else -> {
                    // Replace
                    ssea.doAsync {
                        weakRef.get()?.undoRedoInProgress = true

                        createSticker(this, newElement!!) { activity, sticker ->
                            val stickerView = activity.findViewById<StickerView>(R.id.stickerView)

                            if (oldSticker != null)
                                stickerView.removeSticker(oldSticker, false, false, true)

                            stickerView.addSticker(sticker, newIndex)
                            activity.undoRedoInProgress = false
                        }
                    }
                }
            }
        }

        /**
         * Mirrors redo in reverse. It removes what the record added, rebuilds what it deleted at
         * oldIndex, moves a reordered sticker back, or puts the old version back in place of the
         * new one.
         */
        override fun undo(ssea: StickerViewEditorActivity) {
            val oldId = oldElement?.id
            val newId = newElement?.id

            val newSticker = newId?.let { idNN ->
                ssea.findViewById<StickerView>(R.id.stickerView).stickers.find { it.id == idNN }
            }

            when {
                oldId == null && newId == null -> {
                    throw IllegalStateException()
                }
                // Undoing an add removes the sticker found by the new id; the call passes null if
                // that sticker is no longer on the canvas.
                newId != null && oldId == null -> {
                    // Remove
                    ssea.findViewById<StickerView>(R.id.stickerView).removeSticker(newSticker, true, false, true)
                }
                // Undoing a delete rebuilds the old element in the background and inserts it at
                // the index it was removed from.
                oldId != null && newId == null -> {
                    // Add
                    ssea.doAsync {
                        weakRef.get()?.undoRedoInProgress = true

                        createSticker(this, oldElement!!) { activity, sticker ->
                            activity.findViewById<StickerView>(R.id.stickerView).addSticker(sticker, oldIndex)
                            activity.undoRedoInProgress = false
                        }
                    }
                }
                oldId == newId && oldIndex != newIndex -> {
                    // Reorder
                    val stickerView = ssea.findViewById<StickerView>(R.id.stickerView)
                    stickerView.moveSticker(
                        newSticker?.let { stickerView.stickerList.indexOf(it) } ?: -1,
                        oldIndex,
                        false,
                        true
                    )
                }
                else -> {
                    // Replace
                    ssea.doAsync {
                        weakRef.get()?.undoRedoInProgress = true

                        createSticker(this, oldElement!!) { activity, sticker ->
                            val stickerView = activity.findViewById<StickerView>(R.id.stickerView)

                            if (newSticker != null)
                                stickerView.removeSticker(newSticker, false, false, true)

                            stickerView.addSticker(sticker, oldIndex)
                            activity.undoRedoInProgress = false
                        }
                    }
                }
            }
        }
    }

    /**
     * The top of each stack is the most recent action. Each stack is shown by two button views,
     * which fade in when the stack gains its first entry and fade out when it empties.
     */
    val undoStack = Stack<StickerAction>()
    val redoStack = Stack<StickerAction>()
    /**
     * True from the start of a replay's background build until its sticker is added. While true,
     * both undo and redo are ignored.
     */
    var undoRedoInProgress = false

    /**
     * Set by cmdOnLicensedPing for this instance. completeStickerDownload resets it once no loads
     * remain and the cart is empty.
     */
    var licensedPingReceived = false

    /**
     * The redo buttons fade out only when there was something to clear, so an already-empty stack
     * leaves them alone.
     */
    fun clearRedoStack() {
        if (redoStack.isNotEmpty()) {
            redoStack.clear()
            findViewById<ImageView>(R.id.bRedoP).fadeOut()
            findViewById<ImageView>(R.id.bRedoL).fadeOut()
        }
    }

    /**
     * When the pull-out text editor is left with text that differs from the snapshot, the change
     * is recorded for undo before the selection and tag are cleared.
     */
    override fun onScreenChanged(fragment: ScreenFragment?) {
        if (selectedElement != null) {
            val currentSticker = findViewById<StickerView>(R.id.stickerView).currentSticker

            if (currentSticker is TextSticker && fragment?.screen == Screen.PULL_OUT_TEXT_EDITOR) {
                if (currentSticker.text != selectedTextElement?.text)
                    recordStickerEdit(this, currentSticker)
            }

            selectedElement = null
            currentTag = ""
        }
    }

    /**
     * Opens the picker with the font size scaled to the sticker on screen, then restores it. For
     * example, size 40, sticker scale 2 and fontScale 0.5 show 160, and 40 is put back after the
     * picker call returns. The method returns Unit when given an element and null otherwise.
     */
    override fun showFontPicker(element: EditorElement?, endInAction: Boolean): Unit? = element?.let {
        (findViewById<StickerView>(R.id.stickerView).currentSticker as? TextSticker)?.let { sticker ->
            if (pullOutFragment?.screen == Screen.PULL_OUT_TEXT_EDITOR)
                // Records any pending text edit first, so the snapshot taken next includes it.
                onScreenChanged(pullOutFragment)

            updateEditorElement(sticker)

            val originalFontSize = it.textSettings!!.fontSize
            it.textSettings!!.fontSize *= sticker.currentScale / fontScale
            super.showFontPicker(it, endInAction)
            // The element keeps its stored size; super sees the scaled value only during its call.
            it.textSettings!!.fontSize = originalFontSize
        } ?: super.showFontPicker(it, endInAction)

        Unit
    }

    override fun onEditorReady() {}

    override fun onToolsLoaded() {}

    /**
     * Replays the top redo record. It does nothing while a replay is still in progress, and it
     * briefly blocks the UI so taps cannot overlap the replay.
     */
    override fun onBackPressedInEditor() {
        if (!undoRedoInProgress) {
            if (redoStack.isNotEmpty()) {
                val record = redoStack.pop()

                if (redoStack.isEmpty()) {
                    findViewById<ImageView>(R.id.bRedoP).fadeOut()
                    findViewById<ImageView>(R.id.bRedoL).fadeOut()
                }

                blockUi(300L)
                record.redo(this)
            }
        }
    }

    abstract fun setupLayersView()

    /**
     * Checks in order: super, then any fragment back stack (left to default handling), then
     * secondary tools or the pull-out picker, and finally the tool menu, which also clears the
     * selection when it closes.
     */
    override fun tryPopScreen(): Boolean {
        if (super.tryPopScreen())
            return true
        if (supportFragmentManager.backStackEntryCount > 0)
            return false
        if (closeSecondaryToolsIfOpen() || closePullOutPicker())
            return true
        if (toggleToolMenu(false, false)) {
            clearSelection()
            return true
        } else {
            return false
        }
    }

    /**
     * Performs an undo. It moves the top record to the redo stack and updates the buttons: the
     * undo buttons hide when the stack empties, and the redo buttons show when redo gains its
     * first entry. The sticker is deselected before the record is undone.
     */
    override fun onToolChanged() {
        if (!undoRedoInProgress && undoStack.isNotEmpty()) {
            val record = undoStack.pop()

            redoStack.push(record)

            if (undoStack.isEmpty()) {
                findViewById<ImageView>(R.id.bUndoP).fadeOut()
                findViewById<ImageView>(R.id.bUndoL).fadeOut()
            }

            if (redoStack.size == 1) {
                findViewById<ImageView>(R.id.bRedoP).fadeIn()
                findViewById<ImageView>(R.id.bRedoL).fadeIn()
            }

            blockUi(300L)
            onPickerOpened()
            record.undo(this)
        }
    }

    /**
     * Snapshot of the current sticker, taken on selection, edit and update. recordStickerEdit uses
     * it as the old side of a record.
     */
    var selectedTextElement: EditorElement? = null

    /**
     * After super handles the element, the snapshot is refreshed from the current sticker, if
     * there is one.
     */
    override fun editElement(element: EditorElement?, controlledByUser: Boolean): Unit? = element?.let {
        super.editElement(it, controlledByUser)

        findViewById<StickerView?>(R.id.stickerView)?.currentSticker?.let { sticker ->
            updateEditorElement(sticker)
        }
    }

    /** Records the edit of [sticker] for undo, as the companion recordStickerEdit does. */
    fun recordStickerEdit(sticker: ElementSource) = recordStickerEdit(this, sticker)

    fun updateEditorElement(sticker: ElementSource) {
        selectedTextElement = StickerElements.toEditorElement(sticker, this, true)
    }

    /**
     * Does not clear the redo stack itself; callers such as recordStickerEdit and the StickerView
     * callbacks do that.
     */
    fun pushUndoRecord(action: StickerActionRecord) {
        undoStack.push(action)

        if (undoStack.size == 1) {
            findViewById<ImageView>(R.id.bUndoP).fadeIn()
            findViewById<ImageView>(R.id.bUndoL).fadeIn()
        }

        blockUi(300L)
    }

    /**
     * An add is recorded with no old element and an old index of -1. Adds replayed from a record
     * push nothing.
     */
    override fun onStickerAdded(index: Int, sticker: ElementSource, isLayer: Boolean, fromRecord: Boolean) {
        if (isLayer)
            clearRedoStack()

        if (!fromRecord)
            pushUndoRecord(StickerActionRecord(null, StickerElements.toEditorElement(sticker, this, false), -1, index))

        updateSelectedElement(sticker)
    }

    /**
     * Passed to StickerElements.updateEditorElement when a sticker's element is resolved.
     * onStickerDeleted removes entries by id.
     */
    val selectableElementsCache = arrayListOf<EditorElement>()

    /**
     * Canvas height against a 1080 baseline, times stickerScale. With stickerScale 1 and a view
     * 540 pixels tall, the value is 0.5.
     */
    val fontScale: Float
        get() = stickerScale * findViewById<StickerView>(R.id.stickerView).height / 1080f

    override fun getWidth(): Int = findViewById<StickerView>(R.id.stickerView).width

    override fun getHeight(): Int = findViewById<StickerView>(R.id.stickerView).height

    /** The canvas scale that element scales are relative to (see [fontScale]). */
    override fun getScale(): Float = fontScale

    fun getEditorElementForSticker(sticker: ElementSource): EditorElement =
        StickerElements.updateEditorElement(sticker, this, selectableElementsCache)

    override fun updateSelectedElement(sticker: ElementSource) {
        selectElement(getEditorElementForSticker(sticker))
    }

    /**
     * Media of the paid drawable stickers, with one entry per licence id; the first sticker found
     * for a licence is the one kept.
     */
    val shoppingCart: List<Media>
        get() = findViewById<StickerView>(R.id.stickerView).stickers.asSequence()
            .mapNotNull { (it as? DrawableSticker)?.media }
            .filter { it.paid }
            .distinctBy { it.licenseId }
            .toList()

    /**
     * Takes super's actions and removes Layers and Group every time, plus LayerOrderAll when every
     * sticker is selected. RemoveBackground survives only when no licence ping has arrived, no
     * selected element is still loading, and no selected media is in the cart.
     */
    override fun getApplicableActionsForElements(editorElements: List<EditorElement>, hideLocked: Boolean): List<ElementActionItem> {
        val filteredElements = ArrayList(super.getApplicableActionsForElements(editorElements, hideLocked))

        val menuItems: ArrayList<ElementActionType>

        menuItems = arrayListOf(
            ElementActionType.Layers,
            ElementActionType.Group
        )

        if (findViewById<StickerView>(R.id.stickerView).stickerCount == editorElements.size)
            menuItems += ElementActionType.LayerOrderAll

        if (!licensedPingReceived) {
            val elementIds = editorElements.map { it.id }

            // Pending keys can be sticker ids (when replacing) or media URLs, so a match here
            // means a selected sticker is still loading.
            if (elementIds.intersect(pendingStickerDownloads.keys).isEmpty()) {
                val mediaIds = editorElements.mapNotNull { it.mediaId }
                val cartMediaIds = shoppingCart.mapNotNull { it.mediaId }

                if (mediaIds.intersect(cartMediaIds.toSet()).isNotEmpty())
                    menuItems += ElementActionType.RemoveBackground
            } else {
                menuItems += ElementActionType.RemoveBackground
            }
        } else {
            menuItems += ElementActionType.RemoveBackground
        }

        filteredElements.removeAll { it.action in menuItems }

        return filteredElements
    }

    /**
     * Loads media into a DrawableSticker from SVG text, from a file, or from the thumbnail URL.
     * Each path tags the sticker with the pending key and runs confirmCanvasReplacement on a
     * background thread; a true result means the caller placed the sticker itself. Otherwise the
     * sticker replaces forExistingSticker in its slot or is appended. On success or failure, the
     * key is then completed.
     */
    fun addOrReplaceDrawableSticker(
        basedOnImage: Media,
        type: DrawableSticker.Type,
        refreshIfCached: Boolean = false,
        forExistingSticker: DrawableSticker? = pendingText?.let { id ->
            findViewById<StickerView>(R.id.stickerView).stickers.firstOrNull { it.id == id }
        } as? DrawableSticker,
        bitmapOnly: Boolean = true,
        confirmCanvasReplacement: ((DrawableSticker, AnkoAsyncContext<StickerViewEditorActivity>) -> Boolean)? = null
    ) {
        val pendingDownloadKey = forExistingSticker?.id ?: basedOnImage.url ?: basedOnImage.fileUrl ?: basedOnImage.svgString ?: basedOnImage.toString()

        // The key is registered before loading starts, so refresh stays suppressed until this load
        // completes.
        pendingStickerDownloads[pendingDownloadKey] = basedOnImage

        showProgress(false)

        val stickersCacheDir = File(ThemeUtils.rootDir, "stickers")
        stickersCacheDir.mkdirs()

        // For bitmap stickers this flag is the fourth constructor argument; the SVG path passes
        // bitmapOnly in that place instead.
        val sourceIsTransparent = forExistingSticker?.media?.backgroundRemoved == true
        val svgContent = if (type == DrawableSticker.Type.SVG) basedOnImage.svgString else null

        // The SVG text is moved out of the media into svgContent, and the media's fileUrl then
        // points at a new random-named path in the sticker cache directory.
        basedOnImage.svgString = null

        // Local and asset media have no cache file. For other types a URL is required, and its
        // path and path-list separators become '_' and '-'. On Android, "a/b:c" becomes "a_b-c".
        val cacheFile: File? = when (basedOnImage.type) {
            Media.typeLocalUrl, Media.typeAsset -> null
            else -> {
                val cleanKey = basedOnImage.url!!.replace(File.separatorChar, '_').replace(File.pathSeparatorChar, '-')
                File(stickersCacheDir, cleanKey)
            }
        }

        // The order is: SVG text first, then a cached copy unless a refresh is asked for, then the
        // local file for media without a cache file. Uncached or refreshed remote media gets null
        // and loads from the thumbnail URL.
        val file = when {
            svgContent != null -> {
                val name = "${UUID.randomUUID()}.svg"
                File(stickersCacheDir, name).apply {
                    basedOnImage.fileUrl = path
                }
            }
            !refreshIfCached && cacheFile?.exists() == true -> {
                cacheFile
            }
            // A "file:" URL is converted through a URI into a File; any other value is used as a
            // plain path. With no fileUrl, the result is null.
            cacheFile == null ->
                basedOnImage.fileUrl?.takeIf { it.startsWith("file:") }?.let { URL(basedOnImage.fileUrl).toURI().let { File(it) } }
                    ?: basedOnImage.fileUrl?.let { File(it) }
            else -> null
        }

        when {
            svgContent != null -> doAsync {
                val sticker = DrawableSticker(svgContent, basedOnImage, type, bitmapOnly)
                sticker.stickerId = pendingDownloadKey

                // The check runs on the background thread with the async context. Only a true
                // result skips the add.
                val handledByCaller = confirmCanvasReplacement?.invoke(sticker, this) == true

                weakRef.get()?.let { activity ->
                    activity.runOnUiThread {
                        val stickerView = activity.findViewById<StickerView>(R.id.stickerView)

                        if (!handledByCaller) {
                            if (forExistingSticker != null) {
                                // The index is read before the removal, so the new sticker takes
                                // the old one's slot.
                                val stickerIndex = stickerView.stickerList.indexOf(forExistingSticker)
                                stickerView.removeSticker(forExistingSticker, false, true, true)
                                stickerView.addSticker(sticker, stickerIndex)
                            } else {
                                stickerView.addSticker(sticker)
                            }
                        }

                        activity.completeStickerDownload(pendingDownloadKey)
                    }
                }
            }
            file != null -> {
                loadFile(file).fetchBitmap(this) { _, bitmap ->
                    if (bitmap != null) {
                        val sticker = DrawableSticker(BitmapDrawable(resources, bitmap), basedOnImage, type, sourceIsTransparent)
                        sticker.stickerId = pendingDownloadKey

                        doAsync {
                            val handledByCaller = confirmCanvasReplacement?.invoke(sticker, this) == true

                            weakRef.get()?.let { activity ->
                                activity.runOnUiThread {
                                    val stickerView = activity.findViewById<StickerView>(R.id.stickerView)

                                    if (!handledByCaller) {
                                        if (forExistingSticker != null) {
                                            val stickerIndex = stickerView.stickerList.indexOf(forExistingSticker)
                                            stickerView.removeSticker(forExistingSticker, false, true, true)
                                            stickerView.addSticker(sticker, stickerIndex)
                                        } else {
                                            stickerView.addSticker(sticker)
                                        }
                                    }

                                    activity.completeStickerDownload(pendingDownloadKey)
                                }
                            }
                        }
                    } else {
                        // A failed bitmap load shows an error and still completes the key, so
                        // refresh is not held up.
                        showGenericError()
                        completeStickerDownload(pendingDownloadKey)
                    }
                }
            }
            else -> {
                val creator = loadUrl(basedOnImage.thumbUrl)

                // Paid media with versions is resized to its full size and cropped from the
                // top-left corner.
                if (basedOnImage.paid && basedOnImage.versions != null)
                    creator.resizeToFloatSize(basedOnImage.size.width, basedOnImage.size.height).centerCrop(Gravity.TOP or Gravity.START)

                creator.fetchBitmap(this) { _, bitmap ->
                    if (bitmap != null) {
                        val sticker = DrawableSticker(BitmapDrawable(resources, bitmap), basedOnImage, type, sourceIsTransparent)
                        sticker.stickerId = pendingDownloadKey

                        doAsync {
                            val handledByCaller = confirmCanvasReplacement?.invoke(sticker, this) == true

                            weakRef.get()?.let { activity ->
                                activity.runOnUiThread {
                                    val stickerView = activity.findViewById<StickerView>(R.id.stickerView)

                                    if (!handledByCaller) {
                                        if (forExistingSticker != null) {
                                            val stickerIndex = stickerView.stickerList.indexOf(forExistingSticker)
                                            stickerView.removeSticker(forExistingSticker, false, true, true)
                                            stickerView.addSticker(sticker, stickerIndex)
                                        } else {
                                            stickerView.addSticker(sticker)
                                        }
                                    }

                                    activity.completeStickerDownload(pendingDownloadKey)
                                }
                            }
                        }
                    } else {
                        showGenericError()
                        completeStickerDownload(pendingDownloadKey)
                    }
                }
            }
        }
    }

    /**
     * Fetches the SVG text from the media URL when there is no file URL or source file; otherwise
     * reads the source file on a background thread. Both routes continue in
     * addOrReplaceSvgStickerFromString on the main thread, and a failed fetch shows an error and
     * completes the key.
     */
    fun addOrReplaceExternalSvgSticker(
        basedOnImage: Media,
        type: DrawableSticker.Type,
        forExistingSticker: DrawableSticker?,
        sourceFile: File?,
        pendingDownloadKey: String,
        confirmCanvasReplacement: ((DrawableSticker, AnkoAsyncContext<StickerViewEditorActivity>) -> Boolean)?,
        refreshIfCached: Boolean = true
    ) {
        if (basedOnImage.fileUrl == null || sourceFile == null)
            // The request asks for the raw response body as a String.
            FirestarterK<String>(this, basedOnImage.url!!, env = "", rawResponse = true) { response ->
                val svg = response.result

                if (svg != null) {
                    addOrReplaceSvgStickerFromString(svg, basedOnImage, type, forExistingSticker, pendingDownloadKey, confirmCanvasReplacement, refreshIfCached)
                } else {
                    showGenericError()
                    completeStickerDownload(pendingDownloadKey)
                }
            }
        else
            doAsync {
                val svg = sourceFile.readText()

                weakRef.get()?.let { activity ->
                    activity.runOnUiThread {
                        activity.addOrReplaceSvgStickerFromString(svg, basedOnImage, type, forExistingSticker, pendingDownloadKey, confirmCanvasReplacement, refreshIfCached)
                    }
                }
            }
    }

    /**
     * For an HTTP URL, the extension is swapped for svg, and a missing thumbnail gets the same
     * name with png, so "icon.jpg" gives "icon.svg" and "icon.png". Any other URL is moved into
     * fileUrl (unless one is set), and url and thumbUrl are cleared.
     */
    fun addOrReplaceSvgFromUrl(
        basedOnImage: Media
    ) {
        if (basedOnImage.url?.isHttpUrl() == true) {
            basedOnImage.url = basedOnImage.url!!.replaceAfterLast('.', "svg")
            if (basedOnImage.thumbUrl == null)
                basedOnImage.thumbUrl = basedOnImage.url!!.replaceAfterLast('.', "png")
        } else {
            if (basedOnImage.fileUrl == null)
                basedOnImage.fileUrl = basedOnImage.url
            basedOnImage.url = null
            basedOnImage.thumbUrl = null
        }

        addOrReplaceDrawableSticker(basedOnImage, DrawableSticker.Type.SVG)
    }

    /**
     * Normalises the SVG text, with double quotes becoming single ones, which the colour patterns
     * expect. It then reads the view box; fewer than four numbers shows an error and completes the
     * key.
     */
    fun addOrReplaceSvgStickerFromString(
        svgString: String,
        basedOnImage: Media,
        type: DrawableSticker.Type,
        forExistingSticker: DrawableSticker?,
        pendingDownloadKey: String,
        confirmCanvasReplacement: ((DrawableSticker, AnkoAsyncContext<StickerViewEditorActivity>) -> Boolean)?,
        refreshIfCached: Boolean
    ) {
        // Normalise quotes and whitespace around separators
        val svgTweakedString = svgString
            .replace('"', '\'')
            .replace(Regex(" *?; *?"), ";")
            .replace(Regex(" *?: *?"), ":")
            .replace(Regex(" *?= *?"), "=")
            .replace(Regex(" *?' *?"), "'")

        // Tokens that are not numbers are dropped. For viewBox='0 0 24 24' this yields four
        // numbers, and the size becomes 24 by 24.
        val viewBox = svgTweakedString.substringAfter("viewBox='").substringBefore('\'')
            .split(' ')
            .mapNotNull { it.parseFloatOrNull() }

        if (viewBox.size >= 4) {
            // The asset type means no cache file is derived, so addOrReplaceDrawableSticker takes
            // its SVG-text path.
            basedOnImage.type = Media.typeAsset
            basedOnImage.size = Size(viewBox[2], viewBox[3])
            basedOnImage.svgString = svgTweakedString

            // Positionally, refreshIfCached is true and the fifth argument fills bitmapOnly, so
            // the caller's refreshIfCached value decides it.
            addOrReplaceDrawableSticker(
                basedOnImage,
                type,
                true,
                forExistingSticker,
                refreshIfCached,
                { sticker, asyncContext -> confirmCanvasReplacement?.invoke(sticker, asyncContext) ?: false }
            )
            return
        }

        showGenericError()
        completeStickerDownload(pendingDownloadKey)
    }

    /**
     * Removing an absent key does nothing. When the last load finishes, the deferred refresh runs,
     * and a received licence ping is reset if the cart is now empty.
     */
    fun completeStickerDownload(key: String) {
        pendingStickerDownloads.remove(key)

        doAsync {
            System.gc()
        }

        if (pendingStickerDownloads.isEmpty()) {
            refresh(false)

            if (licensedPingReceived && shoppingCart.isEmpty())
                licensedPingReceived = false
        }
    }

    override fun onStickerSelected(sticker: ElementSource) {
        onElementsSelected(arrayListOf(getEditorElementForSticker(sticker)), true)
    }

    /**
     * Acts only on request code 203 with an OK result. It reads the crop result and the current
     * drawable sticker and gives up quietly if any of them is missing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 203 && resultCode == RESULT_OK) {
            val result = data?.getParcelableExtra<CropImage.ActivityResult>("CROP_IMAGE_EXTRA_RESULT") ?: return
            val rect = result.cropRect ?: return
            val sticker = findViewById<StickerView>(R.id.stickerView).currentSticker as? DrawableSticker ?: return
            val cropAction = items.firstOrNull { it.action == ElementActionType.Crop } ?: return

            // If the cropper worked on a smaller image, the rectangle is scaled to the media size.
            // For example, a width of 2000 against a cropped image 500 wide gives a factor of 4,
            // so a left edge of 10 becomes 40.
            val width = sticker.media.size.width
            val height = sticker.media.size.height
            val scaleX = width / result.wholeImageRect.width()
            val scaleY = height / result.wholeImageRect.height()

            if (scaleX != 1f || scaleY != 1f) {
                Logger2.verbose("Image size has changed since cropping started (probably because user started crop on thumbnail), scaling by $scaleX x $scaleY")
                rect.set(
                    (rect.left * scaleX).roundToInt(),
                    (rect.top * scaleY).roundToInt(),
                    (rect.right * scaleX).roundToInt(),
                    (rect.bottom * scaleY).roundToInt()
                )
            }

            // The snapshot is taken before the crop changes, so a later recordStickerEdit sees the
            // pre-crop state.
            updateEditorElement(sticker)

            // A crop covering the whole image means no crop
            val cropRect = if (rect.width() == width.roundToInt() && rect.height() == height.roundToInt()) null else rect
            sticker.cropRect = cropRect

            if (cropRect != null) {
                if (cropAction.element.cropArea == null)
                    cropAction.element.cropArea = RectF()
                cropAction.element.cropArea!!.set(sticker.cropRect!!)
            } else {
                cropAction.element.cropArea = null
            }

            // The crop action's icon and item are refreshed. Once the sticker has redrawn, the
            // selected element is updated from it.
            cropAction.icon = cropAction.computeIcon()
            updateItem(cropAction)
            sticker.invalidate(this) { updateSelectedElement(sticker) }
        }
    }

    /**
     * The drawer's first child is emptied and refilled with the layers container once
     * setupLayersView has run. The drawer must exist, because of the non-null assertion.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        prepareWindow()
        super.onCreate(savedInstanceState)

        val group = drawerView!!.getChildAt(0) as ViewGroup
        val layersContainer = findViewById<FragmentContainerView>(R.id.layersContainer)

        group.removeAllViews()
        setupLayersView()
        group.applyWindowInsets(0, true)
        group.addView(layersContainer)

        findViewById<StickerView>(R.id.stickerView).setOnStickerOperationListener(this)
        StickerViewStyle.applyTo(findViewById<StickerView>(R.id.stickerView))
    }

    override fun onEventMainThread(event: Event) {
        when (event.command) {
            "cmdOnLicensedPing" -> {
                // Only a ping carrying this instance's hash code counts.
                if (event.number == hashCode()) {
                    licensedPingReceived = true

                    super.onEventMainThread(event)
                }
            }
            "cmdOnLicensed" -> {
                // The event object is the licensed items, and object2 maps each licence id to its
                // assets. getValue throws if a licence id is missing from the map.
                @Suppress("UNCHECKED_CAST")
                val licensedItems = event.`object` as List<Licenseable>
                @Suppress("UNCHECKED_CAST")
                val assetsByLicense = event.object2 as Map<String, Set<BrandKitElement>>

                licensedItems.forEach { licensed ->
                    val assets = assetsByLicense.getValue(licensed.licenseId)
                    // A BrandKitAsset is preferred; failing that, the first asset is used.
                    val asset = assets.firstOrNull { it is BrandKitAsset } ?: assets.firstOrNull()

                    if (asset != null)
                        // Every drawable sticker under this licence is replaced in place by the
                        // licensed asset, with refreshIfCached and bitmapOnly both false.
                        findViewById<StickerView>(R.id.stickerView).stickers.asSequence()
                            .filter { (it as? DrawableSticker)?.media?.licenseId == licensed.licenseId }
                            .filterIsInstance<DrawableSticker>()
                            .forEach {
                                addOrReplaceDrawableSticker(
                                    asset.toMedia(),
                                    if ((asset as? BrandKitSourceAsset)?.getType() == 1) DrawableSticker.Type.ELEMENT else it.type,
                                    false,
                                    it,
                                    false
                                )
                            }
                    else
                        Exception("License ${licensed.purchaseJson} returned invalid assets: ${assets.joinToString { it.toString() }}").let {
                            Logger2.error(it)

                            logError("editor_error", it, null)
                        }
                }
            }
            "cmdTextChanged" -> {
                // The target is the sticker in the event, or else the current one; if neither is a
                // TextSticker, the event is dropped.
                val sticker = event.`object`.let { it as? TextSticker }
                    ?: findViewById<StickerView>(R.id.stickerView).currentSticker.let { it as? TextSticker }
                    ?: return

                selectedElement?.text = event.text

                sticker.text = event.text ?: ""
                sticker.updateLayout()

                // Only events with enabled set to true are committed to the undo stack; other
                // changes update the sticker without a record.
                if (event.enabled == true)
                    recordStickerEdit(this, sticker)

                findViewById<StickerView>(R.id.stickerView).invalidate() /* render on the next frame */
            }
            "cmdElementSelected" -> {
                // The picker stays open while a pendingText replacement is under way.
                if (pendingText == null)
                    closePullOutPicker()

                val element = event.`object` as EditorElement

                when (element.type) {
                    ElementType.text -> {
                        // The element id must name a StandardText constant. A text size of 0 keeps
                        // a font size of 0.
                        val textSizeSp = StandardText.valueOf(element.id).textSizeSp
                        val fontSize =
                            if (textSizeSp != 0)
                                ThemeUtils.displayMetrics.scaledDensity * textSizeSp
                            else
                                0f

                        // Uses the first default font family, with its style closest to weight
                        // 400.
                        val font = Font.families.first()
                        val fontVariant = FontSettings(font, font.findClosestStyle(400, false))

                        val textSettings = TextSettings(fontVariant, fontSize)

                        val sticker = TextSticker(textSettings, ThemeUtils.getString(R.string.double_tap_on_text_to_edit))

                        // The sticker is added only once the typeface has loaded.
                        Fonts.loadTypeface(this, fontVariant.font, fontVariant.googleVariant) {
                            findViewById<StickerView>(R.id.stickerView).addSticker(sticker)
                        }
                    }
                    ElementType.sticker -> {
                        // Copies licence data, URLs, SVG text and size into a new online Media.
                        // The element must have a size.
                        val image = Media(Media.typeOnlineUrl)

                        image.copyLicenseDataFrom(element)
                        image.url = element.url
                        image.thumbUrl = element.thumbUrl
                        image.svgString = element.svgString
                        image.size = Size(element.size!!.width, element.size!!.height)

                        // Embedded SVG text is added directly. Otherwise, non-vector images become
                        // bitmaps, clean-icon vectors load as editable SVG from their URL, and
                        // other vectors ask the user first.
                        if (image.svgString != null) {
                            addOrReplaceSvgSticker(image.svgString!!, image)
                        } else {
                            val vector =
                                element.url?.endsWith(".svg", true) == true ||
                                element.isVector

                            if (!vector) {
                                addOrReplaceDrawableSticker(image, DrawableSticker.Type.ELEMENT)
                            } else {
                                if (element.cleanIcon)
                                    addOrReplaceSvgFromUrl(basedOnImage = image)
                                else
                                    addOrReplaceSvgStickerWithConfirmation(image)
                            }
                        }
                    }
                    ElementType.shape -> {
                        val image = Media(Media.typeAsset)

                        image.svgString = element.svgString
                        image.size = Size(element.size!!.width, element.size!!.height)

                        // The callback copies the element's properties onto the new sticker and
                        // returns false, so the normal add still happens.
                        addOrReplaceDrawableSticker(image, DrawableSticker.Type.SVG, confirmCanvasReplacement = { sticker, _ ->
                            sticker.copyPropertiesFrom(element)
                            false
                        })
                    }
                    else -> { }
                }
            }
            "cmdBrandKitElementSelected" -> {
                val brandKitContext = event.object2 as? BrandKitContext

                // Acts only for brand-kit selections made in the editor context.
                if (brandKitContext != null && brandKitContext.isEditor) {
                    if (pendingText == null)
                        closePullOutPicker()

                    val element = event.`object`

                    if (element is TextAsset) {
                        // The asset's own colour is kept; only the box takes the default size.
                        val sticker = TextSticker(element.settings, element.defaultContent ?: "", element.colorHex, 8 or 0x10)
                        val font = sticker.textSettings.font

                        // A text asset without a font is added at once; one with a font waits for
                        // its typeface.
                        if (font == null)
                            findViewById<StickerView>(R.id.stickerView).addSticker(sticker)
                        else Fonts.loadTypeface(this, font.font, font.googleVariant) {
                            findViewById<StickerView>(R.id.stickerView).addSticker(sticker)
                        }
                    } else if (element is BrandKitLogo) {
                        val logo = element.toMedia()

                        // Logos and icons of type 2 go through the colour-choice dialog; others
                        // are added as bitmap elements.
                        if (element.getType() == 2)
                            addOrReplaceSvgStickerWithConfirmation(logo)
                        else
                            addOrReplaceDrawableSticker(logo, DrawableSticker.Type.ELEMENT)
                    } else if (element is BrandKitIcon) {
                        val icon = element.toMedia()

                        if (element.getType() == 2)
                            addOrReplaceSvgStickerWithConfirmation(icon)
                        else
                            addOrReplaceDrawableSticker(icon, DrawableSticker.Type.ELEMENT)
                    } else if (element is BrandKitImage) {
                        addOrReplaceDrawableSticker(element.toMedia(), DrawableSticker.Type.IMAGE)
                    }
                }
            }
            "cmdMediaSelected" -> {
                // Only the editor image and background flows are handled here.
                if (event.flow != MediaPickingFlow.EDITOR_IMAGE && event.flow != MediaPickingFlow.EDITOR_BACKGROUND)
                    return

                if (pendingText == null)
                    closePullOutPicker()

                setAppBarExpanded(true)

                // Work on a copy of the selected media
                val media = event.media!!.toJson().fromJsonSafely(object : TypeToken<Media>() {}, "")!!

                // A confirmed svg extension, or a URL ending in .svg, counts as SVG.
                if (media.confirmedExtension == "svg" || media.url?.endsWith(".svg", ignoreCase = true) == true)
                    addOrReplaceSvgStickerWithConfirmation(media)
                else
                    addOrReplaceDrawableSticker(media, if (event.enabled == true) DrawableSticker.Type.ELEMENT else DrawableSticker.Type.IMAGE)
            }
            "cmdTextSizeChanged" -> {
                val sticker = event.`object`.let { it as? TextSticker }
                    ?: findViewById<StickerView>(R.id.stickerView).currentSticker.let { it as? TextSticker }
                    ?: return

                // This reverses showFontPicker's scaling. A picker value of 30 with sticker scale
                // 2 and fontScale 0.5 stores 7.5.
                val fontSize = fontScale * (event.number / sticker.currentScale)

                selectedElement?.textSettings?.fontSize = fontSize

                sticker.textSettings.fontSize = fontSize
                sticker.updateLayout()

                if (event.enabled == true)
                    recordStickerEdit(this, sticker)

                findViewById<StickerView>(R.id.stickerView).invalidate() /* render on the next frame */
            }
            "cmdTextSizeScaleChanged" -> {
                // Refreshes the selected element only while the text size picker is shown.
                if (secondaryToolsView?.tag == R.layout.editor_text_size_picker) {
                    findViewById<StickerView>(R.id.stickerView).currentSticker?.let {
                        updateSelectedElement(it)
                    }
                }
            }
            "cmdFontSelected" -> {
                // Needs a selection, a font value and an editor brand-kit context. Without a
                // current TextSticker, the event goes to super.
                if (selectedElement != null &&
                    event.`object` is FontSettings &&
                    (event.object2 as? BrandKitContext)?.isEditor == true
                ) {
                    val sticker = findViewById<StickerView>(R.id.stickerView).currentSticker as? TextSticker ?: return super.onEventMainThread(event)

                    val fontVariant = event.`object` as FontSettings

                    // The selected element must have text settings.
                    selectedElement!!.textSettings!!.font = fontVariant

                    // Layout, the undo record and the redraw wait for the typeface, while super is
                    // called straight away.
                    Fonts.loadTypeface(this, fontVariant.font, fontVariant.googleVariant) {
                        sticker.updateLayout()
                        recordStickerEdit(this@StickerViewEditorActivity, sticker)
                        findViewById<StickerView>(R.id.stickerView).invalidate()
                    }

                    super.onEventMainThread(event)
                }
            }
            "cmdProceedUnlicensed" -> finish()
            else -> super.onEventMainThread(event)
        }
    }

    /**
     * Keeps the newest entries when trimming: 50 at moderate running pressure, and 20 at low
     * running pressure or the moderate level. At the critical and complete levels, both stacks are
     * cleared and the buttons hidden. Other levels leave the stacks as they are.
     */
    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)

        val maxUndoSteps = when (level) {
            ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE -> 50
            ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW -> 20
            ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL -> 0
            ComponentCallbacks2.TRIM_MEMORY_MODERATE -> 20
            ComponentCallbacks2.TRIM_MEMORY_COMPLETE -> 0
            else -> return
        }

        if (maxUndoSteps > 0) {
            while (undoStack.size > maxUndoSteps) {
                Logger2.info("Low memory, undo stack trimmed to $maxUndoSteps entries")
                // Index 0 of the Stack is the oldest record.
                undoStack.remove(undoStack.firstElement())
            }
        } else {
            Logger2.warn("Critically low memory, clearing redo and undo stacks")
            undoStack.clear()
            redoStack.clear()
            findViewById<ImageView>(R.id.bUndoP)?.visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.bUndoL)?.visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.bRedoP)?.visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.bRedoL)?.visibility = View.INVISIBLE
        }
    }

    /**
     * Skipped while loads or pending actions exist; completeStickerDownload calls it again when
     * the last load finishes.
     */
    override fun refresh(andElement: Boolean) {
        if (pendingStickerDownloads.isEmpty() && pendingActions.isEmpty())
            super.refresh(andElement)
    }

    override fun clearSelection() {
        super.clearSelection()

        // Also deselects the sticker on the canvas.
        onPickerOpened()
    }

    /**
     * A reorder is recorded with the same snapshot on both sides, so replay sees equal ids and
     * moves the sticker.
     */
    override fun onStickerReordered(oldIndex: Int, newIndex: Int, sticker: ElementSource, isLayer: Boolean, fromRecord: Boolean) {
        if (isLayer)
            clearRedoStack()

        if (!fromRecord) {
            val element = StickerElements.toEditorElement(sticker, this, false)
            pushUndoRecord(StickerActionRecord(element, element, oldIndex, newIndex))
        }
    }

    override fun onStickerSelectionChanged(sticker: ElementSource) {
        updateEditorElement(sticker)
    }

    /**
     * A sticker update is recorded for undo before the selection is refreshed.
     */
    override fun onStickerUpdated(sticker: ElementSource) {
        recordStickerEdit(this, sticker)
        updateSelectedElement(sticker)
    }

    /**
     * Deleting a sticker that is still loading completes its load instead of recording an undo
     * step. In both cases the cached element and the selection are cleared.
     */
    override fun onStickerDeleted(oldIndex: Int, deletedSticker: ElementSource, isLayer: Boolean, fromRecord: Boolean) {
        if (isLayer)
            clearRedoStack()

        if (pendingStickerDownloads.containsKey(deletedSticker.id))
            completeStickerDownload(deletedSticker.id)
        else if (!fromRecord)
            pushUndoRecord(StickerActionRecord(StickerElements.toEditorElement(deletedSticker, this, false), null, oldIndex, -1))

        selectableElementsCache.removeAll { it.id == deletedSticker.id }

        clearSelection()
    }

    override val isPickerLocked: Boolean
        get() = showsFeedback

    override fun onPickerOpened() {
        // Clears and redraws only when a sticker is selected.
        if (findViewById<StickerView>(R.id.stickerView).currentSticker != null) {
            findViewById<StickerView>(R.id.stickerView).currentSticker = null
            findViewById<StickerView>(R.id.stickerView).invalidate()
        }
    }

    /**
     * Posts cmdTextSizeScaleChanged with the current text sticker's size in picker units, or null
     * when no text sticker is selected.
     */
    override fun onStickerScaleChanged(scale: Int) {
        // The result is the quotient of `scale` by itself, so `stickerScale` does not follow the
        // value of `scale`.
        // A zero scale would give NaN, so it leaves `stickerScale` as it is.
        if (scale != 0)
            stickerScale = scale / scale.toFloat()
        val sticker = findViewById<StickerView?>(R.id.stickerView)?.currentSticker as? TextSticker
        // Uses the same scaling as showFontPicker: sticker scale 2, font size 10 and fontScale 0.5
        // give 40.
        Event("cmdTextSizeScaleChanged", sticker?.let { it.currentScale * it.textSettings.fontSize / fontScale }).post(0L)
    }

    override fun onEditorRefresh() {
        clearSelection()
    }

    /**
     * Picks a fallback bitmap URL: the thumbnail for paid media, else a URL that does not end in
     * .svg, else a non-SVG thumbnail, else none. The fallback also fills a missing thumbnail. A
     * checkbox dialog then chooses between an editable SVG and a bitmap element.
     */
    fun addOrReplaceSvgStickerWithConfirmation(uncoloredMedia: Media) {
        val coloredOrSafeUrl = when {
            uncoloredMedia.paid -> uncoloredMedia.thumbUrl
            uncoloredMedia.url?.endsWith(".svg", true) == false    -> uncoloredMedia.url
            uncoloredMedia.thumbUrl?.endsWith(".svg", true) == false -> uncoloredMedia.thumbUrl
            else -> null
        }

        if (uncoloredMedia.thumbUrl == null)
            uncoloredMedia.thumbUrl = coloredOrSafeUrl

        // Captured by both dialog callbacks: the checkbox callback writes it, and the confirm
        // callback reads it.
        var changeColors = false

        showCheckBoxDialogRes(
            R.string.i_want_to_be_able_to_change_colors_etc,
            R.string.want_to_change_any_colors_q,
            R.string.if_not_tap_ok_to_add_the_sticker_as_an_image_etc,
            changeColors,
            {
                if (changeColors) {
                    addOrReplaceSvgFromUrl(uncoloredMedia)
                } else {
                    // With no fallback URL, the media keeps its original URL.
                    if (coloredOrSafeUrl != null)
                        uncoloredMedia.url = coloredOrSafeUrl
                    addOrReplaceDrawableSticker(uncoloredMedia, DrawableSticker.Type.ELEMENT)
                }
            },
            { checked -> changeColors = checked }
        )
    }

    /**
     * Sends a live bug report with the title, description and extra data, without logs.
     */
    override fun showFeedback(title: String, description: String, extraInfo: JSONObject?) {
        contactSupport(Support.LIVE_BUG, includeLogs = false) { json ->
            json.put("title", title)
            json.put("description", description)
            json.put("extra", extraInfo)
        }
    }
}
