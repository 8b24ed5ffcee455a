/*
 * Shows the parts of a video project as a list, vertical or horizontal, and lets the user select,
 * drag, add, replace, duplicate, delete and edit them. The rows come from project.parts through
 * cache. getItemViewType picks a VideoPart.Type ordinal, and getLayoutRes and createViewHolder
 * turn that ordinal into a layout and a holder. Row positions are project.parts indices minus
 * indexOffset. The selection in selectedPosition3 drives updateOverlays, which builds the action
 * list for the selected part and posts it as cmdShowElementActions; the user's choice returns as
 * cmdElementActionSelected in onEventMainThread. To add or replace media, pickMedia first stores
 * addPosition and opens a picker, and the picked media returns as cmdMediaSelected and goes
 * through onMediaSelected into the project model.
 */
package com.dorderio.app.fragments.editor

import com.dorderio.core.util.parseColorOrNull

import app.util.ThemeUtils

import analytics.Analytics
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.RectF
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import base.EditorListFragment
import base.VideoProjectHolder
import com.dorderio.app.DialogScreen
import com.dorderio.app.activity.AudioPickerActivity
import com.dorderio.app.activity.MediaPickingFlow
import com.dorderio.app.activity.PhotoPickerActivity
import com.dorderio.app.activity.VideoPickerActivity
import com.dorderio.app.model.EditorElement
import com.dorderio.app.model.ElementActionType
import com.dorderio.app.model.ElementType
import com.dorderio.app.model.Event
import com.dorderio.core.fragment.ScreenFragment
import androidx.annotation.StringRes
import com.dorderio.app.model.Media
import com.dorderio.app.model.VideoPart
import com.dorderio.app.model.VideoProject
import com.dorderio.app.utilities.CropImageActivity
import com.dorderio.app.utilities.applyFillColor
import com.dorderio.app.utilities.ping
import com.dorderio.app.utilities.pingWithTimeout
import com.dorderio.app.utilities.test.editor
import com.dorderio.app.utilities.userPrefs
import com.dorderio.app.utilities.withSizeFolder
import com.dorderio.certificates.R
import com.dorderio.core.base.recycler.RecyclerViewHolder
import com.dorderio.core.base.runDelayed
import com.dorderio.core.util.VideoProvider
import com.dorderio.core.util.alertCompatResource
import com.dorderio.core.util.fromJson
import com.dorderio.core.util.inputDialog
import com.dorderio.core.util.doAsyncDefault
import com.dorderio.core.util.showCompat
import com.dorderio.core.util.startServiceSafely
import com.dorderio.core.util.toJsonString
import com.dorderio.core.util.toast
import com.dorderio.dynamic.VideoAssemblyService
import com.google.gson.reflect.TypeToken
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageOptions
import com.theartofdev.edmodo.cropper.CropImageView
import app.resource.ColorIds as Colors
import app.model.BrandKitAsset
import app.model.ElementActionItem as ElementAction
import helpers.createIntent
import com.dorderio.core.util.logError
import util.setImage
import util.withArguments
import helpers.formatTime as formatDuration
import helpers.formatTime as formatPosition
import helpers.formatTime
import ui.indexArgument
import helpers.isAttached
import helpers.isRemoteUrl
import helpers.setRequestId
import helpers.setTint
import helpers.shouldShowcase
import helpers.toFileUri
import androidx.core.net.toUri
import androidx.core.view.doOnLayout
import com.dorderio.core.util.toolbarActivity
import resources.color
import app.util.ThemeUtils.getColor
import util.dp
import ui.formatInt
import styling.formatLong
import styling.isLightColor
import app.util.string
import java.io.File
import okhttp3.Call
import android.content.Context
import kotlin.math.max
import kotlin.math.min

/**
 * Subclasses set the orientation, index offset, picking flows and blank background through the
 * open members. Every other list behaviour is fixed by the final overrides below.
 */
abstract class VideoParts : EditorListFragment() {

    /**
     * Set by updateShowcaseOrder. The next VideoOrImageViewHolder to be constructed reads it and
     * clears it at once, so a single request starts the showcase once.
     */
    var showShowcase = false
    /**
     * An index into project.videoSegments, not into items. The row whose part sits at that segment
     * index shows its timeline view, and -1 matches no row.
     */
    var highlightedIndex = -1
    /**
     * Cleared when the add tile opens the part options dialog and set when the PartAdd action
     * opens it. On cmdExecuteAction, false makes pickMedia use position -1 and true inserts after
     * the selection.
     */
    var addEnabled = true
    /**
     * An index into items, so indexOffset + selectedPosition3 is the part's index in
     * project.parts; -1 means nothing is selected. It is saved under "index" and restored in
     * onCreate.
     */
    var selectedPosition3 = -1

    /** Position to add picked media at; -2 replaces the selected part instead. */
    var addPosition = -1

    /**
     * Backs the project getter only when the activity is not a VideoProjectHolder. It is filled
     * from the JSON stored in userPrefs or from projects carried by events.
     */
    var localProject = VideoProject("")

    /**
     * The flows this list answers to. Media, brand kit and transition events from any other flow
     * are ignored, and pickMedia opens only the pickers listed here.
     */
    open val pickingFlows: List<MediaPickingFlow> = listOf(
        MediaPickingFlow.EDITOR_VIDEO, MediaPickingFlow.EDITOR_AUDIO, MediaPickingFlow.EDITOR_IMAGE_FOR_VIDEO
    )

    /**
     * When this stays R.color.background, blank rows blend with the theme's window background. Any
     * other resource is resolved through ThemeUtils.getFragmentColor.
     */
    open val defaultBackground = R.color.background

    /**
     * Fixed tile for view type -2. It binds no data, and a tap opens the audio picker with add
     * position -1.
     */
    inner class AudioViewHolder(v: View) : BaseRecyclerHolder(v) {
        init {
            val type = VideoPart.Type.AUDIO
            v.contentDescription = type.contentDescription
            v.findViewById<ImageView>(R.id.ivIcon).setImageResource(type.iconId)
            // Falls back to addTextId for types that have no titleId.
            v.findViewById<TextView>(R.id.tvTitle).setText(type.titleId ?: type.addTextId)

            v.setOnClickListener {
                // Audio goes through project.addAudio, which takes no index, so the -1 stored as
                // addPosition only marks this as an add rather than a replace.
                pickMedia(-1, type)
            }
        }

        override fun bind(position: Int, item: VideoPart) {}
    }

    /**
     * Fixed tile for view type -1 that opens the part options dialog.
     */
    inner class AddViewHolder(v: View) : BaseRecyclerHolder(v) {
        init {
            editor.button.addVideoPart.set(v)

            v.setOnClickListener {
                // Makes the type chosen in the dialog go to pickMedia with position -1 instead of
                // after the current selection.
                addEnabled = false
                // The request id is this fragment's hashCode. cmdExecuteAction is handled only
                // when event.index equals hashCode(), so the dialog's answer reaches this instance
                // alone.
                toolbarActivity?.showDialogFragment(
                    DialogScreen.VIDEO_PART_OPTIONS.create().also { it.setRequestId(this@VideoParts.hashCode().toLong()) },
                    false
                )
            }
        }

        override fun bind(position: Int, item: VideoPart) {}
    }

    /**
     * Shared binding for rows that stand for a real part. Each subclass's bind calls bindPart
     * first and then fills its own views.
     */
    abstract inner class VideoPartViewHolder(v: View) : BaseRecyclerHolder(v, 0) {
        val selectedView: View = v.findViewById(R.id.ivSelected)
        val selectionBox: View = v.findViewById(R.id.vSelectionBox)
        val segmentNumberView: TextView = v.findViewById(R.id.tvSegmentNumber)
        val durationView: TextView = v.findViewById(R.id.tvDuration)
        val titleView: TextView = v.findViewById(R.id.tvTitle)
        /**
         * Nullable because the view may be absent from the inflated layout; every use goes through
         * a safe call.
         */
        val errorView: View? = v.findViewById(R.id.tvError)
        val timelineView: View? = v.findViewById<View?>(R.id.vTimeline)?.apply {
            // The background is tinted only when the theme returns an accent colour.
            ThemeUtils.getDefaultAccentColor(v.context)?.let { setBackgroundColor(it.toInt()) }
        }

        /** Runs [block] only while this holder still shows the item at [position]. */
        fun ifBound(position: Int, block: () -> Unit) {
            if (recyclerPosition == position)
                block()
        }

        /**
         * Shows the selection marks, the missing-file error, the segment number, the time label,
         * the title and the timeline for one part. position is the row's index in items.
         */
        open fun bindPart(position: Int, item: VideoPart) {
            val selected = isItemSelectable(position)

            // A part with no file counts as missing, so its error view is shown.
            val fileExists = item.file?.exists() == true

            val segments = project.videoSegments
            val indexOfVideoPart = segments.indexOf(item)
            // The row is highlighted only when the part is a video segment and its segment index
            // equals highlightedIndex.
            val highlighted = indexOfVideoPart > -1 && indexOfVideoPart == highlightedIndex

            selectedView.visibility = if (selected) View.VISIBLE else View.GONE
            selectionBox.visibility = if (selected) View.VISIBLE else View.GONE
            errorView?.visibility = if (fileExists) View.GONE else View.VISIBLE

            segmentNumberView.visibility = if (segments.contains(item)) View.VISIBLE else View.GONE
            // Only parts that are video segments are numbered
            val partsBefore = items.subList(0, position).count { !project.videoSegments.contains(it) }
            // Skips rows that are not segments. With items [video, audio, video], the row at
            // position 2 has one non-segment before it, so it shows 2 - 1 + 1 = 2.
            segmentNumberView.text = formatInt(position - partsBefore + 1)
            // In the horizontal list a segment shows the total duration up to and including itself
            // against the total of all segments. A visual non-segment takes the figure from the
            // nearest earlier segment in project.parts, or 0 if there is none. Every other case
            // shows duration / speed, so 6000 at speed 2 gives 3000.
            durationView.text = when {
                isHorizontalList && indexOfVideoPart > -1 ->
                    formatPosition(
                        VideoPart.totalDuration(segments.subList(0, indexOfVideoPart + 1)),
                        VideoPart.totalDuration(segments)
                    )
                isHorizontalList && !item.isBlank && !item.isAudio -> {
                    // indexOffset + position turns the row index into a project.parts index, so
                    // only parts placed before this one are searched.
                    val last = project.parts.subList(0, indexOffset + position).lastOrNull { segments.contains(it) }
                    if (last != null)
                        formatPosition(
                            VideoPart.totalDuration(segments.subList(0, segments.indexOf(last) + 1)),
                            VideoPart.totalDuration(segments)
                        )
                    else
                        formatDuration(0L)
                }
                else ->
                    formatDuration((item.duration / item.speed).toLong())
            }

            // Transition types show their own title. A visual part whose file exists shows no
            // title and relies on its preview. Audio parts and parts with a missing file show the
            // file name.
            val nameRes = item.type.transitionTitleId
            if (nameRes != null)
                titleView.setText(nameRes)
            else if (!item.isAudio && fileExists)
                titleView.text = null
            else
                titleView.text = item.file?.name

            if (highlighted)
                // Waits for the row's next layout before redrawing the timeline.
                itemView.doOnLayout {
                    timelineView?.invalidate()
                }

            // Shows the timeline for the highlighted row and hides it for the others. The early
            // return only skips the hide check, which cannot apply to a highlighted row.
            if (highlighted && timelineView?.visibility == View.GONE) {
                timelineView.visibility = View.VISIBLE
                return
            }
            if (!highlighted && timelineView?.visibility == View.VISIBLE)
                timelineView.visibility = View.GONE
        }
    }

    /**
     * Used for BLANK and for every transition type that createViewHolder does not map elsewhere.
     */
    inner class BlankViewHolder(v: View) : VideoPartViewHolder(v) {
        val frameBox: View? = v.findViewById(R.id.flBox)
        val iconView: ImageView = v.findViewById(R.id.ivIcon)

        override fun bind(position: Int, item: VideoPart) {
            super.bindPart(position, item)

            // A missing or unparsable colour falls back to black.
            val color = item.color?.parseColorOrNull() ?: Color.BLACK

            // Colours the flBox frame when the layout has one, otherwise the row itself.
            val background = (frameBox ?: itemView).background
            if (background != null) {
                // With the default resource, the theme's windowBackground attribute is used,
                // falling back to Colors.background when the theme does not supply it.
                val backgroundColor = if (defaultBackground == R.color.background) {
                    val activity = this@VideoParts.activity
                    ThemeUtils.getThemeColor(activity, android.R.attr.windowBackground, getColor(Colors.background, activity))
                } else
                    ThemeUtils.getFragmentColor(this@VideoParts, defaultBackground)
                background.applyFillColor(color, backgroundColor)
            }

            // Keeps the icon readable: white on dark fills and black on light ones.
            iconView.setTint(if (!isLightColor(color)) Color.WHITE else Color.BLACK)
            iconView.setImage(item.type.iconId)
        }
    }

    /**
     * Used for both VIDEO and IMAGE parts; the preview shows the part's own file.
     */
    inner class VideoOrImageViewHolder(v: View) : VideoPartViewHolder(v) {
        val previewView: ImageView = v.findViewById(R.id.ivPreview)

        init {
            // Only the first holder built after a showcase request runs it. The flag is cleared
            // before the layout callback, so holders built in the same pass do not repeat it.
            if (showShowcase) {
                showShowcase = false
                v.doOnLayout {
                    VideoOrImageShowcaseCallback(this@VideoParts)(it)
                }
            }
        }

        override fun bind(position: Int, item: VideoPart) {
            super.bindPart(position, item)

            previewView.clearColorFilter()
            // Sets the preview only if the holder still shows this position. A part with no file
            // keeps an empty, unfiltered preview.
            ifBound(position) {
                item.file?.let { previewView.setImageURI(it.toFileUri()) }
            }
        }
    }

    /**
     * Used for AUDIO rows. The segment number view is reused to show where the audio plays on the
     * video timeline. The drag callback refuses these rows both as dragged items and as targets.
     */
    inner class SegmentViewHolder(v: View) : VideoPartViewHolder(v) {
        override fun bind(position: Int, item: VideoPart) {
            super.bindPart(position, item)

            val duration = (item.duration / item.speed).toLong()
            // For example, positionTime 2000, duration 6000 and speed 1.5 give an end of 4000 +
            // 2000 = 6000. A looping part instead ends at the summed duration / speed of all
            // segments.
            val end = if (item.loop) {
                project.videoSegments.sumOf { (it.duration / it.speed).toLong() }
            } else {
                duration + item.positionTime
            }
            segmentNumberView.text = formatTime(item.positionTime) + "-" + formatTime(end)
            segmentNumberView.visibility = View.VISIBLE
        }
    }

    /**
     * Tile for the ADD type. It offers one VideoPart.Type, chosen from how far the row lies past
     * the end of project.parts, and a tap picks that type at position 0.
     */
    inner class TypeViewHolder(v: View) : BaseRecyclerHolder(v, 0) {
        private val iconView = v.findViewById<ImageView>(R.id.ivIcon)
        private val titleView = v.findViewById<TextView>(R.id.tvTitle)
        private var currentType = VideoPart.Type.VIDEO

        init {
            v.setOnClickListener {
                pickMedia(0, currentType)
            }
        }

        override fun bind(position: Int, item: VideoPart) {
            // With indexOffset 0, 5 parts and position 6, this takes Type.values()[1]. An index
            // out of range keeps the type from the previous bind.
            currentType = VideoPart.Type.values().getOrNull(indexOffset + position - project.parts.size) ?: currentType

            itemView.contentDescription = currentType.contentDescription
            iconView.setImage(currentType.iconId)
            titleView.setText(currentType.titleId ?: currentType.addTextId)
        }
    }

    /**
     * A SimpleCallback with drag flags left, right, up and down and no swipe directions, so
     * onSwiped is never reached.
     */
    inner class DragAndDrop : ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT, 0) {
        /**
         * The adapter position where the drag started. It is recorded by the first onMove only and
         * reset to -1 in clearView.
         */
        var fromPosition = -1
        /**
         * The adapter position of the last accepted onMove target.
         */
        var toPosition = -1

        /**
         * Runs when the drag ends. onMove only records positions and calls moveItem; the project
         * list is reordered here in a single step, the selection is shifted, the project is saved
         * and the other screens are told.
         */
        override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
            var animateBack = false
            var error: Throwable? = null

            // A failure in the outer part, in super.clearView or in the position conversion, also
            // animates the row back. A failure after the reorder has begun only logs and shows a
            // toast.
            try {
                super.clearView(recyclerView, viewHolder)
                val oldIndex = toItemPosition(fromPosition)
                val newIndex = toItemPosition(toPosition)

                // Dropping the row where it started, or at a position that maps to no item, counts
                // as no move.
                if (oldIndex == newIndex || oldIndex <= -1 || newIndex <= -1)
                    animateBack = true
                else try {
                    Analytics.logEvent("Drag and drop video parts", true, true)

                    // Resets the lift scale from onSelectedChanged at once, because the row has
                    // already changed place.
                    viewHolder.itemView.scaleX = 1f
                    viewHolder.itemView.scaleY = 1f

                    // Captured before the reorder, because onSegmentsChanged needs the segment
                    // list as it was before the change.
                    val segments = project.videoSegments

                    // The part is moved in project.parts and in items with the same indices
                    // shifted by indexOffset, so the two lists keep lining up.
                    val part = project.parts.removeAt(indexOffset + oldIndex)
                    val fromIndex = part.segmentIndex(
                        project, VideoPart.TransitionLinking.NEAREST_PREFERRING_NEXT, indexOffset + oldIndex, segments
                    )
                    project.parts.add(indexOffset + newIndex, part)
                    items.add(newIndex, items.removeAt(oldIndex))

                    val start = min(oldIndex, newIndex)
                    val end = max(oldIndex, newIndex)

                    val selected = selectedPosition3
                    // The dragged selected row takes newIndex. A selection lying between the two
                    // positions shifts by one against the move: dragging 1 to 4 with row 3
                    // selected makes it 2, and dragging 4 to 1 with row 2 selected makes it 3.
                    val newPosition: Int? = when {
                        oldIndex == selected -> {
                            selectedPosition3 = newIndex
                            newIndex
                        }
                        selected in start..end -> {
                            selectedPosition3 = selected + if (oldIndex > newIndex) 1 else -1
                            selectedPosition3
                        }
                        else -> null
                    }

                    // Every row between the two positions changes its number and running time, so
                    // all of them are rebound.
                    notifyItemRangeChanged(toAdapterPosition(start), end - start + 1)

                    project.save(true)

                    // Carries the part's segment index before the move and whether it was a
                    // segment at all.
                    Event(
                        "cmdChangeVideoOrder",
                        index = fromIndex,
                        obj = project,
                        extra = part,
                        flag = segments.contains(part)
                    ).send(0L)
                    project.onSegmentsChanged(segments, senderId = this@VideoParts.hashCode().toString())

                    // Scrolls only when the selection actually moved, after the delay given to
                    // runDelayed.
                    if (newPosition != null)
                        runDelayed(10L) {
                            scrollToDataItem(newPosition)
                        }
                } catch (t: Throwable) {
                    error = t
                }
            } catch (t: Throwable) {
                error = t
                animateBack = true
            }

            // Any failure is logged and the user sees the generic error toast.
            error?.let {
                logError(it)
                toast(R.string.error)
            }

            // Must be reset, because onMove records fromPosition only while it is negative.
            fromPosition = -1
            toPosition = -1

            if (animateBack)
                viewHolder.itemView.animate()
                    .setDuration(100L)
                    .scaleX(1f)
                    .scaleY(1f)
        }

        /**
         * Accepts a move only between part rows that are not audio rows. The add, type and audio
         * tiles neither move nor serve as drop targets.
         */
        override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
            val fromPosition = viewHolder.adapterPosition
            val toPosition = target.adapterPosition

            // Only the first onMove of a drag sets the origin; later calls update just toPosition,
            // so clearView sees the whole drag as one move.
            if (this.fromPosition < 0)
                this.fromPosition = fromPosition

            return if (
                viewHolder is VideoPartViewHolder &&
                target is VideoPartViewHolder &&
                viewHolder !is SegmentViewHolder &&
                target !is SegmentViewHolder
            ) {
                this.toPosition = toPosition
                moveItem(fromPosition, toPosition)
                true
            } else {
                false
            }
        }

        /**
         * Lifts the dragged row to 1.2 scale. clearView brings it back to 1.
         */
        override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
            super.onSelectedChanged(viewHolder, actionState)

            if (viewHolder != null && actionState == ItemTouchHelper.ACTION_STATE_DRAG)
                viewHolder.itemView.animate()
                    .setDuration(100L)
                    .scaleX(1.2f)
                    .scaleY(1.2f)
        }

        /**
         * Rows that may not be dragged report no drag directions, so ItemTouchHelper never starts
         * a drag on them.
         */
        override fun getDragDirs(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) =
            if (viewHolder is VideoPartViewHolder && viewHolder !is SegmentViewHolder)
                super.getDragDirs(recyclerView, viewHolder)
            else
                0

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        }
    }

    /**
     * Builds an EditorElement that mirrors the selected part and the actions allowed for its kind
     * and file state, then posts cmdShowElementActions. With nothing selected, an empty list is
     * posted with index -1. force posts even when the fragment is detached or paused; quiet
     * without force builds the list but posts nothing.
     */
    fun updateOverlays(force: Boolean = false, quiet: Boolean = false) {
        val actions = ArrayList<ElementAction>()
        val part = items.getOrNull(selectedPosition3)

        if (part != null) {
            // The element id is the part's index in project.parts as text.
            val element = EditorElement((indexOffset + selectedPosition3).toString(), ElementType.videoPart)
            var canTransform = true

            // Start and end are filled only for trimmed parts. cut turns true when another item
            // from the same source file has different bounds, for example two parts of one clip
            // covering 0–5000 and 5000–10000.
            if (0L < part.startTime || part.endTime < part.originalDuration) {
                element.startTime = part.startTime
                element.endTime = part.endTime
                element.cut = items.any {
                    it.originalPath == part.originalPath && (it.startTime != part.startTime || it.endTime != part.endTime)
                }
            }

            element.positionTime = part.positionTime
            element.speed = part.speed
            element.volume = part.volume
            // A volume of exactly zero counts as muted.
            element.mute = part.volume == 0f
            element.cropArea = part.cropArea?.let { r ->
                RectF(r.left.toFloat(), r.top.toFloat(), r.right.toFloat(), r.bottom.toFloat())
            }
            element.flippedHorizontally = part.flippedHorizontally
            element.flippedVertically = part.flippedVertically
            element.fitStretch = part.fitStretch
            element.loop = part.loop
            element.reverse = part.isReversed
            element.url = part.reversePath
            element.rotation = part.rotation.toFloat()
            // Parts without a colour report black as their fill.
            element.fillColor = part.color ?: "#000000"

            // Audio parts get no PartAdd action.
            if (!part.isAudio)
                actions.add(ElementAction(activity, ElementActionType.PartAdd, element, 0))

            // Video and image parts can be duplicated only while their file exists; every other
            // kind can be duplicated at any time.
            if (!(part.isVideo || part.isImage) || part.file?.exists() == true)
                actions.add(ElementAction(activity, ElementActionType.PartDuplicate, element, 0))

            actions.add(ElementAction(activity, ElementActionType.PartDelete, element, 0))

            // Actions are added in the order they are listed here, and nested actions such as the
            // flip and rotate groups carry their two directions in parts.
            when {
                part.isVideo -> {
                    actions.add(ElementAction(activity, ElementActionType.ReplaceVideo, element, 0))

                    if (part.file?.exists() == true) {
                        // Fitting and filling make no difference when the aspect ratio matches the project
                        if (!part.fitStretch && part.originalWidth.toFloat() / part.originalHeight ==
                            project.dimensions.width / project.dimensions.height
                        )
                            // For example, a 1920x1080 clip in a 1280x720 project has the same
                            // ratio, so when the clip is not stretched, FitStretch and FillColor
                            // are left out.
                            canTransform = false

                        actions.add(ElementAction(activity, ElementActionType.Crop, element, 0))
                        actions.add(ElementAction(activity, ElementActionType.Speed, element, 0))
                        actions.add(ElementAction(activity, ElementActionType.Cut, element, 0))
                        actions.add(ElementAction(activity, ElementActionType.Trim, element, 0))
                        actions.add(ElementAction(activity, ElementActionType.Reverse, element, 0))

                        if (canTransform)
                            actions.add(ElementAction(activity, ElementActionType.FitStretch, element, 0))

                        // FlipAll and RotateAll group the two directions as sub-actions instead of
                        // adding them at the top level.
                        val flipAll = ElementAction(activity, ElementActionType.FlipAll, element, 0)
                        flipAll.parts.add(ElementAction(activity, ElementActionType.FlipHorizontal, element, 0))
                        flipAll.parts.add(ElementAction(activity, ElementActionType.FlipVertical, element, 0))
                        actions.add(flipAll)

                        val rotateAll = ElementAction(activity, ElementActionType.RotateAll, element, 0)
                        rotateAll.parts.add(ElementAction(activity, ElementActionType.RotateLeft, element, 0))
                        rotateAll.parts.add(ElementAction(activity, ElementActionType.RotateRight, element, 0))
                        actions.add(rotateAll)

                        // A fill colour is offered only when the part can be transformed and is
                        // fitted rather than stretched.
                        if (canTransform && !part.fitStretch)
                            actions.add(ElementAction(activity, ElementActionType.FillColor, element, 0))

                        actions.add(ElementAction(activity, ElementActionType.Mute, element, 0))
                    }
                }
                // Audio gets a start time and loop instead of crop, cut and the transforms, and
                // all except ReplaceAudio need the file to exist.
                part.isAudio -> {
                    actions.add(ElementAction(activity, ElementActionType.ReplaceAudio, element, 0))

                    if (part.file?.exists() == true) {
                        actions.add(ElementAction(activity, ElementActionType.Speed, element, 0))
                        actions.add(ElementAction(activity, ElementActionType.StartTime, element, 0))
                        actions.add(ElementAction(activity, ElementActionType.Trim, element, 0))
                        actions.add(ElementAction(activity, ElementActionType.Reverse, element, 0))
                        actions.add(ElementAction(activity, ElementActionType.Loop, element, 0))
                        actions.add(ElementAction(activity, ElementActionType.Mute, element, 0))
                    }
                }
                // Images and blank parts share the Duration action; the actions after it depend on
                // the exact type.
                part.isImage || part.isBlank -> {
                    actions.add(ElementAction(activity, ElementActionType.Duration, element, 0))

                    when (part.type) {
                        VideoPart.Type.IMAGE -> {
                            actions.add(ElementAction(activity, ElementActionType.ReplaceImage, element, 0))

                            if (part.file?.exists() == true) {
                                if (!part.fitStretch && part.originalWidth.toFloat() / part.originalHeight ==
                                    project.dimensions.width / project.dimensions.height &&
                                    project.videoSegments.none { it.isVideo }
                                )
                                    // An image loses FitStretch and FillColor only if its ratio
                                    // matches the project, it is not stretched and no segment in
                                    // the project is a video.
                                    canTransform = false

                                actions.add(ElementAction(activity, ElementActionType.Crop, element, 0))

                                if (canTransform)
                                    actions.add(ElementAction(activity, ElementActionType.FitStretch, element, 0))

                                val flipAll = ElementAction(activity, ElementActionType.FlipAll, element, 0)
                                flipAll.parts.add(ElementAction(activity, ElementActionType.FlipHorizontal, element, 0))
                                flipAll.parts.add(ElementAction(activity, ElementActionType.FlipVertical, element, 0))
                                actions.add(flipAll)

                                val rotateAll = ElementAction(activity, ElementActionType.RotateAll, element, 0)
                                rotateAll.parts.add(ElementAction(activity, ElementActionType.RotateLeft, element, 0))
                                rotateAll.parts.add(ElementAction(activity, ElementActionType.RotateRight, element, 0))
                                actions.add(rotateAll)

                                if (canTransform && !part.fitStretch)
                                    actions.add(ElementAction(activity, ElementActionType.FillColor, element, 0))
                            }
                        }
                        // BLANK and FADE also get a fill colour, while other transition types get
                        // only Duration.
                        VideoPart.Type.BLANK,
                        VideoPart.Type.FADE ->
                            actions.add(ElementAction(activity, ElementActionType.FillColor, element, 0))
                        else -> {}
                    }
                }
            }

            element.applicableActions = actions
        }

        // Reads as force || (!quiet && isAttached && isResumed).
        if (force || !quiet && isAttached && isResumed) {
            // The selected part's position among the video segments, or -1 when nothing is
            // selected.
            val segmentIndex = part?.segmentIndex(
                project,
                VideoPart.TransitionLinking.NEAREST_PREFERRING_NEXT,
                indexOffset + selectedPosition3
            ) ?: -1
            Event("cmdShowElementActions", index = segmentIndex, obj = actions, flag = force).send(0L)
        }
    }

    /**
     * In the vertical list, re-selects the current row after additions so its actions, scroll
     * position and timeline are refreshed.
     */
    override fun onItemAdded(added: Collection<VideoPart>?) {
        super.onItemAdded(added)
        if (!isHorizontalList)
            selectPart(selectedPosition3, false)
    }

    /**
     * A long press on the row that is already selected does nothing.
     */
    final override fun onItemLongClick(position: Int, v: View) {
        if (position != selectedPosition3)
            selectPart(position, true)
    }

    /**
     * The horizontal list switches the layout manager to horizontal after every refresh. The cast
     * expects a LinearLayoutManager.
     */
    final override fun refreshAdapter() {
        super.refreshAdapter()
        if (isHorizontalList)
            (layoutManager as LinearLayoutManager).orientation = LinearLayoutManager.HORIZONTAL
    }

    /**
     * Types -2 and -1 are the special tiles; every other type is a VideoPart.Type ordinal from
     * getItemViewType. VIDEO, IMAGE and BLANK rows get their own layouts for each orientation,
     * while the remaining transitions share one layout per orientation.
     */
    final override fun getLayoutRes(viewType: Int): Int =
        when (viewType) {
            -2 -> R.layout.item_part_add
            -1 -> R.layout.item_video_part_add
            else -> when (VideoPart.Type.values().getOrNull(viewType)) {
                VideoPart.Type.VIDEO,
                VideoPart.Type.IMAGE -> if (isHorizontalList)
                    R.layout.item_video_order_or_image
                else
                    R.layout.item_part_order_video_or_image
                VideoPart.Type.AUDIO -> R.layout.item_part_order_audio
                VideoPart.Type.BLANK -> if (isHorizontalList)
                    R.layout.item_video_order_transition_segment
                else
                    R.layout.item_part_order_transition
                VideoPart.Type.ADD -> R.layout.item_part_add
                else -> if (isHorizontalList)
                    R.layout.item_video_order_transition
                else
                    R.layout.item_part_order_transition
            }
        }

    /**
     * asTransition marks an image pick and musically an audio pick. The progress dialog stays up
     * until the project reports the part, or until there is no path or no activity.
     */
    fun onMediaSelected(media: Media, asTransition: Boolean, musically: Boolean) {
        processingDialog(R.string.processing)

        // Set when the model reports heavy work or when pingWithTimeout calls its third argument.
        // onHeavyProcessing also shows the processing dialog again.
        var heavyProcessing = false
        val onHeavyProcessing = {
            heavyProcessing = true
            processingDialog(R.string.processing)
        }

        // Used only to detect GIFs: the local file path first, then the URL, then the thumbnail.
        // Audio picks are never treated as GIF.
        val originalPath = media.fileUrl?.toUri()?.path ?: media.url ?: media.thumbUrl
        val isGif = !musically && (media.confirmedExtension == "gif" || originalPath?.endsWith(".gif", true) == true)

        // Library images used as transitions are fetched in a size folder chosen by the project's
        // smaller side. A 1080x1920 project has a smaller side of 1080, which is under 1280 but
        // not under 800, so "/web/" is used.
        val path = media.fileUrl?.toUri()?.path ?: media.url?.let { url ->
            if (asTransition && !isGif && media.type == Media.typeLibrary) {
                // Library images are fetched in the smallest size that fits the project
                val minSize = min(project.dimensions.width, project.dimensions.height)
                when {
                    minSize < 160f -> media.thumbUrl ?: url
                    minSize < 480f -> url.withSizeFolder("/mobile/")
                    minSize < 800f -> url.withSizeFolder("/tab/")
                    minSize < 1280f -> url.withSizeFolder("/web/")
                    minSize < 1440f -> url.withSizeFolder("/largeweb/")
                    else -> url
                }
            } else
                url
        } ?: media.thumbUrl

        // Captured now, so the callback refreshes the part that was selected when the pick
        // arrived.
        val currentPart = items.getOrNull(selectedPosition3)
        val isReplace = addPosition == -2
        // Negative add positions are passed unchanged; a row position becomes a project.parts
        // index. With addPosition 3 and indexOffset 2, the insert index is 5.
        val insertIndex = if (addPosition < 0) addPosition else indexOffset + addPosition

        val callback: (Boolean) -> Unit = { success: Boolean ->
            dismissProgressDialog()
            if (!success)
                toast(R.string.error)
            else if (isReplace && currentPart != null)
                updateItem(currentPart)
        }

        val activity = activity ?: return
        // The project reports the added part (or the error) and the call of heavy work; the list
        // only needs to know whether it worked and when to show the processing dialog.
        val partCallback: (Any?, Throwable?) -> Unit = { _, error -> callback(error == null) }
        // The Call handed over is ignored; any report of heavy work only brings back the
        // processing dialog.
        val heavyCallback: (Call?) -> Unit = { onHeavyProcessing() }

        // Dispatch order: audio replace, audio add, then remote paths that differ from the picked
        // URL (also in its "/original/" form), which are pinged first. Next come remote paths on
        // one fixed storage host, pinged with pingWithTimeout. Anything else is added or replaced
        // straight away, and a null path only closes the dialog.
        if (path != null) {
            if (musically && isReplace)
                currentPart?.replaceAudio(activity, project, path, partCallback)
            else if (musically)
                project.addAudio(activity, path, partCallback)
            else if (path != media.url && path.withSizeFolder("/original/") != media.url && path.isRemoteUrl())
                ping(path, this) {
                    this.activity?.let { a ->
                        if (isReplace)
                            currentPart?.replace(a, project, path, asTransition, isGif, heavyCallback, partCallback)
                        else
                            project.addVideoOrImage(a, path, asTransition, isGif, insertIndex, heavyCallback, partCallback)
                    }
                }
            else if (path.contains("s3.amazonaws.com") && path.isRemoteUrl())
                // Besides the value 45 it passes pingWithTimeout a callback that sets
                // heavyProcessing.
                pingWithTimeout(path, this, 45, { heavyProcessing = true }) {
                    this.activity?.let { a ->
                        if (isReplace)
                            currentPart?.replace(a, project, path, asTransition, isGif, heavyCallback, partCallback)
                        else
                            project.addVideoOrImage(a, path, asTransition, isGif, insertIndex, heavyCallback, partCallback)
                    }
                }
            else if (isReplace)
                currentPart?.replace(activity, project, path, asTransition, isGif, heavyCallback, partCallback)
            else
                project.addVideoOrImage(
                    activity,
                    path,
                    asTransition,
                    isGif,
                    insertIndex,
                    heavyCallback,
                    partCallback
                )
        } else
            dismissProgressDialog()
    }

    /**
     * position is a row index, or -1 or -2. It is stored even when the flow is not offered, in
     * which case nothing opens. VIDEO, IMAGE and AUDIO open their pickers; any other type is added
     * directly as a transition through addPart.
     */
    open fun pickMedia(position: Int, type: VideoPart.Type) {
        addPosition = position

        when (type) {
            // The video picker also offers video transitions and a separate GIF option, which the
            // replace path in onEventMainThread does not.
            VideoPart.Type.VIDEO -> {
                if (MediaPickingFlow.EDITOR_VIDEO in pickingFlows)
                    startActivity(activity?.let {
                        createIntent(
                            it,
                            VideoPickerActivity::class.java,
                            "argMediaPickingFlow" to "EDITOR_VIDEO",
                            "argDisableOnlineOptions" to true,
                            "argOfferVideoTransitions" to true,
                            "argOfferSeparateGifOption" to true
                        )
                    })
            }
            VideoPart.Type.IMAGE -> {
                if (MediaPickingFlow.EDITOR_IMAGE_FOR_VIDEO in pickingFlows)
                    startActivity(activity?.let {
                        createIntent(
                            it,
                            PhotoPickerActivity::class.java,
                            "argMediaPickingFlow" to "EDITOR_IMAGE_FOR_VIDEO",
                            "argOfferSeparateGifOption" to true
                        )
                    })
            }
            VideoPart.Type.AUDIO -> {
                if (MediaPickingFlow.EDITOR_AUDIO in pickingFlows)
                    startActivity(activity?.let {
                        createIntent(
                            it,
                            AudioPickerActivity::class.java,
                            "argMediaPickingFlow" to "EDITOR_AUDIO",
                            "argDisableOnlineOptions" to true
                        )
                    })
            }
            else ->
                addPart(type)
        }
    }

    /**
     * Out-of-range positions, a detached fragment and ADD rows are ignored. scroll also serves as
     * the force flag for updateOverlays, so a selection that scrolls always posts its actions.
     */
    fun selectPart(position: Int, scroll: Boolean) {
        if (position >= 0 && items.size > position && isAttached) {
            val part = items[position]

            if (part.type == VideoPart.Type.ADD)
                return

            val prevIndex = selectedPosition3
            selectedPosition3 = position
            updateOverlays(scroll)
            // scrollToDataItem is called for the new row and then for the previous one.
            scrollToDataItem(position)

            if (position != prevIndex && prevIndex > -1)
                scrollToDataItem(prevIndex)

            if (!isHorizontalList)
                // The vertical list shows the selected row's timeline at once, if that row's
                // holder is on screen.
                showVideoTimeSlider(recyclerView.findViewHolderForAdapterPosition(toAdapterPosition(position)))

            val segments = project.videoSegments
            val i = part.segmentIndex(
                project, VideoPart.TransitionLinking.NEAREST_PREFERRING_NEXT, indexOffset + position, segments
            )
            // Parts without a segment index do not move the player. For audio, the part's position
            // time is sent as text.
            if (i > -1)
                Event(
                    "cmdMoveToVideoSegment",
                    text = if (part.isAudio) part.positionTime.toString() else null,
                    index = i,
                    obj = project,
                    extra = segments[i]
                ).send(0L)
        }
    }

    /**
     * info is what VideoProvider.reverseVideo returned, or null when no reversed file exists yet.
     * A result that differs from the part in path or size updates a non-reversed part, drops the
     * reversed file and saves. After that, a part that is not reversed and still lacks a reversed
     * file or info starts VideoAssemblyService to build one; otherwise isReversed toggles.
     */
    fun applyVideoResult(part: VideoPart, info: VideoProvider.Companion.VideoInfo?) {
        if (info != null && (
            !part.hasPath(info.path) ||
            info.width != part.width ||
            info.height != part.height
        )) {
            if (!part.isReversed) {
                part.path = info.path
                part.width = info.width
                part.height = info.height
            }

            File(part.reversePath!!).delete()
            part.clearReversePath()
            part.commit(project, !part.isReversed)
        }

        // A first Reverse on a fresh part arrives here with info null and no reversed file, so
        // only the service is started and the part stays unreversed.
        if (!part.isReversed && (part.reversePath == null || info == null)) {
            // The reversed file still has to be generated
            activity?.let { activity ->
                val videoProject = project
                // The service receives the whole project as JSON and the part's index in
                // project.parts.
                val intent = createIntent(
                    activity,
                    VideoAssemblyService::class.java,
                    "argProject" to videoProject.toJsonString(),
                    "argReverse" to true,
                    "index" to videoProject.parts.indexOf(part)
                ).setData(null)
                activity.startServiceSafely(intent)
            }
        } else {
            // Toggling back and forth only swaps the flag; the update and commit make the change
            // visible and saved.
            part.isReversed = !part.isReversed
            updateItem(part)
            part.commit(project, true)
        }
    }

    /**
     * A tap on another row selects it. In the horizontal list, a tap on the selected row selects
     * it again. In the vertical list it moves the player to that part and leaves this screen, or
     * shows a toast for a video or image that is not among the valid parts.
     */
    final override fun onItemClick(position: Int, v: View) {
        if (position != selectedPosition3)
            selectPart(position, true)
        else if (isHorizontalList)
            selectPart(position, true)
        else if (position >= 0 && items.size > position) {
            val part = items[position]
            if (part.type != VideoPart.Type.ADD) {
                val segments = project.videoSegments
                val i = part.segmentIndex(
                    project, VideoPart.TransitionLinking.NEAREST_PREFERRING_NEXT, indexOffset + position, segments
                )
                if (i > -1) {
                    Event(
                        "cmdMoveToVideoSegment",
                        text = if (part.isAudio) part.positionTime.toString() else null,
                        index = i,
                        obj = project,
                        extra = segments[i]
                    ).send(0L)
                    goBack()
                } else if (part.isVideo || part.isImage)
                    toast(R.string.file_was_moved_removed_or_renamed)
            }
        }
    }

    /** The selected row of the vertical list shows its timeline, where the part plays in the video. */
    open fun showVideoTimeSlider(holder: RecyclerView.ViewHolder?) {
        (holder as? VideoPartViewHolder)?.timelineView?.let { timeline ->
            timeline.visibility = View.VISIBLE
            timeline.invalidate()
        }
    }

    /**
     * Padding of 6 dp goes on all sides. Each VideoPart.Type ordinal gets a recycled view pool of
     * 20, and the drag helper is attached here, once per view.
     */
    override fun onCreateView(savedInstanceState: Bundle?) {
        super.onCreateView(savedInstanceState)
        val padding = dp(6)
        recyclerView.setPadding(padding, padding, padding, padding)
        for (type in VideoPart.Type.values().indices)
            setRecycledViewPoolSize(type, 20)
        ItemTouchHelper(DragAndDrop()).attachToRecyclerView(recyclerView)
    }

    /**
     * Keeps the rotation within 0, 90, 180 and 270: 0 - 90 wraps to 270, and 270 + 90 wraps to 0.
     */
    fun rotatePart(degrees: Int, part: VideoPart) {
        part.rotation = part.rotation + degrees
        if (part.rotation < 0)
            part.rotation = 270
        else if (part.rotation > 270)
            part.rotation = 0

        updateItem(part)

        part.commit(project, false)
    }

    /**
     * Parts reporting isBlank that are also video segments use the BLANK ordinal and so the BLANK
     * layout; all others use their own type's ordinal.
     */
    final override fun getItemViewType(position: Int): Int {
        val part = items[position]

        return if (part.isBlank && project.videoSegments.contains(part))
            VideoPart.Type.BLANK.ordinal
        else
            part.type.ordinal
    }

    /**
     * A non-negative addPosition is shifted into project.parts, while a negative one is passed
     * unchanged. The row is inserted where the project actually placed the part, which may differ
     * from the requested spot.
     */
    fun addPart(type: VideoPart.Type) {
        val part = project.addTransition(if (addPosition >= 0) addPosition + indexOffset else addPosition, type)
        add(project.parts.indexOf(part) - indexOffset, part)

        if (isHorizontalList) {
            updateShowcaseOrder()
            refreshAdapter()
        }
    }

    /**
     * The showcase is requested only while its preference allows it and the list has more than one
     * real part.
     */
    fun updateShowcaseOrder() {
        if (shouldShowcase(R.string.prefsShowcaseVideoOrder) && items.count { it.type != VideoPart.Type.ADD } > 1)
            showShowcase = true
    }

    /**
     * Handles the crop started with request code 203 from the Crop action. A crop rectangle as
     * wide and as high as the part is stored as null, so a 1920x1080 image cropped to 1920x1080
     * has no crop area.
     */
    final override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 203 && resultCode == Activity.RESULT_OK) {
            val result = data?.getParcelableExtra<CropImage.ActivityResult>("CROP_IMAGE_EXTRA_RESULT") ?: return
            val cropRect = result.cropRect ?: return
            val part = items.getOrNull(selectedPosition3) ?: return

            part.cropArea = if (cropRect.width() != part.width || cropRect.height() != part.height) cropRect else null
            updateOverlays(true)
            part.commit(project, false)
        }
    }

    /**
     * Loads this project's saved JSON, keyed by argProjectId. A missing value or "{}" counts as
     * nothing saved; parse errors are logged and the current project is used instead.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        var stored: VideoProject? = null
        try {
            val json = userPrefs.getString("prefsKeyVideoProjectForId_${arguments?.getString("argProjectId")}", null)
            if (json != null && json != "{}")
                stored = fromJson(json, object : TypeToken<VideoProject>() {}, "")
        } catch (t: Throwable) {
            logError(t)
        }
        localProject = stored ?: project

        // indexArgument is a project.parts index, so the offset is taken off to get a row index.
        selectedPosition3 = if (savedInstanceState?.containsKey("index") == true)
            savedInstanceState.getInt("index")
        else
            indexArgument - indexOffset

        // Restores a pending insert position saved by onSaveInstanceState.
        if (savedInstanceState?.containsKey("ADD_POSITION") == true)
            addPosition = savedInstanceState.getInt("ADD_POSITION")
    }

    override fun onEventMainThread(event: Event) {
        when (event.command) {
            "cmdSelectVideoPartInVideoOrder" -> {
                // A negative index clears the selection, scrolls to the previously selected row
                // and rebuilds the actions.
                val index = event.index
                if (index < 0) {
                    val selectedIndex = selectedPosition3
                    selectedPosition3 = -1
                    if (selectedIndex > -1)
                        scrollToDataItem(selectedIndex)
                    updateOverlays()
                    return
                }
                val fromProject = event.obj as VideoProject
                // An index past the known parts means this list's copy is out of date. The project
                // is reloaded from userPrefs, or taken from the event, before the part is
                // selected.
                if (index >= project.parts.size) {
                    var stored: VideoProject? = null
                    try {
                        val json = userPrefs.getString("prefsKeyVideoProjectForId_${fromProject.id}", null)
                        if (json != null && json != "{}")
                            stored = fromJson(json, object : TypeToken<VideoProject>() {}, "")
                    } catch (t: Throwable) {
                        logError(t)
                    }
                    localProject = stored ?: fromProject
                    refreshItems()
                }
                selectPart(index - indexOffset, true)
            }
            "cmdDeleteVideoPart" -> {
                // Ignores deletions this instance sent itself and those from other projects. The
                // first updateOverlays posts only when attached and resumed, and the second always
                // posts.
                if (event.obj == project && event.id != hashCode().toString()) {
                    val selectedIndex = selectedPosition3
                    selectedPosition3 = -1
                    if (selectedIndex > -1)
                        scrollToDataItem(selectedIndex)
                    updateOverlays()
                    updateOverlays(true)
                    remove(event.extra as VideoPart)
                    if (isHorizontalList)
                        refreshAdapter()
                }
            }
            "cmdDeleteVideoProject" -> {
                // Only the vertical list closes itself when its project is deleted.
                if (!isHorizontalList && event.text == project.id)
                    goBack()
            }
            "cmdVideoPartReversed" -> {
                val fromProject = event.obj as VideoProject
                // Takes the event's project when the ids match, and rebuilds the actions if the
                // reversed part is the selected one.
                if (fromProject.id == project.id) {
                    localProject = fromProject
                    refreshItems()
                    if (selectedPosition3 == event.index - indexOffset)
                        updateOverlays()
                }
            }
            "cmdUpdateVideoProject" -> {
                val fromProject = event.obj as VideoProject
                if (fromProject.id == project.id) {
                    localProject = fromProject
                    refreshItems()
                }
            }
            "cmdExecuteAction" -> {
                // Answers only the options dialog opened by this instance, whose request id is
                // this hashCode.
                if (event.index == hashCode()) {
                    val type = event.obj as VideoPart.Type
                    // With addEnabled and no selection, items.getOrNull(-1) is null, so the pick
                    // goes to position 0. With a selected audio row, the pick goes before the
                    // first non-audio row, or to -1 if every row is audio.
                    val position = if (addEnabled) {
                        if (items.getOrNull(selectedPosition3)?.isAudio != true)
                            selectedPosition3 + 1
                        else // Audio is selected, so add before the first visual part
                            items.indexOfFirst { !it.isAudio }
                    } else
                        -1
                    pickMedia(position, type)
                }
            }
            "cmdBrandKitElementSelected" -> {
                // Image-flow assets are added as images for transitions, and audio-flow assets as
                // audio.
                if (event.flow!! in pickingFlows) {
                    val media = (event.obj as? BrandKitAsset)?.toMedia()
                    if (media?.url != null)
                        onMediaSelected(
                            media,
                            event.flow == MediaPickingFlow.EDITOR_IMAGE_FOR_VIDEO,
                            event.flow == MediaPickingFlow.EDITOR_AUDIO
                        )
                }
            }
            "cmdElementActionSelected" -> {
                // Nothing happens unless the fragment is attached and a part is selected.
                if (isAttached) {
                    val part = items.getOrNull(selectedPosition3) ?: return
                    when (event.obj as ElementActionType) {
                        // Re-enables inserting after the selection and marks the options dialog as
                        // being opened for editing.
                        ElementActionType.PartAdd -> {
                            addEnabled = true
                            toolbarActivity?.let { activity ->
                                val fragment = DialogScreen.VIDEO_PART_OPTIONS.create()
                                fragment.withArguments("argEditing" to true)
                                fragment.setRequestId(hashCode().toLong())
                                activity.showDialogFragment(fragment, false)
                            }
                        }
                        ElementActionType.PartDelete -> {
                            val currentPosition = selectedPosition3
                            if (currentPosition >= 0 && items.size > currentPosition &&
                                items[currentPosition].type != VideoPart.Type.ADD
                            ) {
                                // Removing the only non-audio part deletes the whole project
                                if (pickingFlows.any { !it.allowsEmptyProject } &&
                                    project.parts.count { !it.isAudio } == 1
                                ) {
                                    // Removing the last non-audio part deletes the whole project
                                    // when some flow here does not allow an empty project.
                                    val videoProject = project
                                    val activity = activity ?: return
                                    videoProject.delete(activity)
                                    return
                                }

                                // Blank parts are removed at once; every other part asks for
                                // confirmation first.
                                if (items[currentPosition].isBlank) {
                                    project.deletePart(indexOffset + currentPosition)
                                    return
                                }

                                alertCompatResource(R.string.are_you_sure_you_would_like_to_remove_this_resource_q, null) {
                                    project.deletePart(indexOffset + currentPosition)
                                }.showCompat()
                                return
                            }
                            // Reached only when the selection is invalid; the first row is
                            // selected instead.
                            selectPart(0, true)
                        }
                        // The clone goes right after the original, both in project.parts and in
                        // items. Audio copies are announced with cmdAddVideoPart; visual copies go
                        // through onSegmentsChanged with the segment list from before the insert.
                        ElementActionType.PartDuplicate -> {
                            if (selectedPosition3 >= 0 && items.size > selectedPosition3 &&
                                items[selectedPosition3].type != VideoPart.Type.ADD
                            ) {
                                val newIndex = selectedPosition3 + 1
                                val original = items[selectedPosition3]
                                val videoProject = project
                                val index = indexOffset + selectedPosition3
                                val segments = videoProject.videoSegments
                                val copy = original.clone()
                                videoProject.parts.add(index + 1, copy)
                                videoProject.save(true)
                                if (copy.isAudio)
                                    Event("cmdAddVideoPart", obj = original, extra = copy).send(0L)
                                else
                                    videoProject.onSegmentsChanged(segments, changedPart = copy)
                                add(newIndex, copy)
                                return
                            }
                            selectPart(0, true)
                        }
                        ElementActionType.ReplaceVideo -> {
                            if (MediaPickingFlow.EDITOR_VIDEO in pickingFlows) {
                                // -2 makes onMediaSelected replace the selected part instead of
                                // adding a new one.
                                addPosition = -2
                                startActivity(activity?.let {
                                    createIntent(
                                        it,
                                        VideoPickerActivity::class.java,
                                        "argMediaPickingFlow" to "EDITOR_VIDEO",
                                        "argDisableOnlineOptions" to true,
                                        "argOfferSeparateGifOption" to true
                                    )
                                })
                            }
                        }
                        ElementActionType.ReplaceImage -> {
                            if (MediaPickingFlow.EDITOR_IMAGE_FOR_VIDEO in pickingFlows) {
                                addPosition = -2
                                startActivity(activity?.let {
                                    createIntent(
                                        it,
                                        PhotoPickerActivity::class.java,
                                        "argMediaPickingFlow" to "EDITOR_IMAGE_FOR_VIDEO",
                                        "argOfferSeparateGifOption" to true
                                    )
                                })
                            }
                        }
                        ElementActionType.ReplaceAudio -> {
                            if (MediaPickingFlow.EDITOR_AUDIO in pickingFlows) {
                                addPosition = -2
                                startActivity(activity?.let {
                                    createIntent(
                                        it,
                                        AudioPickerActivity::class.java,
                                        "argMediaPickingFlow" to "EDITOR_AUDIO",
                                        "argDisableOnlineOptions" to true
                                    )
                                })
                            }
                        }
                        // A video crop extracts a frame in the background behind a loading dialog.
                        // An image crop opens CropImageActivity with request code 203, which
                        // onActivityResult handles.
                        ElementActionType.Crop -> {
                            if (part.isVideo) {
                                processingDialog(R.string.loading)
                                doAsyncDefault {
                                    VideoProvider.extractFrame(part)
                                }
                                return
                            }
                            if (part.isImage) {
                                val uri = part.file!!.toFileUri()
                                val options = CropImageOptions()
                                options.allowRotation = false
                                options.allowFlipping = false
                                // Only the crop rectangle is returned, with no output image. The
                                // window cannot go below 40 by 40 and starts at the current crop
                                // area.
                                options.noOutputImage = true
                                options.minCropWindowWidth = 40
                                options.minCropWindowHeight = 40
                                options.outputRequestWidth = part.width
                                options.outputRequestHeight = part.height
                                options.outputRequestSizeOptions = CropImageView.RequestSizeOptions.RESIZE_INSIDE
                                options.initialCropWindowRectangle = part.cropArea
                                options.cropMenuCropButtonTitle = string(R.string.action_crop)
                                val activity = activity ?: return
                                // The options are checked before they are put into the bundle.
                                options.validate()
                                val intent = Intent()
                                intent.setClass(activity, CropImageActivity::class.java)
                                val bundle = Bundle()
                                bundle.putParcelable("CROP_IMAGE_EXTRA_SOURCE", uri)
                                bundle.putParcelable("CROP_IMAGE_EXTRA_OPTIONS", options)
                                intent.putExtra("CROP_IMAGE_EXTRA_BUNDLE", bundle)
                                startActivityForResult(intent, 203)
                            }
                        }
                        ElementActionType.FitStretch -> {
                            part.fitStretch = !part.fitStretch
                            updateItem(part)
                            part.commit(project, false)
                        }
                        ElementActionType.Reverse -> {
                            // With no reversed file yet, applyVideoResult starts building one.
                            // Otherwise the file to probe is the original when currently reversed,
                            // and the reversed file when not.
                            if (!part.isReversed && part.reversePath == null) {
                                applyVideoResult(part, null)
                                return
                            }
                            val path = if (part.isReversed) part.originalPath else part.reversePath
                            VideoProvider.reverseVideo(path!!) { info ->
                                applyVideoResult(part, info)
                            }
                        }
                        ElementActionType.Loop -> {
                            part.loop = !part.loop
                            updateItem(part)
                            part.commit(project, false)
                        }
                        ElementActionType.Duration -> {
                            // Only text that parses as a Long is accepted, and the value is stored
                            // in milliseconds.
                            inputDialog(
                                R.string.duration,
                                R.string.milliseconds,
                                formatLong(part.durationMs),
                                InputType.TYPE_CLASS_NUMBER,
                                { text -> text.toLongOrNull() != null }
                            ) { text ->
                                part.durationMs = text.toLong()
                                updateItem(part)
                                part.commit(project, false)
                            }
                        }
                        ElementActionType.FlipHorizontal -> {
                            part.flippedHorizontally = !part.flippedHorizontally
                            updateItem(part)
                            part.commit(project, false)
                        }
                        ElementActionType.FlipVertical -> {
                            part.flippedVertically = !part.flippedVertically
                            updateItem(part)
                            part.commit(project, false)
                        }
                        // A single flip mirrors the image, which reverses the visible turning
                        // direction. For example, with only a horizontal flip, RotateLeft adds 90
                        // instead of -90.
                        ElementActionType.RotateLeft ->
                            rotatePart(if (part.flippedHorizontally != part.flippedVertically) 90 else -90, part)
                        ElementActionType.RotateRight ->
                            rotatePart(if (part.flippedHorizontally == part.flippedVertically) 90 else -90, part)
                        else ->
                            super.onEventMainThread(event)
                    }
                }
            }
            "cmdTransitionSelected" -> {
                // Adds the chosen transition at the addPosition stored by the preceding pickMedia
                // call.
                if (event.flow == MediaPickingFlow.EDITOR_VIDEO && event.flow!! in pickingFlows)
                    addPart(event.obj as VideoPart.Type)
            }
            "cmdUpdateVideoPartInVideoOrder" -> {
                val fromProject = event.obj as VideoProject
                val index = event.index
                // A known index replaces just that row and forces the action list to refresh if
                // the row is selected. An index past the end reloads the project as
                // cmdSelectVideoPartInVideoOrder does.
                if (index < project.parts.size) {
                    val position = index - indexOffset
                    set(position, event.extra as VideoPart)
                    if (position == selectedPosition3)
                        updateOverlays(true)
                    return
                }
                var stored: VideoProject? = null
                try {
                    val json = userPrefs.getString("prefsKeyVideoProjectForId_${fromProject.id}", null)
                    if (json != null && json != "{}")
                        stored = fromJson(json, object : TypeToken<VideoProject>() {}, "")
                } catch (t: Throwable) {
                    logError(t)
                }
                localProject = stored ?: fromProject
                refreshItems()
            }
            "cmdMediaSelected" -> {
                if (event.flow in pickingFlows) {
                    val media = event.media!!
                    // Media of the empty type are ignored.
                    if (media.type != Media.typeEmpty)
                        onMediaSelected(
                            event.media!!,
                            event.flow == MediaPickingFlow.EDITOR_IMAGE_FOR_VIDEO,
                            event.flow == MediaPickingFlow.EDITOR_AUDIO
                        )
                }
            }
            "cmdAddVideoPart" -> {
                // Adds parts created by a cut in another screen of the same project directly after
                // the selected row.
                if (event.obj == project && event.id != hashCode().toString() && event.text == "Cut") {
                    add(selectedPosition3 + 1, event.extra as VideoPart)
                    if (isHorizontalList)
                        refreshAdapter()
                }
            }
            else -> super.onEventMainThread(event)
        }
    }

    final override fun onResume() {
        super.onResume()
        if (!isHorizontalList)
            // With quiet set and force unset, updateOverlays rebuilds the element and its actions
            // but posts nothing.
            updateOverlays(quiet = true)
    }

    final override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putInt("index", selectedPosition3)

        // Only a real row position is saved, so neither -1 nor -2 is restored, and onCreate keeps
        // the default -1.
        if (addPosition > -1)
            outState.putInt("ADD_POSITION", addPosition)
    }

    /**
     * Audio rows count as secondary items.
     */
    final override fun isSecondaryItem(item: VideoPart) = item.isAudio

    /**
     * Types -2 and -1 get the fixed tiles. AUDIO rows get SegmentViewHolder, ADD rows get
     * TypeViewHolder, and every transition type other than VIDEO and IMAGE gets BlankViewHolder.
     */
    final override fun createViewHolder(type: Int, v: View): RecyclerViewHolder<VideoPart> =
        when (type) {
            -2 -> AudioViewHolder(v)
            -1 -> AddViewHolder(v)
            else -> when (VideoPart.Type.values().getOrNull(type)) {
                VideoPart.Type.VIDEO,
                VideoPart.Type.IMAGE -> VideoOrImageViewHolder(v)
                VideoPart.Type.AUDIO -> SegmentViewHolder(v)
                VideoPart.Type.ADD -> TypeViewHolder(v)
                else -> BlankViewHolder(v)
            }
        }

    /**
     * The list is read straight from the current project's parts.
     */
    override val cache: List<VideoPart> get() = project.parts

    final override val isPaginationEnabled get() = false

    /**
     * Only the selected row counts as selectable, which bindPart uses to show the selection marks.
     */
    final override fun isItemSelectable(position: Int) =
        position == selectedPosition3

    /**
     * Does nothing: the rows come from the project, so there is no media to load and no permission
     * to request.
     */
    final override fun loadMediaOrRequestPermission() {
    }

    open val isHorizontalList: Boolean get() = false

    /**
     * Added to a row position to get the project.parts index; subclasses that show only part of
     * the parts list override it.
     */
    open val indexOffset: Int get() = 0

    final override fun getLayoutId() =
        R.layout.fragment_static_list

    /**
     * Read again on each use. The activity's project wins whenever the activity is a
     * VideoProjectHolder, and localProject is used only otherwise.
     */
    val project: VideoProject
        get() = (activity as? VideoProjectHolder)?.videoProject ?: localProject

    final override val isPageLoading get() = false

    final override fun isDrawerAvailable() = false
}

/**
 * Replaces this part's media with the file at [path], keeping the part's slot (the counterpart of
 * VideoProject.addVideoOrImage for an existing part). The part keeps its own kind (image or
 * video); the replacement is a manual edit without a notification, so [image], [isGif] and
 * [onHeavyProcessing] are not needed by the model's replaceVideoOrImage.
 */
@Suppress("UNUSED_PARAMETER")
private fun VideoPart.replace(
    context: Context,
    project: VideoProject,
    path: String,
    image: Boolean,
    isGif: Boolean,
    onHeavyProcessing: ((Call?) -> Unit)?,
    callback: (VideoPart?, Throwable?) -> Unit
) = replaceVideoOrImage(context, project, path, isManual = true, showNotification = false, onProgress = null, callback = callback)

// The model's members under the names this list calls them by.

/** The parts that play, in order (transitions only between two of them). */
private val VideoProject.videoSegments get() = validParts

/** The output size of the video. */
private val VideoProject.dimensions get() = getSize()

/** The index of this part among [segments], a transition resolved by [mode]. */
private fun VideoPart.segmentIndex(
    project: VideoProject,
    mode: VideoPart.TransitionLinking,
    startIndex: Int,
    segments: List<VideoPart> = project.validParts
) = resolveSegmentIndex(project, mode, startIndex, segments)

/** Marks the project modified and tells the editor about this changed part. */
private fun VideoPart.commit(project: VideoProject, wasInvalid: Boolean) = postUpdate(project, wasInvalid)

/** Brings the editor's parts in line after [segments] (the parts before the change) changed. */
private fun VideoProject.onSegmentsChanged(segments: List<VideoPart>, senderId: String? = null, changedPart: VideoPart? = null) =
    syncParts(segments, part = changedPart, secondaryParts = senderId)

/**
 * Posts the event after delay; every call here passes 0.
 */
private fun Event.send(delay: Long) = post(delay)

/**
 * Shows the progress dialog with the given message; onMediaSelected calls it again when heavy work
 * is reported.
 */
private fun ScreenFragment.processingDialog(@StringRes messageRes: Int) = showProgressDialog(messageRes)
