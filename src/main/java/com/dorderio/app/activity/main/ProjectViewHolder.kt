/*
 * Binds one row of a project list and handles its clicks and drags. For a Project it shows the
 * title, the page count and a cover. For a VideoProject it picks a thumbnail from the exported
 * file, the first image segment, a tinted blank cover or a frame of a video. Row, pages and
 * options clicks all go through withProjectDetails, which can first load a project's pages and
 * then hands the item to the recycler's ProjectCellDelegate. Image callbacks compare
 * recyclerPosition with the bound position, so results for a row that has since been rebound are
 * ignored.
 */
package com.dorderio.app.activity.main

import android.graphics.Color
import android.os.Build
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.search.Searchable
import app.search.isAlive
import app.search.AppUtils.isOnline
import com.dorderio.app.model.Project
import com.dorderio.app.model.Size
import com.dorderio.app.model.VideoPart
import com.dorderio.app.model.VideoProject
import com.dorderio.app.model.updateProject
import com.dorderio.app.utilities.fetchProject
import com.dorderio.app.utilities.offlineProjectsEnabled
import com.dorderio.app.utilities.placeholderDrawable
import com.dorderio.app.utilities.resizeForPage
import com.dorderio.app.utilities.resizeForProject
import com.dorderio.app.utilities.resizeToFit
import com.dorderio.app.utilities.scaleToRecycler
import com.dorderio.app.utilities.skipVideoBadge
import com.dorderio.app.utilities.test.projects
import com.dorderio.app.widget.VideoAction
import com.dorderio.app.widget.exportFormat
import com.dorderio.app.widget.initVideoRenderer
import com.dorderio.app.widget.videoRenderer
import com.dorderio.certificates.R
import com.dorderio.core.base.fadeIn
import com.dorderio.core.base.recycler.Recycler
import com.dorderio.core.base.recycler.RecyclerViewHolder
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.util.getPicasso
import com.dorderio.dynamic.DynamicPdf
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.RequestCreator
import app.billing2.AnalyticsLogger
import app.billing2.RoundedBitmapTransform
import app.model.FolderItem
import app.util.ThemeUtils.dpToPxInt
import ui.formatInt
import com.dorderio.core.util.parseColorOrNull
import com.dorderio.core.util.logError
import app.search.AppUtils.setBackgroundTint
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.min

/**
 * hideOptions removes the options button and turns off long-press. A hidden options view has no
 * click listener, so options.callOnClick() in onLongClick returns false.
 */
class ProjectViewHolder(projectsRecycler: Recycler<FolderItem>, v: View, @JvmField val hideOptions: Boolean) : RecyclerViewHolder<FolderItem>(projectsRecycler, v, true) {
    companion object {
        /**
         * A thread-safe set of encodedId values shared by every holder. This class only queries it
         * with contains(): a hit marks cover requests as refreshed and stops the "generating
         * preview" message from showing.
         */
        @JvmField
        val generatedPreviewIds = Collections.newSetFromMap(ConcurrentHashMap<String, Boolean>())
    }

    /**
     * The recycler must implement this, and the init block checks it with require. onClick asks
     * shouldBlockClick before any other callback, and a true answer drops the click.
     */
    interface ProjectCellDelegate {
        fun shouldBlockClick(position: Int, data: FolderItem): Boolean
        fun onOfflineProjectClick(data: FolderItem)
        fun onProjectClick(data: FolderItem)
        fun onPagesClick(data: FolderItem)
        fun onOptionsClick(data: FolderItem)
    }

    /**
     * Only Searchable recyclers load the missing pages of a project in withProjectDetails. Other
     * recyclers pass the item on as it is.
     */
    @JvmField
    val isScreenRecycler = projectsRecycler is Searchable
    @JvmField
    val cover = v.findViewById<ImageView>(R.id.ivCover)
    @JvmField
    val title = v.findViewById<TextView>(R.id.tvTitle)
    @JvmField
    val error = v.findViewById<TextView>(R.id.tvError)
    @JvmField
    val options = v.findViewById<ImageView>(R.id.ivProjectMore)
    /**
     * Both views are cast with as?, so a layout without them yields null, and every later use goes
     * through ?. safely.
     */
    @JvmField
    val team = v.findViewById<View>(R.id.tvTeam) as? TextView
    @JvmField
    val pages = v.findViewById<View>(R.id.tvPages) as? TextView

    init {
        val pagesButton = v.findViewById<View?>(R.id.bPages)

        // Throws IllegalArgumentException when the holder is built, so a misconfigured recycler
        // fails at once rather than on the first click.
        require(projectsRecycler is ProjectCellDelegate) { "Recycler must implement InkCellDelegate" }

        projects.cell.button.pages.set(pagesButton)
        projects.cell.button.options.set(options)

        // With hideOptions, long-press is also switched off here, so onLongClick is not reached
        // through this view.
        if (hideOptions) {
            options.visibility = View.GONE
            v.setOnLongClickListener(null)
            v.isLongClickable = false
        } else
            options.setOnClickListener {
                // andPdfPages is false, so an offline project reaches onOptionsClick at once, with
                // no page loading.
                withProjectDetails(false, false) { item ->
                    (recycler as? ProjectCellDelegate)?.onOptionsClick(item)
                }
            }

        pagesButton?.setOnClickListener {
            // andPdfPages is true, so an offline PDF without pages in a Searchable recycler is
            // first opened through DynamicPdf.loadDetails before onPagesClick runs.
            withProjectDetails(true, false) { item ->
                (recycler as? ProjectCellDelegate)?.onPagesClick(item)
            }
        }

        // The video host creates its renderer on demand; the badge only hides once one is available
        if (skipVideoBadge() || (projectsRecycler.hostActivity as? VideoAction.VideoActionHost)?.let { host ->
                if (host.videoRenderer() == null) {
                    // This branch yields false even right after initVideoRenderer runs. The badge
                    // therefore stays on this holder, and only holders built once a renderer
                    // exists hide it, unless skipVideoBadge() already returned true.
                    host.initVideoRenderer()
                    false
                } else
                    true
            } == true
        )
            v.findViewById<View?>(R.id.ivVideo)?.visibility = View.GONE
    }

    /**
     * Nothing is bound while the recycler has no toolbarActivity. FolderItems that are neither
     * Project nor VideoProject keep whatever the view last showed.
     */
    override fun bind(position: Int, item: FolderItem) {
        if (recycler?.toolbarActivity != null) {
            if (item is Project) {
                // The team label is shown only on projects the user does not own.
                team?.visibility = if (item.isOwner) View.GONE else View.VISIBLE

                options.setImageResource(R.drawable.ic_more_vert_24dp)

                var text = item.title

                // A second title line appears only for PDFs. With offline projects enabled it
                // reads "offline" or "uploaded". With them disabled, only offline PDFs get "not
                // imported".
                if (item.isPdf) {
                    if (offlineProjectsEnabled())
                        text = "$text\n" + itemView.context.getString(
                            if (item.isOffline) R.string.offline_in_brackets else R.string.uploaded_in_brackets
                        )
                    else if (item.isOffline)
                        text = "$text\n" + itemView.context.getString(R.string.not_imported)
                }

                title.text = text
                pages?.text = formatInt(item.pageCount)
                // Resets text the recycled view may still carry from an earlier item, such as the
                // generating-preview message, and hides it until something fails.
                error.setText(R.string.file_was_moved_removed_or_renamed)
                error.visibility = View.GONE
                cover.transitionName = item.encodedId

                if (item.isOffline) {
                    // Cover sizing here is done against the recycler (resizeForPage,
                    // resizeForProject), so it is deferred through onLaidOut for the current
                    // position.
                    onLaidOut(recyclerPosition) {
                        val recycler = recycler

                        if (recycler != null) {
                            if (item.pages.isNotEmpty()) {
                                val activity = recycler.toolbarActivity

                                if (activity != null)
                                    // isAlive() != false treats a missing fragment as alive. The
                                    // rounded transform and page-based resize are skipped only
                                    // when the fragment is known to be gone.
                                    DynamicPdf.loadCover(activity, item, cover) { creator, refreshed ->
                                        this@ProjectViewHolder.recycler?.let { recycler ->
                                            if (recycler.fragment?.isAlive() != false) {
                                                creator.transform(RoundedBitmapTransform(dpToPxInt(2), 0f, 0f, 6))
                                                creator.resizeForPage(
                                                    item.pages.first(),
                                                    recycler,
                                                    spacing = dpToPxInt(12),
                                                    refreshed = refreshed
                                                )
                                            }
                                        }
                                    }
                            } else {
                                // The pending Picasso request is cancelled first, so a late cover
                                // cannot replace the fixed 300×150 placeholder.
                                getPicasso().cancelRequest(cover)
                                cover.setImageDrawable(placeholderDrawable(recycler.hostActivity, Size(300, 150), null))
                            }

                            // Called with an empty action only for its side effects. In a
                            // Searchable recycler a page-less offline PDF gets its page count
                            // refreshed, or the error shown if its file can't be read.
                            withProjectDetails(item, true, false) {}
                        }
                    }
                } else if (item.coverUrl != null) {
                    onLaidOut(recyclerPosition) {
                        // Set by whichever resize lambda ran last, and compared after a load with
                        // the drawable's intrinsic size to decide whether to reload.
                        var scaledSize: Size? = null

                        // The first attempt uses NetworkPolicy.OFFLINE, so it can only hit
                        // Picasso's caches. If it fails and the row is unchanged, the callback
                        // retries with network access allowed. If it succeeds at the wrong size,
                        // it reloads once with the resize lambda.
                        loadImage(
                            item.coverUrl,
                            cover,
                            resize = {
                                it.networkPolicy(NetworkPolicy.OFFLINE).noFade()
                                it.transform(RoundedBitmapTransform(dpToPxInt(2), 0f, 0f, 6))

                                if (fragment?.isAlive() != false)
                                    scaledSize = it.resizeForProject(
                                        item,
                                        this,
                                        spacing = dpToPxInt(12),
                                        refreshed = generatedPreviewIds.contains(item.encodedId)
                                    )
                            },
                            callback = { success ->
                                val resize: Recycler<FolderItem>.(RequestCreator) -> Unit = {
                                    if (item.isThumbnailCacheDisabled())
                                        it.networkPolicy(NetworkPolicy.NO_STORE).memoryPolicy(MemoryPolicy.NO_STORE)
                                    else
                                        it.networkPolicy(NetworkPolicy.OFFLINE)
                                    it.noFade()
                                    it.transform(RoundedBitmapTransform(dpToPxInt(2), 0f, 0f, 6))

                                    if (fragment?.isAlive() != false)
                                        scaledSize = it.resizeForProject(
                                            item,
                                            this,
                                            spacing = dpToPxInt(12),
                                            refreshed = generatedPreviewIds.contains(item.encodedId)
                                        )
                                }

                                if (!success && recyclerPosition == position) {
                                    // This retry sets no OFFLINE policy, so Picasso may use the
                                    // network. It adds NO_STORE for network and memory when
                                    // thumbnail caching is disabled, so the result is not cached.
                                    loadImage(
                                        item.coverUrl,
                                        cover,
                                        resize = {
                                            if (item.isThumbnailCacheDisabled())
                                                it.networkPolicy(NetworkPolicy.NO_STORE).memoryPolicy(MemoryPolicy.NO_STORE)

                                            it.transform(RoundedBitmapTransform(dpToPxInt(2), 0f, 0f, 6))

                                            if (fragment?.isAlive() != false)
                                                scaledSize = it.resizeForProject(
                                                    item,
                                                    this,
                                                    spacing = dpToPxInt(12),
                                                    refreshed = generatedPreviewIds.contains(item.encodedId)
                                                )
                                        },
                                        callback = { loaded ->
                                            if (!loaded && recyclerPosition == position && !generatedPreviewIds.contains(item.encodedId)) {
                                                // Shown only if the network retry also failed and
                                                // the preview isn't known to be generated. The text
                                                // depends on isOnline, and page 1 is then pinged so
                                                // a preview can be produced.
                                                recycler?.hostActivity?.let { activity ->
                                                    error.setText(
                                                        if (isOnline(activity)) R.string.generating_design_preview
                                                        else R.string.please_check_your_connection
                                                    )
                                                    error.fadeIn()
                                                    item.pingAndNotifyForProjectPage(activity, 1, item.pages.getOrNull(0))
                                                }
                                            } else if (loaded && recyclerPosition == position && cover.drawable != null) {
                                                // Reload when the loaded image doesn't have the size it was scaled to
                                                if (cover.drawable.intrinsicWidth != scaledSize?.width?.toInt() || cover.drawable.intrinsicHeight != scaledSize?.height?.toInt())
                                                    // The callback is null, so this corrective reload
                                                    // can't start another size check and loop.
                                                    loadImage(item.coverUrl, cover, resize = resize, callback = null)
                                            }
                                        }
                                    )
                                } else if (success && recyclerPosition == position && cover.drawable != null) {
                                    // Reload when the loaded image doesn't have the size it was scaled to
                                    if (cover.drawable.intrinsicWidth != scaledSize?.width?.toInt() || cover.drawable.intrinsicHeight != scaledSize?.height?.toInt())
                                        // Example: the scaled size is 300×200 but a cached 150×100
                                        // bitmap loaded, so the image is fetched again at the
                                        // scaled size.
                                        loadImage(item.coverUrl, cover, resize = resize, callback = null)
                                }
                            }
                        )
                    }
                } else
                    recycler?.toolbarActivity?.let { activity -> item.pingAndNotifyForProjectPage(activity, 1, item.pages.getOrNull(0)) }
            } else if (item is VideoProject) {
                // The extension comes from the host's exportFormat, then the item's
                // assembledFileExtension, and finally "mp4". A gif gets a transparent backdrop,
                // any other extension a black one.
                val extension = (recycler?.hostActivity as? VideoAction.VideoActionHost)?.exportFormat(item) ?: item.assembledFileExtension ?: "mp4"
                cover.transitionName = item.id
                setBackgroundTint(if (extension == "gif") Color.TRANSPARENT else Color.BLACK, cover)
                cover.clearColorFilter()

                title.text = "${item.title}.$extension"

                val context = title.context

                if (context != null) {
                    // An export counts only if its file exists on disk. A stale path falls back to
                    // segment-based thumbnails.
                    val assembledVideoFile = item.getExportFile(context, extension).takeIf { it.exists() }
                    val firstSegment = item.firstPlayablePart
                    // firstSegmentOrPart also accepts a non-playable first part, which is used
                    // only for its size and colour, never as an image source.
                    val firstSegmentOrPart = firstSegment ?: item.parts.firstOrNull()

                    // The error shows only when there is neither an exported file nor a playable
                    // part to draw from.
                    error.visibility = if (assembledVideoFile == null && firstSegment == null) View.VISIBLE else View.GONE

                    onLaidOut(recyclerPosition) {
                        val maxSize = item.getSize()
                        val recycler = recycler

                        if (recycler != null) {
                            val scaledMaxSize = recycler.scaleToRecycler(maxSize, spacing = dpToPxInt(12))
                            // The cover height is fixed to the scaled full size before any image
                            // loads, so rows keep a stable height while loading.
                            cover.layoutParams.height = scaledMaxSize.height.toInt()
                            cover.requestLayout()

                            val modification: Recycler<FolderItem>.(RequestCreator) -> Unit = {
                                if (fragment?.isAlive() != false) {
                                    // Without an export, a non-blank first part sets the aspect
                                    // ratio. Otherwise the project's full size is used.
                                    val size = if (assembledVideoFile == null && firstSegmentOrPart != null && !firstSegmentOrPart.isBlank) firstSegmentOrPart.resolveSize(maxSize) else maxSize
                                    val scaledSize = resizeToFit(this, size, recyclerView, dpToPxInt(12), 0)
                                    it.resize(scaledSize.width.toInt(), scaledSize.height.toInt())

                                    if (assembledVideoFile == null)
                                        firstSegment?.getCropTransformation(scaledSize)?.let { transformation -> it.transform(transformation) }

                                    // Rounded corners are applied only when the image fills the
                                    // full scaled height and has real content. A shorter image
                                    // without an export gets the part's colour, or the extension's
                                    // default, as its backdrop.
                                    if (scaledSize.height == scaledMaxSize.height && (assembledVideoFile != null || firstSegment != null)) {
                                        it.transform(RoundedBitmapTransform(dpToPxInt(2), scaledSize.width, scaledSize.height, 0))
                                        setBackgroundTint(Color.TRANSPARENT, cover)
                                    } else if (assembledVideoFile == null) {
                                        val blankImageColor = firstSegmentOrPart?.color?.let { color -> parseColorOrNull(6, color) }
                                        setBackgroundTint(blankImageColor ?: if (extension == "gif") Color.TRANSPARENT else Color.BLACK, cover)
                                    }
                                }
                            }

                            // Source order: an exported gif is loaded as an image. Without an
                            // export, an image segment is used, and anything but a video segment
                            // gets a tinted empty cover. Everything else takes a video frame.
                            if (extension == "gif" && assembledVideoFile != null)
                                loadImage(assembledVideoFile, cover, modification)
                            else if (assembledVideoFile == null && firstSegment?.isImage == true)
                                loadImage(firstSegment.file!!, cover, modification)
                            else if (assembledVideoFile == null && firstSegment?.isVideo != true)
                                loadImage(R.drawable.empty_cover, cover, this, modification) {
                                    if (recyclerPosition == position) {
                                        val part = firstSegment ?: item.parts.firstOrNull()
                                        val blankImageColor = part?.color?.let { color -> parseColorOrNull(6, color) }
                                        cover.setColorFilter(blankImageColor ?: if (extension == "gif") Color.TRANSPARENT else Color.BLACK)
                                    }
                                }
                            else {
                                // For an export, frameTime moves past the parts before the first
                                // segment. Leading BLANK/FADE parts of the same type add their
                                // full duration, and the part just before the segment adds at most
                                // the segment's duration minus 1. Example: [BLANK 1000, BLANK 500,
                                // segment 3000] gives 1000 + min(500, 2999) = 1500. Without an
                                // export, the segment's trimStart is used.
                                var frameTime = 0L

                                if (assembledVideoFile != null) {
                                    if (firstSegment != null) {
                                        val idx = item.parts.indexOf(firstSegment)

                                        // Find where the first segment starts within the assembled video
                                        if (idx > 0)
                                            item.parts.subList(0, idx).forEachIndexed { index, part ->
                                                val previousNeighbor = item.parts.getOrNull(index - 1)
                                                val nextNeighbor = item.parts.getOrNull(index + 1)

                                                val isPinMatch = when (part.type) {
                                                    VideoPart.Type.BLANK,
                                                    VideoPart.Type.FADE -> {
                                                        (previousNeighbor == null || previousNeighbor.type == part.type) && nextNeighbor?.type == part.type
                                                    }
                                                    else -> {
                                                        false
                                                    }
                                                }

                                                if (isPinMatch)
                                                    frameTime += part.duration
                                                else {
                                                    val isPinPartialMatch = when (part.type) {
                                                        VideoPart.Type.BLANK,
                                                        VideoPart.Type.FADE -> {
                                                            index == idx - 1
                                                        }
                                                        else -> {
                                                            false
                                                        }
                                                    }

                                                    if (isPinPartialMatch)
                                                        // index == idx - 1 guarantees nextNeighbor is the
                                                        // first segment itself, so the !! cannot fail here.
                                                        frameTime += min(part.duration, nextNeighbor!!.duration - 1L)
                                                }
                                            }
                                    }
                                } else
                                    frameTime = firstSegment!!.trimStart

                                // The frame comes from the export when it exists, otherwise from
                                // the first segment's own file at its trimStart.
                                loadImage((assembledVideoFile ?: firstSegment!!.file!!).path, cover, frameTime, modification)
                            }
                        }
                    }
                }
            }
        }
    }

    fun resumeDownload(position: Int, item: FolderItem) {
        // Only Project items are pinged, always for page 1 and the first page if any. Other items
        // do nothing.
        recycler?.hostActivity?.let { (item as? Project)?.pingAndNotifyForProjectPage(it, 1, item.pages.getOrNull(0)) }
    }

    /**
     * Four cases. A non-Project, or an offline project without andPdfPages, passes straight to
     * action, and the latter also shows the error when it has no pages. A page-less project in a
     * Searchable recycler is loaded first. Any other case hides the error and passes the item on.
     */
    fun withProjectDetails(
        project: FolderItem,
        andPdfPages: Boolean,
        downloadIfMissing: Boolean,
        action: (FolderItem) -> Unit
    ) {
        if (project !is Project)
            action(project)
        else if (project.isOffline && !andPdfPages) {
            error.visibility = if (project.pages.isNotEmpty()) View.GONE else View.VISIBLE
            action(project)
        } else if (isScreenRecycler && project.pages.isEmpty() && recycler!!.toolbarActivity != null) {
            (recycler?.fragment as? ScreenFragment)?.showProgress(View.VISIBLE)
            error.visibility = View.GONE
            // The position is captured before the async load, so a result arriving after the
            // holder was rebound doesn't run action on the wrong row.
            val position = recyclerPosition

            if (project.isOffline) {
                val activity = recycler!!.toolbarActivity!!

                // An offline PDF is a file on the device that was never uploaded, so there is
                // nothing to download even with downloadIfMissing: when the file is gone,
                // loadDetails answers null and the error shows.
                DynamicPdf.loadDetails(activity, project) { details: Project? ->
                    (recycler?.fragment as? ScreenFragment)?.showProgress(View.GONE)

                    if (position == recyclerPosition && recycler?.toolbarActivity != null) {
                        if (details != null) {
                            pages?.text = formatInt(details.pageCount)
                            action(details)
                        } else
                            error.visibility = View.VISIBLE
                    }
                }
            } else
                fetchProject(recycler!!.toolbarActivity, project.id) { details: Project? ->
                    (recycler?.fragment as? ScreenFragment)?.showProgress(View.GONE)

                    // A null result only hides the progress and shows no error. A found project is
                    // stored through updateProject even when the row has moved.
                    if (details != null) {
                        if (position == recyclerPosition && recycler?.toolbarActivity != null)
                            action(details)

                        recycler?.toolbarActivity.updateProject(details)
                    }
                }
        } else {
            error.visibility = View.GONE
            action(project)
        }
    }

    /**
     * Resolves the item at validPosition and silently does nothing when the holder has no valid
     * position or the index is past the items.
     */
    fun withProjectDetails(
        andPdfPages: Boolean,
        downloadIfMissing: Boolean,
        action: (FolderItem) -> Unit
    ) {
        recycler?.items?.getOrNull(
            validPosition ?: return
        )?.let {
            withProjectDetails(it, andPdfPages, downloadIfMissing, action)
        }
    }

    override fun onClick(v: View) {
        val cellDelegate = recycler as? ProjectCellDelegate ?: return
        val idx = validPosition ?: return
        val item = recycler?.items?.getOrNull(idx)

        if (item != null && !cellDelegate.shouldBlockClick(idx, item))
            // The details are resolved without PDF pages. hideOptions rows always open pages,
            // offline projects open their own screen only when offline projects are enabled, and
            // everything else opens the project.
            withProjectDetails(item, false, false) {
                if (hideOptions)
                    cellDelegate.onPagesClick(it)
                else if ((it as? Project)?.isOffline == true && offlineProjectsEnabled())
                    cellDelegate.onOfflineProjectClick(it)
                else
                    cellDelegate.onProjectClick(it)
            }
    }

    // DRAG

    override fun onLongClick(v: View): Boolean {
        // Dragging is possible only while the recycler has at least one drag target, counted here
        // by headerCount.
        val data = if ((recycler?.dragTargetCount ?: 0) > 0) validPosition?.let { recycler?.items?.getOrNull(it) } else null

        // Non-project items and owned projects start a drag. Anything else acts like tapping
        // options, whose return value tells Android whether the long-press was consumed.
        return if (data != null && (data !is Project || data.isOwner)) {
            AnalyticsLogger.logEvent("Start project drag", true, true)

            recycler?.let { recycler ->
                try {
                    val shadow = View.DragShadowBuilder(v)

                    // Below API 24 the older startDrag is used. Either way the item is passed as
                    // the drag's local state for drop targets to read.
                    if (Build.VERSION.SDK_INT < 24)
                        v.startDrag(null, shadow, data, 0)
                    else
                        v.startDragAndDrop(null, shadow, data, 0)

                    // Row 0 is rebound in full once the drag has begun. A failure here or in
                    // starting the drag is logged, and the long-press still counts as handled.
                    recycler.onStartDrag(0, null)
                } catch (e: Throwable) {
                    logError(e, 6)
                }
            }

            true
        } else
            options.callOnClick()
    }
}

/**
 * The drop targets a dragged project can land on are the list's header rows (the folders row of
 * the user's projects); without one a long press opens the options instead.
 */
private val Recycler<*>.dragTargetCount: Int
    get() = headerCount

/**
 * Rebinds the row at adapter [position] (with [payload], null for a full rebind) once a drag has
 * started, so a folders row can show itself as a drop target.
 */
private fun Recycler<*>.onStartDrag(position: Int, payload: Any?) {
    // RecyclerView throws IllegalStateException when notified during layout or scrolling. The
    // catch logs it instead of crashing the drag start.
    try {
        adapter?.notifyItemChanged(position, payload)
    } catch (t: Throwable) {
        logError(t, 6)
    }
}
