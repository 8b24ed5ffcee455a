/*
 * Hosts the shared editor WebView and bridges it to native UI. Web events arrive as JSON in
 * onTrigger and are posted to the main looper. There they go to the per-name listeners that
 * setUpEditorEventListeners subscribed. Native actions go back through webView.call, invoke or
 * evaluateJavascript. Unsaved work is tracked by historyPending: edits set it, and onPageSaved
 * clears it together with saving. runActionOnSave uses it to run an action at once or save first
 * and keep the action in pendingActionOnSave. The companion helpers take the activity as a
 * parameter, so they act on whichever instance they are given.
 */
package com.dorderio.app.activity.main

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.core.app.NotificationCompat
import app.listeners3.DownloadExportClickListener
import app.listeners3.EventDispatchTask
import app.listeners3.ShareExportClickListener
import app.model.DesignPage
import app.model.Document
import app.model.ElementActionItem
import app.model.FontVariant
import app.model.PrintOrder
import app.model.TextAsset
import app.util.ThemeUtils
import app.search.FragmentUtils
import com.dorderio.app.DialogScreen
import com.dorderio.app.Screen
import com.dorderio.app.activity.MediaPickingFlow
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.fragments.tour.RateExperience
import com.dorderio.app.model.EditorElement
import com.dorderio.app.model.ElementActionType
import com.dorderio.app.model.ElementType
import com.dorderio.app.model.Event
import com.dorderio.app.model.Margins
import com.dorderio.app.model.Media
import com.dorderio.app.model.Project
import com.dorderio.app.model.Size
import com.dorderio.app.model.StandardText
import com.dorderio.app.model.StockMedia
import com.dorderio.app.network.EditorUploader
import com.dorderio.app.network.Format
import com.dorderio.app.utilities.App
import com.dorderio.app.utilities.fontWeight
import com.dorderio.app.utilities.editor.EditorWebViewer
import com.dorderio.app.widget.Action
import com.dorderio.certificates.R
import com.dorderio.core.base.runDelayed
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.util.Logger2
import com.dorderio.core.util.doAsyncDefault
import com.dorderio.core.util.enumName
import com.dorderio.core.util.toJsonString
import com.dorderio.core.util.withArgs
import com.dorderio.core.util.fromJsonSafely
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.snackbar.Snackbar
import com.google.gson.reflect.TypeToken
import org.jetbrains.anko.AnkoAsyncContext
import org.json.JSONArray
import org.json.JSONObject
import webeditor.EditorDelegate
import helpers.launchActivity
import web.invoke
import webview.addElement
import webview.call
import webview.updateElement
import java.lang.ref.WeakReference
import java.util.LinkedList
import java.util.UUID
import kotlin.jvm.internal.Ref
import kotlin.math.min

/**
 * The design editor: the web editor (a WebView shared through [EditorWebViewer]) shows the page
 * and reports what happens on it as named events; the native toolbars, pull-out pickers and
 * sticker layer of [StickerViewEditorActivity] act on it through the web bridge. The print,
 * download and history flows run from here.
 */
class DesignEditorActivity : StickerViewEditorActivity(), EditorDelegate {

    /**
     * Helpers here work on the activity passed in rather than on this, so code outside an instance
     * can use them.
     */
    companion object {
        const val DEFAULT_FLAGS = 0

        /** How far below the top of the canvas a placed element starts, in parts of its height. */
        private const val PLACEMENT_MARGIN = 0.05f

        /**
         * The size a placed element gets (its own size scaled to fit [scaleFactor] of the canvas)
         * and the position that centers it, both as editor JSON.
         */
        fun fitSizeAndOffset(size: Size, canvasSize: Size, scaleFactor: Float): Pair<JSONObject, JSONObject> {
            // A size of zero or less falls back to 200, so the scale below never divides by zero.
            val width = size.width.takeIf { it > 0f } ?: 200f
            val height = size.height.takeIf { it > 0f } ?: 200f
            // The smaller of the two axis scales wins, so the element fits both ways. Example:
            // size 400×200, canvas 1000×800, factor 0.65 gives min(650/400, 520/200) = 1.625, so
            // 650×325 at x 175, y 237.5.
            val scale = min(canvasSize.width * scaleFactor / width, canvasSize.height * scaleFactor / height)
            val fittedWidth = width * scale
            val fittedHeight = height * scale

            // Floats are widened to Double so JSONObject gets a numeric double; the pair is size
            // first, then position, as callers destructure it.
            return JSONObject().put("width", fittedWidth.toDouble()).put("height", fittedHeight.toDouble()) to
                    JSONObject()
                        .put("x", ((canvasSize.width - fittedWidth) / 2f).toDouble())
                        .put("y", ((canvasSize.height - fittedHeight) / 2f).toDouble())
        }

        /** Asks the layers list to fetch element [id] again. */
        fun reloadLayer(id: String) = Event("cmdReloadLayer", id, enabled = true).post(0L)

        /**
         * Same as calling the instance method, which runs AddLayersAction on the UI thread.
         */
        fun addLayers(activity: DesignEditorActivity, id: String) = activity.addLayers(id)

        /**
         * Each element leaves both the web editor and the native list; with no WebView only the
         * native list changes.
         */
        fun removeElements(elements: List<EditorElement>, activity: DesignEditorActivity, record: Boolean) {
            elements.forEach { element ->
                activity.webView?.call("remove_element", element.id)
                activity.deleteElement(element.id)
            }

            // With record false, the removal alone does not mark the page as having unsaved edits.
            if (record)
                activity.historyPending = true

            // Selection is cleared once, after all removals.
            activity.clearSelection()
        }

        /**
         * Clearing pendingBackRemovalId first makes backRemovalPending false from here on. The id
         * stays in backgroundRemovalsInProgress until onBackgroundRemovalFinished removes it.
         */
        fun startBackRemovalForSingleImage(activity: DesignEditorActivity, id: String) {
            activity.pendingBackRemovalId = null
            activity.backgroundRemovalsInProgress += id
            activity.webView?.call("remove_background", id)
        }

        /**
         * Bleed and slug margins of the print product that the editor reports for [user]; a
         * product without bleed gets the mirrored edges instead.
         */
        fun applyPrintMargins(activity: DesignEditorActivity, user: JSONObject) {
            // Margins are read from a nested "product" object when there is one, otherwise from
            // the user object itself.
            val product = user.optJSONObject("product") ?: user
            // A missing "bleed" or "slug" key leaves the margin null.
            activity.bleedMargins = product.optJSONObject("bleed")?.toString()?.fromJsonSafely(object : TypeToken<Margins>() {})
            activity.slugMargins = product.optJSONObject("slug")?.toString()?.fromJsonSafely(object : TypeToken<Margins>() {})
            activity.bleedMarginsMissing = activity.bleedMargins == null
            // check_bleed defaults to whether bleed margins were found: bleed present and no key
            // turns the check on; no bleed leaves it off unless the product sets it.
            activity.bleedCheckEnabled = product.optBoolean("check_bleed", !activity.bleedMarginsMissing)
        }

        /**
         * Puts a licensed stock photo on the canvas once its licence is obtained; [animateScale]
         * makes it grow into place.
         */
        fun obtainLicenseAndPlaceOnCanvas(activity: DesignEditorActivity, photo: Media, flow: MediaPickingFlow?, animateScale: Boolean = false) {
            // A photo without willReplaceSvgId returns here and is not placed. Otherwise its id is
            // marked pending, and setImageCached later removes it.
            activity.pendingElementIds += photo.willReplaceSvgId ?: return
            // Because willReplaceSvgId is set, placeSelectedPhotos takes its update path rather
            // than adding a new element.
            activity.placeSelectedPhotos(photo, flow, licensed = true, animateScale = animateScale)
        }

        fun updateRelevantImageWithBase64(
            fromActivity: DesignEditorActivity,
            photo: Media,
            activity: DesignEditorActivity,
            flow: MediaPickingFlow,
            justLicensed: Boolean,
            base64UploadId: String,
            user: JSONObject?
        ) {
            // Only a photo that replaces an existing element is handled; others return at once.
            val id = photo.willReplaceSvgId ?: return
            // The upload id is recorded on fromActivity while the image update goes to activity;
            // they need not be the same instance.
            fromActivity.pendingUploadIds += base64UploadId
            // The thumbnail is shown first when there is one, otherwise the full url.
            activity.webView?.call("update_image", id, JSONObject().put("src", photo.thumbUrl ?: photo.url).toString())
            // The full upload starts right after the preview swap.
            activity.uploadPickedMedia(flow, photo)

            // Only a photo licensed in this flow is marked cached, which also drops its id from
            // pendingElementIds.
            if (justLicensed)
                activity.setImageCached(photo, id, true)
        }

        fun placeSelectedVideos(activity: DesignEditorActivity, video: Media, flow: MediaPickingFlow?) {
            val canvasSize = Size(activity.width.toFloat(), activity.height.toFloat())
            // A null flow counts as EDITOR_VIDEO.
            val pickingFlow = flow ?: MediaPickingFlow.EDITOR_VIDEO

            // A replace id updates that video; otherwise a new video is placed centred at 0.65 of
            // the canvas.
            if (video.willReplaceSvgId != null)
                activity.updateRelevantVideoWith(video, pickingFlow, canvasSize)
            else
                activity.addVideoToCanvas(video, canvasSize)
        }

        /**
         * Builds the layer list of [elements], fetching the details of each group from the editor
         * and descending into it up to three levels; [callback] gets the whole list.
         */
        fun prepareLayers(
            asyncContext: AnkoAsyncContext<DesignEditorActivity>,
            elements: List<EditorElement>,
            inSelection: Boolean,
            restrictions: JSONObject?,
            design: EditorElement?,
            recursionLevel: Int,
            callback: (MutableList<EditorElement>) -> Unit
        ) {
            // Log lines are tagged with the design id and depth, e.g. "[page:0]" when no design is
            // given.
            val logPrefix = "[${design?.id ?: "page"}:$recursionLevel]"
            val layers = elements.toMutableList()
            // Groups are the elements that carry sub-elements; only they need further fetching.
            val groups = layers.filter { !it.subElements.isNullOrEmpty() }

            // With no groups, or once recursionLevel passes 3, the list goes back unchanged and at
            // once.
            if (groups.isEmpty() || recursionLevel > 3) {
                callback(layers)
                return
            }

            // Starts at the number of groups and is passed to every request as one shared mutable
            // cell.
            val waiting = arrayOf<Int?>(groups.size)

            // The callback is not called here; the callback goes to each group request instead.
            groups.forEach { group ->
                requestLayerDetails(asyncContext, logPrefix, group, restrictions, layers, inSelection, recursionLevel, waiting, callback)
            }
        }
    }

    /**
     * Each print step pairs its pull-out screen with its title; onEditorLoaded starts the flow at
     * IMAGES.
     */
    enum class PrintStep(val screen: Screen, @StringRes val titleId: Int) {
        IMAGES(Screen.PULL_OUT_PRINT_IMAGES, R.string.check_quality_of_images),
        BLEED(Screen.PULL_OUT_PRINT_BLEED, R.string.check_bleed_and_safe_area),
        PROOF(Screen.PULL_OUT_PRINT_PROOF, R.string.review_pdf_proof)
    }

    /** What to do once the open page is saved. */
    enum class ActionOnSave {
        SHARE,
        DOWNLOAD,
        CONVERT,
        PRINT,
        ORDER_PRINT,
        CHECK_PDF_PROOF,
        SCHEDULE,
        PAGES,
        RESIZE,
        VIEW,
        REOPEN,
        /**
         * Used when background removals end while an event is held in pendingEvent.
         */
        DEFER_EVENT
    }

    /**
     * The value strings are the arguments sent to the editor's "align" call.
     */
    enum class Alignment(val value: String) {
        LEFT("left"),
        CENTER("center"),
        RIGHT("right"),
        TOP("top"),
        MIDDLE("middle"),
        BOTTOM("bottom")
    }

    enum class AlignRelativeTo(val value: String) {
        PAGE("page"),
        SELECTION("selection")
    }

    /** A download or share the editor is preparing the file for. */
    data class PendingDownload(val format: Format, val page: Int, val shareToPackage: String?)

    // Project and page
    @JvmField
    var project: Project? = null
    @JvmField
    var projectId: String? = null
    var restrictedTemplate: Document? = null
    /** The folder the project sits in: its cache entries go there. */
    var folderId = 0L
    /**
     * Both just return currentPage, which is 1-based: pages are indexed with currentPage - 1.
     */
    val currentPage2: Int get() = currentPage
    val currentPageNumber: Int get() = currentPage
    var cachedPageCount = -1
    var currentPageTracked = false
    var includeAllPages = false
    var currentTitle: String? = null
    /**
     * Insertion-ordered and free of duplicates; filled by addCurrentPageToRendered and
     * setTrackedPage.
     */
    val editedDesignIds = LinkedHashSet<Long>()
    val hiddenIds = HashSet<Long>()

    // Editor state
    @JvmField
    var webView: WebView? = null
    /**
     * Created once and never reassigned, though typed nullable; uses still guard it with ?:
     * return.
     */
    val editorBridge: EditorEventListener? = EditorEventListener()
    var editorLoaded = false
    var editorLocked = false
    var awaitingFirstLoad = false
    /**
     * Set by most edits and cleared in onPageSaved; runActionOnSave and close read it to decide
     * whether to save.
     */
    var historyPending = false
    var needsReload = false
    var selectedElementId: String? = null
    var isDownloadQueued = false
    /**
     * Run once when the editor loads, then cleared.
     */
    var onEditorLoadedJs: String? = null
    var onPageChangedJs: String? = null
    var connectionSnackbarRef: WeakReference<Snackbar>? = null
    var networkCallback: Any? = null
    @JvmField
    var currentDialog: android.content.DialogInterface? = null
    var pendingEvent: Event? = null
    var pendingActionOnSave: ActionOnSave? = null
    var pendingPageName: Pair<Int, String>? = null
    val tapTargetId get() = pagesShowcasePrefKey
    val noTapTargetId = 0
    private val renderedPages = HashSet<Int>()

    // Uploads, images and background removal
    val pendingUploadIds = HashSet<String>()
    val pendingElementIds = HashSet<String>()
    val backgroundRemovalsInProgress = HashSet<String>()
    var pendingBackRemovalId: String? = null
    /**
     * True only between a removal being queued and startBackRemovalForSingleImage or its id change
     * clearing it.
     */
    val backRemovalPending: Boolean get() = pendingBackRemovalId != null
    var awaitingImagePicker = false

    // Print flow
    var printOrder: PrintOrder? = null
    var printPages: IntArray? = null
    @JvmField
    var printStep: PrintStep? = null
    val completedPrintSteps = HashSet<PrintStep>()
    var isPageChanging = false
    var hasAnimated = false
    var allowPrintFlow = false
    var bleedCheckEnabled = false
    var bleedMarginsMissing = false
    var bleedMargins: Margins? = null
    var slugMargins: Margins? = null
    var lastSvgId: String? = null
    private var printRetries = 0

    // Downloads
    val pendingDownloads = LinkedList<PendingDownload>()
    var downloadNotificationBuilder: NotificationCompat.Builder? = null

    val isEditorLoaded: Boolean get() = editorLoaded

    /** A save of the page is under way. */
    var saving = false

    override fun isSaving() = saving

    /**
     * Fixed cap of 100 elements for the base class.
     */
    override val elementsMax: Int get() = 100

    /**
     * readIntent runs before super.onCreate, so project and page fields are set when the base
     * setup reads them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        readIntent(intent)

        super.onCreate(savedInstanceState)

        // Listeners are subscribed before the WebView is attached and a project loaded, so early
        // events find their handlers.
        setUpEditorEventListeners()
        attachWebView()
        findViewById<View>(R.id.bEditorActionSkip)?.setOnClickListener(PdfReportClickListener(this, 1))

        // A URL extra takes precedence over the project id; with neither, nothing is loaded.
        intent.getStringExtra("argUrlString")?.let { loadProject(it, false) }
            ?: projectId?.let { loadProject(it, false) }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // A null intent is ignored and the current one kept.
        intent ?: return

        setIntent(intent)
        readIntent(intent)
        // reload is true here, so the loaded and locked flags are reset before the new load.
        projectId?.let { loadProject(it, true) }
    }

    private fun readIntent(intent: Intent) {
        // Fields are overwritten only when their extra is present and parses, so a new intent
        // keeps earlier values otherwise.
        intent.getStringExtra("argProject")?.fromJsonSafely(object : TypeToken<Project>() {}, "")?.let { project = it }
        // Falls back to the parsed project's id, then to the id already held.
        projectId = intent.getStringExtra("argProjectId") ?: project?.id?.toString() ?: projectId
        intent.getStringExtra("argRestrictedTemplate")?.fromJsonSafely(object : TypeToken<Document>() {}, "")?.let { restrictedTemplate = it }
        intent.getStringExtra("argPrintOrder")?.fromJsonSafely(object : TypeToken<PrintOrder>() {}, "")?.let { printOrder = it }
        intent.getIntArrayExtra("argPrintPages")?.let { printPages = it }
        onEditorLoadedJs = intent.getStringExtra("argOnEditorLoadedJsStringToRun")
        onPageChangedJs = intent.getStringExtra("argOnPageChangedJsStringToRun")
        // The default is the current page but never below 1.
        currentPage = intent.getIntExtra("argEditorCurrentPage", currentPage.coerceAtLeast(1))
        folderId = intent.getLongExtra("argFolderId", project?.folderId ?: folderId)
    }

    /** The shared editor WebView goes into the editor's frame. */
    private fun attachWebView() {
        val container = findViewById<ViewGroup>(R.id.rlEditorView)
        // When attach returns null, webView stays null and onWebViewPrepared tries again.
        val view = EditorWebViewer.attach(this, this) ?: return

        (view.parent as? ViewGroup)?.removeView(view)
        // Index 0 places the WebView beneath the frame's other children, filling it.
        container?.addView(view, 0, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        webView = view
    }

    /** Opens [url] (a project id or link) in the editor; [reload] drops what was loaded before. */
    fun loadProject(url: String, reload: Boolean) {
        if (reload) {
            editorLoaded = false
            editorLocked = false
        }

        // Marks that the next load is the first one for this project.
        awaitingFirstLoad = true
        // The page number goes as a string, along with the project url.
        webView?.call("load_project", url, currentPage.toString())
    }

    //region Web editor events

    /**
     * Each editor event name with the listener that handles it; [onTrigger] hands an event to
     * every listener of its name.
     */
    private fun setUpEditorEventListeners() {
        // One flag shared by the project.updated, page.added and page.duplicated handlers, so all
        // three see the same value.
        val bridge = editorBridge ?: return
        val pageAdded = Ref.BooleanRef()

        bridge.subscribe("editor.loaded", EditorEventsHandler(this))
        bridge.subscribe("editor.reload", DesignEditorActivityEditorReload(this))
        bridge.subscribe("editor.file.caught", DesignEditorActivityEditorFileCaught(this))
        bridge.subscribe("page.refresh", DesignEditorActivityPageRefresh(this))
        bridge.subscribe("project.updated", DesignEditorActivityProjectUpdated(this, pageAdded))
        bridge.subscribe("page.added", DesignEditorActivityPageAdded(this, pageAdded))
        bridge.subscribe("page.duplicated", DesignEditorActivityPageDuplicated(this, pageAdded))
        bridge.subscribe("page.removed", DesignEditorActivityPageRemoved(this))
        bridge.subscribe("editor.unload", DesignEditorActivityEditorUnload(this))
        bridge.subscribe("editor.printing.saved", DesignEditorActivityPrintingSaved(this))
        bridge.subscribe("editor.page.saved", DesignEditorActivityPageSaved(this))
        bridge.subscribe("page.moveTo", DesignEditorActivityPageMoveTo(this))
        bridge.subscribe("editor.printing.error", DesignEditorActivityPrintingError(this))
        bridge.subscribe("editor.download.error", DesignEditorActivityDownloadError(this))
        bridge.subscribe("editor.download.progress", DesignEditorActivityDownloadProgress(this))
        // These three handlers are objects, not bound to this activity.
        bridge.subscribe("design.shapes.loaded", DesignEditorActivityShapesLoaded)
        bridge.subscribe("editor.history.change", DesignEditorActivityHistoryChange(this))
        bridge.subscribe("editor.history.undo", DesignEditorActivityHistoryUndo(this))
        bridge.subscribe("editor.history.redo", DesignEditorActivityHistoryRedo(this))
        bridge.subscribe("editor.history.reload", DesignEditorActivityHistoryReload(this))
        bridge.subscribe("design.elements.added", DesignEditorActivityElementsAdded(this))
        bridge.subscribe("design.elements.removed", DesignEditorActivityElementsRemoved(this))
        bridge.subscribe("editor.resized", DesignEditorActivityEditorResized(this))
        bridge.subscribe("design.image.crop.start", DesignEditorActivityImageCropStart(this))
        bridge.subscribe("design.image.crop.end", DesignEditorActivityImageCropEnd(this))
        bridge.subscribe("design.element.select", DesignEditorActivityElementSelect(this))
        bridge.subscribe("design.element.deselect", DesignEditorActivityElementDeselect(this))
        bridge.subscribe("design.background.select", DesignEditorActivityBackgroundSelect(this))
        bridge.subscribe("design.background.deselect", DesignEditorActivityBackgroundDeselect(this))
        bridge.subscribe("design.background.updated", DesignEditorActivityBackgroundUpdated(this))
        bridge.subscribe("design.element.updated", DesignEditorActivityElementUpdated(this))
        bridge.subscribe("design.image.updated", DesignEditorActivityImageUpdated(this))
        bridge.subscribe("design.image.removeBackground.success", DesignEditorActivityImageRemoveBackgroundSuccess(this))
        bridge.subscribe("design.image.removeBackground.failure", DesignEditorActivityImageRemoveBackgroundFailure(this))
        bridge.subscribe("design.image.removeBackground.error", DesignEditorActivityImageRemoveBackgroundError(this))
        bridge.subscribe("design.background.removeBackground.success", DesignEditorActivityBackgroundRemoveBackgroundSuccess(this))
        bridge.subscribe("design.background.removeBackground.failure", DesignEditorActivityBackgroundRemoveBackgroundFailure(this))
        bridge.subscribe("design.background.removeBackground.error", DesignEditorActivityBackgroundRemoveBackgroundError(this))
        bridge.subscribe("design.shapes.categories", DesignEditorActivityShapeCategories)
        bridge.subscribe("editor.get.log_info", DesignEditorActivityLogInfo)
        bridge.subscribe("design.image.checkQuality.start", DesignEditorActivityImageCheckQualityStart(this))
        bridge.subscribe("editor.printing.imagesQualityChecked", DesignEditorActivityImagesQualityChecked(this))
        bridge.subscribe("editor.printing.replaceImage", DesignEditorActivityPrintingReplaceImage(this))
        bridge.subscribe("design.changed", DesignChangedListener(this))
        bridge.subscribe("design.element.changed", SetPendingFlagsHandler(this))
        bridge.subscribe("page.changed", PageChangedListener(this))
        bridge.subscribe("design.video.source.updated", VideoSourceUpdatedListener(this))
    }

    /**
     * An event from the web editor, `{"event": name, "params": {...} | [...], "text": ...}`; the
     * listeners of the name run on the main thread.
     */
    override fun onTrigger(jsonString: String) {
        // Malformed JSON is logged and the event dropped.
        val json = try {
            JSONObject(jsonString)
        } catch (t: Throwable) {
            Logger2.logThrowable(t, 6)
            return
        }

        val eventName = json.optString("event")
        val params = json.opt("params")
        // params may be an object or an array; when it is neither an array nor present, a
        // top-level "list" array is used.
        val joParams = Ref.ObjectRef<JSONObject?>().apply { element = params as? JSONObject }
        val jaParams = Ref.ObjectRef<JSONArray?>().apply { element = params as? JSONArray ?: json.optJSONArray("list") }
        // text is set only when the key exists, so a missing text stays null rather than an empty
        // string.
        val textParam = Ref.ObjectRef<String?>().apply { element = json.optString("text").takeIf { json.has("text") } }

        val bridge = editorBridge ?: return
        // Dispatch is posted to the main looper so listeners run on the main thread whatever
        // thread delivered the call.
        Handler(Looper.getMainLooper()).post(EventDispatchTask(bridge, eventName, joParams, jaParams, textParam, jsonString))
    }

    /** A file the editor built for download or sharing, as a data URL. */
    override fun downloadFile(name: String, dataUrl: String) {
        val project = project ?: return
        // With no queued download, a PNG of the current page with no share target is assumed.
        val download = pendingDownloads.peek() ?: PendingDownload(Format.PNG, currentPage, null)
        // The id comes from the data-class hashCode, so equal downloads share one notification id.
        val notificationId = download.hashCode()
        val nameWithExtension = Ref.ObjectRef<String>().apply { element = name }
        // The title, then "design", stands in for an empty name.
        val nonEmptyName = name.ifEmpty { project.title.ifEmpty { "design" } }

        doAsyncDefault {
            SaveDataUrlTask(dataUrl, nameWithExtension, nonEmptyName, download.shareToPackage, notificationId, project, this@DesignEditorActivity, download, download.format)
        }
    }

    override fun onWebViewPreparing() {
        editorLoaded = false
    }

    override fun onWebViewPrepared() {
        if (webView == null)
            attachWebView()
    }

    /**
     * jsonParam is inserted as a raw JavaScript expression; the function name goes in single
     * quotes.
     */
    fun callWebViewFunction(jsonParam: String, function: String, module: String) =
        webView?.evaluateJavascript("AppBridge.$module.call('$function', $jsonParam)", null)

    //endregion

    //region Pages

    fun onEditorLoaded() {
        editorLoaded = true
        editorLocked = false

        // The script is removed from the intent as well as the field, so it runs only once.
        onEditorLoadedJs?.let { js ->
            webView?.evaluateJavascript(js, null)
            intent.removeExtra("argOnEditorLoadedJsStringToRun")
            onEditorLoadedJs = null
        }

        updatePageNumbers()
        findViewById<View>(R.id.rlLoadingScreen)?.visibility = View.GONE
        onEditorReady()

        // Back from the print options with the order: its checks start; pages alone open the options
        if (printOrder != null)
            startPrintStep(PrintStep.IMAGES, false)
        else if (printPages != null)
            runActionOnSave(ActionOnSave.ORDER_PRINT, true)
    }

    fun fetchCurrentPage(whenLoadedOnly: Boolean = false, forceRefresh: Boolean = false, fetchAllPages: Boolean = false) {
        // With whenLoadedOnly, nothing happens before the editor has loaded.
        if (whenLoadedOnly && !editorLoaded)
            return

        if (fetchAllPages)
            // includeAllPages is only ever set here, never cleared.
            includeAllPages = true

        // evaluateJavascript returns a JSON value, so a string result arrives in quotes; the
        // quotes are trimmed and null becomes "".
        webView?.evaluateJavascript("AppBridge.page.call('current_id')") { result ->
            FetchCurrentPageCallback(this, forceRefresh, whenLoadedOnly, fetchAllPages)(result?.trim('"') ?: "")
        }
    }

    /** Asks the editor for the page background's restrictions, kept in [restrictionsJson]. */
    fun fetchRestrictions() {
        // Only an object result is passed on; "null" or other values are skipped.
        webView?.evaluateJavascript("AppBridge.editor.call('get_restrictions', {element_id: '${ElementType.background.enumName}'})") { result ->
            result?.takeIf { it.startsWith("{") }?.let(GetRestrictionsCallback(ElementRestrictionsHandler(this)))
        }
    }

    fun onPageChanged(fromRefreshPageInfo: Boolean, fromMoveToPage: Boolean, fromEditorLoaded: Boolean, page: Int, pageId: Long?) {
        // Compared before currentPage is overwritten. Example: page 3 to 3 from a move posts the
        // event but skips the number update.
        val changed = page != currentPage
        currentPage = page
        currentPageTracked = true

        if (changed || fromRefreshPageInfo)
            updatePageNumbers()

        // The page-changed event also fires for the same page when it comes from load or a move.
        if (changed || fromEditorLoaded || fromMoveToPage)
            Event("cmdEditorPageChanged", pageId?.toString(), page).post(0L)

        onPageChanged()
    }

    /** The export button: the design is saved first, then the export screen opens. */
    override fun onLayoutRefresh() {
        runActionOnSave(ActionOnSave.SHARE)
    }

    override fun onPageChanged() {
        clearSelection()
        refresh(false)
    }

    /**
     * Example: page 2 of 5 shows "2/5"; a single page shows nothing.
     */
    fun updatePageNumbers() {
        val count = project?.pages?.size ?: 0
        val label = if (count > 1) "$currentPage/$count" else ""

        findViewById<android.widget.TextView>(R.id.tvPagesL)?.text = label
        findViewById<android.widget.TextView>(R.id.tvPagesP)?.text = label
    }

    /**
     * currentPage is 1-based, hence the - 1; a page outside the list adds no design id.
     */
    fun addCurrentPageToRendered() {
        renderedPages += currentPage
        project?.pages?.getOrNull(currentPage - 1)?.designId?.let { editedDesignIds += it }
    }

    fun setTrackedPage(page: DesignPage, tracked: Boolean) {
        currentPageTracked = tracked
        if (tracked)
            editedDesignIds += page.designId
    }

    fun onPageSaved(printStart: Boolean) {
        // Captured before the flag is cleared, so the follow-up knows whether there were edits.
        val wasEdited = historyPending
        historyPending = false
        saving = false

        runOnUiThread(if (printStart) PageSavedPrintRepair(this, wasEdited) else PageSavedAction(this, wasEdited))
    }

    fun saveDesign(reason: String, autoSave: Boolean) {
        // Nothing is saved before the editor has loaded, and saving stays false.
        if (!editorLoaded)
            return

        saving = true
        runOnUiThread(SaveEditorAction(this, reason, autoSave))
    }

    /**
     * Saves the page and then does [action]; with [asap] the action runs on the spot once the page
     * has no unsaved changes.
     */
    fun runActionOnSave(action: ActionOnSave, asap: Boolean = false, ignorePrintingSpecs: Boolean = false) {
        // With asap and no unsaved edits, the action runs at once with no save.
        if (asap && !historyPending) {
            DesignEditorActivityCleanProjectAction(action, this).invoke()
            return
        }

        // Printing a project marked not printable skips the save unless specs are ignored or the
        // print flow is allowed.
        if (action == ActionOnSave.PRINT && !ignorePrintingSpecs && !allowPrintFlow && project?.isPrintable == false) {
            DesignEditorActivityCleanProjectAction(action, this).invoke()
            return
        }

        // Recorded in pendingActionOnSave while the saving progress shows and
        // DesignEditorActivityLogBeforeAction runs.
        pendingActionOnSave = action
        showOrUpdateProgress(R.string.saving)
        DesignEditorActivityLogBeforeAction(action, this).invoke()
    }

    /**
     * The export choices when sharing goes to [app]: download the page, or share it (to the app
     * through the export screen), in a bottom sheet.
     */
    fun showExportOptions(app: App) {
        val dialog = BottomSheetDialog(this)
        dialog.setContentView(R.layout.bottom_sheet_export_options)
        // Both buttons get the current page and the dialog.
        dialog.findViewById<TextView>(R.id.bDownloadExport)?.setOnClickListener(DownloadExportClickListener(this, currentPage, dialog))
        dialog.findViewById<TextView>(R.id.bShareExport)?.apply {
            text = app.label
            setCompoundDrawablesRelativeWithIntrinsicBounds(app.iconRes, 0, 0, 0)
            setOnClickListener(ShareExportClickListener(this@DesignEditorActivity, currentPage, dialog))
        }
        dialog.show()
    }

    fun refetchProject(showProgress: Boolean, andThen: () -> Unit) =
        refetchProject2(showProgress, andThen)

    /** Loads the project again from the server; [callback] runs once it is stored here. */
    fun refetchProject2(refreshUi: Boolean, callback: () -> Unit) {
        // With no id at all, the callback runs at once, so callers always get it.
        val id = projectId ?: project?.id?.toString() ?: return callback()

        webView?.evaluateJavascript("AppBridge.project.call('get', ${JSONObject.quote(id)})") { result ->
            try {
                // A fresh BooleanRef keeps the page-added flag shared by the subscribed handlers
                // out of this call.
                JSONObject(result).let { DesignEditorActivityProjectUpdated(this, Ref.BooleanRef())(it, null, null) }
            } catch (t: Throwable) {
                Logger2.logThrowable(t, 5)
            }

            if (refreshUi)
                refresh(false)

            // The callback also runs when parsing failed; the failure is only logged.
            callback()
        }
    }

    fun unloadPage() {
        editorLoaded = false
        // The loaded flag is dropped before the unload call, so later work treats the editor as
        // not loaded.
        webView?.call("unload_page")
        finish()
    }

    fun stopEditing() {
        editorLocked = true
        clearSelection()
    }

    fun destroyEditor() {
        // Unlike unloadPage, the shared editor's project is unloaded and the reference dropped.
        EditorWebViewer.unloadProject()
        webView = null
        finish()
    }

    fun close() {
        // A save starts only when there are unsaved edits, and finishing does not wait for it.
        if (historyPending)
            saveDesign("on close", false)
        markFinishing()
        finish()
    }

    fun isRateExperienceShown() = supportFragmentManager.fragments.any { it is RateExperience && it.isAdded }

    fun notifyEditorSaveService() = Event("cmdNotifyEditorSaveService", projectId).post(0L)

    fun onHistoryEvent(name: String, data: JSONObject, forcePage: Boolean) {
        // A history reload is the only history event that does not mark unsaved edits.
        historyPending = name != "editor.history.reload"

        val page = data.optInt("page", currentPage)
        // With forcePage, the page reported by the event becomes current; data without "page"
        // keeps the current page.
        if (forcePage && page != currentPage)
            currentPage = page

        Event("cmdUpdateUndoRedo", name, payload = data).post(0L)
        refresh(false)
    }

    //endregion

    //region Elements

    fun handleEditorSelect(id: String?) {
        selectedElementId = id
        // With no selection the tag becomes an empty string.
        currentTag = id ?: ""

        if (id == null) {
            clearSelection()
            return
        }

        // A known element is edited at once; an unknown one is fetched and its first layer edited.
        elements.firstOrNull { it.id == id }?.let { editElement(it, false) }
            ?: prepareLayers(id) { layers -> layers.firstOrNull()?.let { editElement(it, false) } }
    }

    fun selectTag(id: String, deselect: Boolean) {
        if (deselect)
            webView?.call("deselect")
        else
            webView?.call("select", id)
    }

    fun showCropControls() {
        findViewById<View>(R.id.rlEditorAction)?.visibility = View.VISIBLE
        Event("cmdShowCropControls").post(0L)
    }

    /** Elements the editor added or removed; the list follows it. */
    fun applyElementsFromJson(jsonElements: JSONArray, remove: Boolean) {
        // Elements are matched by id. Example: on add, an id already listed is replaced in place
        // and a new id appended; on remove, every listed match goes.
        val changed = getElementsFromJson(jsonElements, false)
        val list = ArrayList(elements)

        if (remove)
            list.removeAll { element -> changed.any { it.id == element.id } }
        else
            changed.forEach { element ->
                val index = list.indexOfFirst { it.id == element.id }
                if (index >= 0) list[index] = element else list += element
            }

        // Assigned whole from a copy; the layers request follows 300 ms later.
        elements = list
        historyPending = true
        Event("cmdRequestLayers").post(300L)
    }

    fun getElementsFromJson(jsonElements: JSONArray, selectable: Boolean): List<EditorElement> {
        // A page index out of range gives null; an element that fails to build is logged and
        // skipped.
        val page = project?.pages?.getOrNull(currentPage - 1)
        return (0 until jsonElements.length()).mapNotNull { i ->
            jsonElements.optJSONObject(i)?.let { json ->
                try {
                    EditorElement(json, restrictionsJson, page, this, selectable)
                } catch (t: Throwable) {
                    Logger2.logThrowable(t, 5)
                    null
                }
            }
        }
    }

    fun prepareLayers(id: String, callback: (List<EditorElement>) -> Unit) {
        // Without a current page, the callback gets an empty list at once.
        val page = project?.pages?.getOrNull(currentPage - 1) ?: return callback(emptyList())

        webView?.evaluateJavascript("AppBridge.design.call('get', ${JSONObject.quote(id)})") { json ->
            if (json.isNullOrEmpty() || json == "null")
                PrepareLayersErrorCallback(id, this, page.designId, callback)(IllegalStateException("No element $id"))
            else
                PrepareLayersPageCallback(this, id, page, callback)(json)
        }
    }

    fun addLayers(id: String) = runOnUiThread(AddLayersAction(this, id))

    fun reloadLayer(id: String) = Companion.reloadLayer(id)

    fun deleteElement(id: String) {
        elements = elements.filter { it.id != id }.toMutableList()
        // Dropping the id also clears its upload and placement markers.
        pendingUploadIds.remove(id)
        pendingElementIds.remove(id)
    }

    fun onDeleteElement(element: EditorElement, force: Boolean) {
        // Locked elements are removed only when forced.
        if (force || !element.locked) {
            webView?.call("remove_element", element.id)
            deleteElement(element.id)
            historyPending = true
        }
    }

    fun pushTextToWebView(element: EditorElement) {
        // The text is sent as a quoted JSON string; null text becomes "".
        webView?.call("update_text", element.id, JSONObject.quote(element.text ?: ""))
        historyPending = true
    }

    fun alignObjects(alignment: Alignment, relativeTo: AlignRelativeTo, margin: Int) {
        webView?.call("align", alignment.value, relativeTo.value, margin.toString())
        historyPending = true
    }

    fun updateToolbarButtons() {
        // The progress indicator shows while any upload is pending.
        val uploading = pendingUploadIds.isNotEmpty()
        findViewById<View>(R.id.flProgress)?.visibility = if (uploading) View.VISIBLE else View.GONE
    }

    //endregion

    //region Photos, videos and licences

    fun placeSelectedPhotos(photo: Media, flow: MediaPickingFlow?, licensed: Boolean = false, animateScale: Boolean = false, previewSize: Size? = null) {
        // A preview size, when given, replaces the activity's size as the canvas.
        val canvasSize = previewSize ?: Size(width.toFloat(), height.toFloat())
        val pickingFlow = flow ?: MediaPickingFlow.EDITOR_IMAGE

        // A replace id updates in the background under a fresh "BASE64_" upload id. Otherwise a
        // new photo is placed at scale 0.5 when animating, else 0.65.
        if (photo.willReplaceSvgId != null)
            doAsyncDefault { UpdateImageWithPhotoTask(photo, "BASE64_${UUID.randomUUID()}", pickingFlow, this@DesignEditorActivity, licensed)(this) }
        else
            runOnUiThread(PlaceSelectedPhotosAction(this, photo, pickingFlow, canvasSize, if (animateScale) 0.5f else 0.65f, licensed))
    }

    /**
     * justLicensed is accepted but not passed to the task.
     */
    fun placePhoto(photo: Media, flow: MediaPickingFlow?, canvasSize: Size, scaleFactor: Float, justLicensed: Boolean) =
        doAsyncDefault(AddPhotoToCanvasTask(photo, canvasSize, scaleFactor, this, flow))

    fun placeVectorOrImageOnCanvas(
        type: String,
        isVector: Boolean,
        thumbSrc: String,
        size: Size,
        originalSrc: String? = null,
        joParams: JSONObject = JSONObject(),
        licenseable: StockMedia? = null
    ) = PlaceVectorOrImageSizeCallback(this, size, joParams, isVector, thumbSrc, originalSrc, type, licenseable)(Size(width.toFloat(), height.toFloat()))

    fun addVideoToCanvas(video: Media, canvasSize: Size) {
        // The video is fitted to 0.65 of the canvas and centred, as fitSizeAndOffset traces.
        val (joSize, joPosition) = fitSizeAndOffset(video.size, canvasSize, 0.65f)
        val params = JSONObject()
            .put("src", video.url ?: video.fileUrl)
            .put("thumb_src", video.thumbUrl)
            .put("size", joSize)
            .put("position", joPosition)
            .put("youtube", video.isYouTubeVideo)

        (webView ?: return).addElement("video", params.toString(), AddVideoErrorHandler(this), AddVideoResultHandler(video.isYouTubeVideo, video, this))
    }

    fun updateRelevantVideoWith(video: Media, flow: MediaPickingFlow, canvasSize: Size) {
        // Without a replace id this falls back to adding a new video.
        val id = video.willReplaceSvgId ?: return addVideoToCanvas(video, canvasSize)
        webView?.call("update_video", id, JSONObject().put("src", video.url ?: video.fileUrl).put("thumb_src", video.thumbUrl).toString())
        reloadLayer(id)
    }

    /** A picked file goes to the server; the editor swaps in the uploaded copy when it is done. */
    fun uploadPickedMedia(flow: MediaPickingFlow, media: Media) {
        // The file is uploaded at original size.
        EditorUploader(this, listOf(media), EditorUploader.PhotoResizingLogic.Original, projectId, flow, null).startUploads()
        updateToolbarButtons()
    }

    fun listenForImageConversion(media: StockMedia, type: String) {
        val id = media.willReplaceSvgId ?: return
        // The layer reloads once, when the editor reports that conversion for this element type.
        editorBridge?.subscribeOnce("design.$type.converted") { _, _, _ -> reloadLayer(id) }
    }

    fun setImageCached(media: StockMedia, id: String, asImage: Boolean) {
        // The id leaves the pending set before the editor is told it is cached.
        pendingElementIds -= id
        webView?.call("set_image_cached", id, asImage.toString())
    }

    fun clearShoppingCart(andDo: () -> Unit) {
        licensedPingReceived = false
        andDo()
    }

    fun showMediaLicensePayment(): Boolean {
        // With an empty cart nothing opens and false is returned.
        if (shoppingCart.isEmpty())
            return false

        loadAndShowInPulloutPicker(Screen.PULL_OUT_MEDIA_LICENSE_PAYMENT.create(), true)
        return true
    }

    fun openEditorPage(asset: Any, id: String) {
        selectTag(id, false)
        reloadLayer(id)
    }

    fun startBackRemovalIfPending(delay: Long, id: String?) {
        // Runs only if this id is still the pending removal when called; the runnable itself runs
        // after the delay.
        if (id != null && pendingBackRemovalId == id)
            runDelayed(delay, BackRemovalPendingRunnable(this, id))
    }

    fun onBackgroundRemovalFinished(obj: JSONObject?, success: Boolean = false, error: Boolean = false, selectTag: String? = null) {
        // The id comes from obj, or from selectTag when obj has none or an empty one.
        val id = obj?.optString("id")?.takeIf { it.isNotEmpty() } ?: selectTag
        if (id != null)
            backgroundRemovalsInProgress -= id

        // Success marks unsaved edits and reloads the layer; error shows a snackbar; neither only
        // reselects.
        when {
            success -> {
                historyPending = true
                id?.let(::reloadLayer)
            }
            error -> showSnackbar(ThemeUtils.getString(R.string.terrible_failure), color = ThemeUtils.getColor(R.color.error, this))
        }

        selectTag?.let { selectTag(it, false) }
        // A held event is replayed only once no removals are left in progress.
        pendingEvent?.takeIf { backgroundRemovalsInProgress.isEmpty() }?.let { runActionOnSave(ActionOnSave.DEFER_EVENT, true) }
    }

    //endregion

    //region Print flow

    fun tryOrderPrint(): Boolean = ++printRetries < 3

    /**
     * tryOrderPrint counts before comparing: calls 1 and 2 return true, the third false, and from
     * then on this is false too.
     */
    fun canRetry() = printRetries < 3

    /**
     * True on a tablet, or while no print retry has been counted.
     */
    fun isTabletOrTrusted() = isTablet || printRetries == 0

    fun startPrintStep(step: PrintStep, navigatingBackwards: Boolean) =
        doWhenRunning { StartPrintStep(step, navigatingBackwards)(this as DesignEditorActivity) }

    /**
     * The step is marked done only when completed; the current step is cleared only if it matches.
     */
    fun finishPrintStep(step: PrintStep, completed: Boolean) {
        if (completed)
            completedPrintSteps += step
        if (printStep == step)
            printStep = null

        lockPullOut(false)
    }

    fun showImageQualityCheck(designId: String) {
        // designId is compared as a string; a design not among the pages does nothing.
        project?.pages?.indexOfFirst { it.designId.toString() == designId }?.takeIf { it >= 0 }?.let { index ->
            webView?.call("move_to_page", (index + 1).toString())
            webView?.invoke("printing", "check_image_quality", designId)
        }
    }

    fun updateDownloadState(enabled: Boolean?) {
        findViewById<View>(R.id.bAccept)?.apply {
            // null counts as enabled; only false dims and disables.
            isEnabled = enabled != false
            alpha = if (enabled == false) .5f else 1f
        }
    }

    /**
     * Any open step is closed as not completed, and the order and progress are reset.
     */
    fun closePrintAction() {
        printStep?.let { finishPrintStep(it, false) }
        printOrder = null
        completedPrintSteps.clear()
        closePullOutPicker()
        findViewById<View>(R.id.rlEditorAction)?.visibility = View.GONE
        findViewById<View>(R.id.llEditorBottomBar)?.visibility = View.VISIBLE
        findViewById<View>(R.id.llEditorRightBar)?.visibility = View.VISIBLE
        findViewById<View>(R.id.rlEditorLeftBar)?.visibility = View.VISIBLE
        // Orientation goes back to unspecified.
        requestedOrientation = android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
    }

    //endregion

    //region Downloads

    fun startDownload(download: PendingDownload) {
        // Equal downloads are queued once, by data-class equality.
        if (download !in pendingDownloads)
            pendingDownloads += download

        // The progress starts indeterminate and the notification ongoing.
        downloadNotificationBuilder = NotificationCompat.Builder(this, "2.info")
            .setSmallIcon(android.R.drawable.stat_sys_download)
            .setProgress(100, 0, true)
            .setOngoing(true)

        // The format goes to the editor in lower case with the page number.
        webView?.invoke("editor", "download", download.format.name.lowercase(), download.page.toString())
    }

    //endregion

    //region EditorActivity hooks

    /** The print button: the page is saved, then the print flow starts. */
    override fun onPostShow() = runActionOnSave(ActionOnSave.PRINT)

    /** The animations button. */
    override fun onElementsLoaded() = loadAndShowInPulloutPicker(Screen.PULL_OUT_ANIMATIONS.create().withArgs(
        "argProject" to project?.toJsonString(), "argEditorCurrentPage" to currentPage))

    /** The download button. */
    override fun onPickerClosed() = runActionOnSave(ActionOnSave.DOWNLOAD)

    /** The more button: the project's options as the editor offers them; a choice comes back as cmdExecuteAction. */
    override fun onSaveStarted() {
        // Without a project no dialog is shown.
        val fragment = DialogScreen.PROJECT_OPTIONS.create().withArgs(
            "argProject" to (project ?: return).toJsonString(),
            "argEditorCurrentPage" to currentPage,
            "argRestrictions" to restrictionsJson.toString(),
            "argRestrictedTemplate" to restrictedTemplate?.toJsonString()
        )
        // The identifier is this activity's hashCode, which cmdExecuteAction checks as
        // event.number so only its own choices are handled.
        FragmentUtils.setUniqueIdentifier(fragment, hashCode().toLong())
        showDialogFragment(fragment, false)
    }

    /** The pages button. */
    override fun onSaveFinished() = runActionOnSave(ActionOnSave.PAGES)

    override fun onSelectionChanged() = updateToolbarButtons()

    override fun setupLayersView() {}

    /** The layers screen of the open page; it asks for the layers with cmdRequestLayers. */
    override fun getFragment2(first: Boolean): ScreenFragment? = project?.let {
        Screen.SIMPLE_EDITOR.create().withArgs("argProject" to it.toJsonString(), "argEditorCurrentPage" to currentPage)
    }

    override fun sendError(uiErrorMessage: String?, shouldLogError: String?, errorObj: JSONObject?) {
        shouldLogError?.let { Logger2.logException(Exception("$it ${errorObj ?: ""}")) }
        uiErrorMessage?.let { showSnackbar(it, color = ThemeUtils.getColor(R.color.error, this)) }
    }

    override fun handleElementAction(item: ElementActionItem, position: Int, force: Boolean, elements: List<EditorElement>, callback: () -> Unit): Boolean {
        // Refreshes the list item of this action once a colour is applied.
        val reloadCell = { updateItem(item) }
        val element = item.element

        // Only colour and font actions are handled here; the others call back and report false.
        when (item.action) {
            ElementActionType.TextColor,
            ElementActionType.FillColor -> showColorPicker(element.fillColor, element.type, null, force, TextColorHandler(this, item, elements, reloadCell))
            ElementActionType.VectorFillColor -> showColorPicker(element.vectorShapes?.getOrNull(item.index)?.fillColor, element.type, null, force, VectorShapeColorHandler(this, item, elements, reloadCell))
            ElementActionType.StrokeColor -> showColorPicker(element.strokeColor, element.type, null, force, HandleElementActionStrokeColor(this, item, elements, reloadCell))
            ElementActionType.HighlightColor -> showColorPicker(null, element.type, null, force, HighlightColorHandler(this, elements))
            ElementActionType.TextFont -> showFontPicker(element, force)
            else -> {
                callback()
                return false
            }
        }

        return true
    }

    /** A font picked in the editor's font picker goes to the selected texts on the page. */
    private fun applyFont(font: FontVariant) {
        // weight may be null when the font has no style.
        val joFont = JSONObject().put("family", font.fontFamily.family)
            .put("weight", font.style?.fontWeight())
            .put("style", if (font.isItalic) "italic" else "normal")

        // Only the selected element matches, so at most one text changes.
        elements.filter { it.type.isText && it.id == selectedElementId }.forEach { element ->
            element.textSettings?.font = font
            webView?.updateElement(element.id, JSONObject().put("font", joFont).toString())
            reloadLayer(element.id)
        }
        // Set even when no selected text matched.
        historyPending = true
    }

    /** A standard text goes on the page, its font size that part of the canvas ([StandardText.editorTextSizeFactor]). */
    private fun addStandardText(text: StandardText) {
        val canvasSize = Size(width.toFloat(), height.toFloat())
        // The box is 100×15 fitted to 0.65 of the canvas. Example: canvas 1000×800 gives scale
        // min(6.5, 34.67) = 6.5, so 650×97.5 at x 175, y 351.25.
        val (joSize, joPosition) = fitSizeAndOffset(Size(100f, 15f), canvasSize, 0.65f)
        val params = JSONObject().put("content", getString(text.textId))
            .put("font", JSONObject().put("size", (min(canvasSize.width, canvasSize.height) * text.editorTextSizeFactor).toDouble()))
            .put("size", joSize)
            .put("position", joPosition)

        (webView ?: return).addElement(ElementType.text.enumName, params.toString(), TextCanvasErrorHandler(this), TextCanvasInsertCallback(this, null, JSONObject()))
    }

    override fun onEventMainThread(event: Event) {
        when (event.command) {
            // A text picked in the text panel is added to the page
            "cmdElementSelected" -> (event.payload as? EditorElement)?.takeIf { it.type == ElementType.text }?.let {
                closePullOutPicker()
                // The element id must be a StandardText name; enum valueOf throws otherwise.
                addStandardText(StandardText.valueOf(it.id))
            } ?: super.onEventMainThread(event)
            // The proof step asks for the order's proof PDF
            "cmdCheckProof" -> runActionOnSave(ActionOnSave.CHECK_PDF_PROOF, true)
            "cmdExecuteAction" -> if (event.number == hashCode()) onProjectOption(event.payload as? Action) else super.onEventMainThread(event)
            // The layers screen asks for the open page's layers
            "cmdRequestLayers" -> project?.pages?.getOrNull(currentPage - 1)?.let { page ->
                prepareLayers(page.designId.toString(), HandleLayersUpdater(this))
            }
            // A version picked in the history pull-out goes to the page
            "cmdApplyVersion" -> event.text?.let { webView?.call("apply_version", it) }
            // The approved proof of the order goes on to its delivery step
            "cmdPrintProofApproved" -> printOrder?.let {
                // The delivery screen gets the order and the event's url.
                launchActivity<OrderPrintDeliveryActivity>("argPrintOrder" to it.toJsonString(), "argUrlString" to event.text)
            }
            "cmdFontSelected" -> {
                // The font is applied only when picked from the editor, and the event still goes
                // to the base class.
                if (event.payload is FontVariant && (event.extra as? BrandKitContext)?.isEditor == true)
                    applyFont(event.payload as FontVariant)
                super.onEventMainThread(event)
            }
            else -> super.onEventMainThread(event)
        }
    }

    /** An option picked in the project options of the more button. */
    private fun onProjectOption(action: Action?) {
        // Options not listed are matched to an ActionOnSave by name; a null or unmatched option
        // does nothing.
        when (action) {
            Action.VERSIONS -> loadAndShowInPulloutPicker(Screen.PULL_OUT_HISTORY.create().withArgs(
                "argProject" to project?.toJsonString(), "argEditorCurrentPage" to currentPage))
            Action.SETTINGS -> launchActivity<ProjectSettingsActivity>("argProject" to project?.toJsonString())
            Action.ORDER_PRINT -> runActionOnSave(ActionOnSave.PRINT)
            Action.EXPORT, Action.EXPORT_2 -> runActionOnSave(ActionOnSave.SHARE)
            else -> ActionOnSave.values().firstOrNull { it.name == action?.name }?.let { runActionOnSave(it) }
        }
    }

    override fun onScreenChanged(fragment: ScreenFragment?) {
        super.onScreenChanged(fragment)
        // The picker counts as visible whenever a screen fragment is shown.
        pickerVisible = fragment != null
    }

    override fun onDestroy() {
        if (isFinishing)
            // The shared delegate is cleared only when finishing, so a configuration restart keeps
            // it.
            EditorWebViewer.delegate = null
        super.onDestroy()
    }

    //endregion

    private val Media.isYouTubeVideo: Boolean
        get() = (url ?: "").let { it.contains("youtube.com") || it.contains("youtu.be") }
}
