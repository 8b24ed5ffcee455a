/*
 * Models one item of a video project's timeline: a video, image, blank frame, fade, audio clip or
 * the add section, with its source files, trim range, crop, rotation, flips, speed and volume. The
 * duration properties turn the trim and speed into played length. resolveSegmentIndex maps a part
 * that is not itself a valid segment to the index of the segment it belongs with. The replace
 * methods load new media, put the result into this part's slot in project.parts and delete
 * leftover files, then post an update event and call back on the UI thread. Crop, rotation and
 * flips are combined into a CropTransformation for rendering.
 */
package com.dorderio.app.model

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.dorderio.core.util.doAsync
import android.graphics.Rect
import android.graphics.drawable.Drawable

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

import com.dorderio.app.utilities.CropTransformation
import com.dorderio.app.utilities.test.TestKey
import com.dorderio.app.utilities.test.addVideoPart
import com.dorderio.app.utilities.test.audioPicker
import com.dorderio.app.utilities.test.videoSourcePicker
import com.dorderio.certificates.R
import com.dorderio.core.fragment.PickerOption
import com.dorderio.core.util.fromJson
import com.dorderio.core.util.toJson
import com.google.android.gms.common.annotation.KeepName
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken

import java.io.File

import okhttp3.Call

import com.arthenica.mobileffmpeg.Statistics

import org.jetbrains.anko.uiThread

class VideoPart(type: Type) : Cloneable {

    /**
     * Each entry carries its picker icon and texts. The texts depend on the shared adding flag, so
     * a picker must set Type.adding before it reads them.
     */
    enum class Type(
        @StringRes private val testKey: TestKey?,
        @DrawableRes override val iconId: Int,
        @StringRes val addTextId: Int,
        @StringRes private val createTextId: Int = addTextId,
        @StringRes val transitionTitleId: Int? = null
    ) : PickerOption {
        VIDEO(addVideoPart.button.addVideo, R.drawable.ic_video_library_24dp, R.string.add_video, R.string.start_from_video),
        IMAGE(addVideoPart.button.addImageOrGif, R.drawable.ic_collections_24dp, R.string.add_image_or_gif, R.string.start_from_image_or_gif),
        BLANK(addVideoPart.button.addBlankFrame, R.drawable.ic_format_paint_24dp, R.string.add_blank_frame, R.string.start_from_blank, R.string.blank_frame),
        FADE(addVideoPart.button.addFade, R.drawable.ic_fade_24dp, R.string.add_fade, transitionTitleId = R.string.fade),
        AUDIO(audioPicker.button.addAudio, R.drawable.ic_library_music_24dp, R.string.add_audio),
        ADD(null, R.drawable.ic_add_24dp, R.string.add_segment);

        /**
         * While adding, the content description is the entry's own test key, and ADD has none.
         * Otherwise only VIDEO, IMAGE and BLANK have a start-from-source key, and the rest give
         * null.
         */
        override fun getContentDescription(): String? = if (adding) testKey?.key else when(this) {
            VIDEO -> videoSourcePicker.button.startFromVideo
            IMAGE -> videoSourcePicker.button.startFromImageOrGif
            BLANK -> videoSourcePicker.button.startFromBlank
            else -> null
        }?.key

        /**
         * True only for BLANK and FADE, the two entries given a transitionTitleId.
         */
        val hasTransitionTitle
            get() = transitionTitleId != null

        /** A blank frame or a fade: the parts without media of their own, which have a transition title. */
        val isTransition
            get() = hasTransitionTitle

        override fun getIcon(): Drawable? = null

        override fun getTitle(): String? = null

        /**
         * createTextId defaults to addTextId, so entries without a separate create text show the
         * add text in both modes.
         */
        override val titleId: Int?
            get() = if (adding) addTextId else createTextId

        companion object {
            /**
             * One flag shared by all entries and all pickers, not held per instance.
             */
            var adding = false
        }
    }

    /**
     * Used by resolveSegmentIndex. NEXT and PREVIOUS search one side only, the NEAREST modes
     * search both sides and the named side wins at equal distance, and NONE gives -1.
     */
    enum class TransitionLinking {
        NONE,
        NEAREST_PREFERRING_NEXT,
        NEAREST_PREFERRING_PREVIOUS,
        NEXT,
        PREVIOUS
    }

    @KeepName
    var type = type

    @SerializedName("startTime")
    var startTime: Long = 0
        private set

    /**
     * Zero means untrimmed. A zero end, or one past baseDuration, is stored back as baseDuration
     * when read, so the end never exceeds the media length.
     */
    @SerializedName("endTime")
    var endTime: Long = 0
        get() {
            if (field == 0L || field > baseDuration)
                field = baseDuration

            return field
        }
        private set

    @KeepName
    var baseDuration: Long = 0
        private set

    @KeepName
    var baseWidth: Int = 0
        private set

    @KeepName
    var baseHeight: Int = 0
        private set

    /**
     * Reused by resolveSize instead of allocating a Size per call. Being transient, it is left out
     * of serialization.
     */
    @Transient
    @JvmField
    var cachedSize: Size? = Size(0f, 0f)

    /**
     * Crop in base pixel coordinates; the width and height setters pull it back inside a shrunken
     * frame.
     */
    @KeepName
    var cropArea: Rect? = null

    @KeepName
    var rotation: Int = 0

    @KeepName
    var path: String? = null

    @KeepName
    var originalUri: String? = null

    @KeepName
    var fitStretch: Boolean = false

    @KeepName
    var volume: Float = 1f

    @KeepName
    var flipHorizontally: Boolean = false

    @KeepName
    var flipVertically: Boolean = false

    @KeepName
    var reverse: Boolean = false

    /**
     * Path of the reversed copy. When a new part comes in, the replace paths delete this file and
     * clear the path.
     */
    @KeepName
    var reversePath: String? = null

    @KeepName
    var loop: Boolean = false

    /**
     * Playback speed of video and audio; speedRatio ignores it for every other type.
     */
    @KeepName
    var speed: Float = 1f
        private set

    /**
     * For audio, the timeline position that resolveSegmentIndex uses to find the segment under it.
     */
    @KeepName
    var positionTime: Long = 0

    @KeepName
    var color: String? = null

    /**
     * The colour filter applied to the part, if any.
     */
    @KeepName
    var filter: String? = null

    /**
     * Codec of the source stream, read when the part is checked for direct reuse.
     */
    @KeepName
    var codec: String? = null

    // The names the editor and the project use for the fields above

    var isReversed: Boolean
        get() = reverse
        set(value) { reverse = value }

    var flippedHorizontally: Boolean
        get() = flipHorizontally
        set(value) { flipHorizontally = value }

    var flippedVertically: Boolean
        get() = flipVertically
        set(value) { flipVertically = value }

    var originalPath: String?
        get() = originalUri
        set(value) { originalUri = value }

    /**
     * The playable copy of the media kept in the app's cache.
     */
    val cachePath: String?
        get() = path

    /**
     * A file generated locally from the media (the reversed copy).
     */
    val localPath: String?
        get() = reversePath

    val originalWidth: Int
        get() = baseWidth

    val originalHeight: Int
        get() = baseHeight

    val originalDuration: Long
        get() = baseDuration

    val startMs: Long
        get() = startTime

    val endMs: Long
        get() = endTime

    val trimmedDurationMs: Long
        get() = duration

    val url: String?
        get() = sourceUri

    /**
     * 0 when there is no path, and File.lastModified also gives 0 for a missing file.
     */
    val lastModified: Long
        get() = file?.lastModified() ?: 0L

    /**
     * A part without media yet, such as the add section.
     */
    val isPlaceholder: Boolean
        get() = path == null && !type.isTransition

    val isAddSection: Boolean
        get() = type == Type.ADD

    val isTransition: Boolean
        get() = type.isTransition

    fun hasPath(otherPath: String?) = path == otherPath


    /**
     * Returns an index into segments, or -1 when none applies. A part in segments gets its own
     * index, while video and image parts outside it, and mode NONE, get -1. Audio is placed by
     * time, and every other type by walking project.parts from startIndex.
     */
    fun resolveSegmentIndex(
        project: VideoProject,
        mode: TransitionLinking = TransitionLinking.NEAREST_PREFERRING_NEXT,
        startIndex: Int = project.parts.indexOf(this),
        segments: List<VideoPart> = project.validParts
    ): Int {
        if (segments.isEmpty())
            return -1

        if (segments.contains(this))
            return segments.indexOf(this)

        if (isVideo || isImage || mode == TransitionLinking.NONE)
            return -1

        // Audio links to a segment by accumulated playback time
        if (isAudio) {
            // Adds each segment's played length until the total reaches positionTime, stopping at
            // the last segment. Example: lengths 1000, 2000 and 3000 with positionTime 2500 give
            // totals 1000 then 3000, so index 1. A position past 6000 gives the last index, 2.
            var totalDuration = 0L
            var i = -1

            do {
                i++
                val part = segments[i]
                val partTime = (part.typeDuration / part.speedRatio).toLong()
                totalDuration += partTime
            } while (i < segments.lastIndex && totalDuration < positionTime)

            return i
        }

        // Search outwards from the start index in the allowed directions
        var inFuture = mode != TransitionLinking.PREVIOUS
        var inPast = mode != TransitionLinking.NEXT
        var i = -1
        var step = 0

        // Each step looks one part further away on every enabled side. A side stops at the end of
        // the list or at a video or image, whose segment index is taken. A BLANK or FADE part
        // takes the index of its first neighbour on a side, whatever that neighbour is, giving -1
        // if it is not a segment. Other types skip non-segment parts and stop without a result at
        // a segment that is neither video nor image.
        while (i < 0 && (inFuture || inPast)) {
            ++step
            val prev = if (inPast) project.parts.getOrNull(startIndex - step) else null
            val next = if (inFuture) project.parts.getOrNull(startIndex + step) else null

            when (mode) {
                TransitionLinking.PREVIOUS, TransitionLinking.NEAREST_PREFERRING_PREVIOUS -> {
                    if (inPast) {
                        when {
                            prev == null -> {
                                inPast = false
                            }

                            prev.isVideo || prev.isImage -> {
                                i = segments.indexOf(prev)
                                inPast = false
                            }

                            type == Type.BLANK || type == Type.FADE -> {
                                i = segments.indexOf(prev)
                                inPast = false
                            }

                            segments.contains(prev) -> inPast = false
                        }
                    }

                    if (inFuture) {
                        when {
                            next == null -> {
                                inFuture = false
                            }

                            next.isVideo || next.isImage -> {
                                // The preferred side was checked earlier in this step, so this
                                // side only fills in when that found nothing; a tie at equal
                                // distance goes to the preferred side.
                                if (i < 0)
                                    i = segments.indexOf(next)

                                inFuture = false
                            }

                            type == Type.BLANK || type == Type.FADE -> {
                                if (i < 0)
                                    i = segments.indexOf(next)

                                inFuture = false
                            }

                            segments.contains(next) -> inFuture = false
                        }
                    }
                }

                // Example with the default mode: for parts V0, A, F, V1 with F at startIndex 2 and
                // segments V0, V1, step 1 finds V1 ahead and returns 1.
                TransitionLinking.NEXT, TransitionLinking.NEAREST_PREFERRING_NEXT -> {
                    if (inFuture) {
                        when {
                            next == null -> {
                                inFuture = false
                            }

                            next.isVideo || next.isImage -> {
                                i = segments.indexOf(next)
                                inFuture = false
                            }

                            type == Type.BLANK || type == Type.FADE -> {
                                i = segments.indexOf(next)
                                inFuture = false
                            }

                            segments.contains(next) -> inFuture = false
                        }
                    }

                    if (inPast) {
                        when {
                            prev == null -> {
                                inPast = false
                            }

                            prev.isVideo || prev.isImage -> {
                                if (i < 0)
                                    i = segments.indexOf(prev)

                                inPast = false
                            }

                            type == Type.BLANK || type == Type.FADE -> {
                                if (i < 0)
                                    i = segments.indexOf(prev)

                                inPast = false
                            }

                            segments.contains(prev) -> inPast = false
                        }
                    }
                }

                TransitionLinking.NONE -> {
                    // Nothing to do
                }
            }
        }

        // Stays -1 if both sides ran out without a hit.
        return i
    }

    /**
     * With fitStretch the part fills the project size. Otherwise the cropped size is written into
     * cachedSize and returned, so each call hands back the same Size instance and overwrites the
     * values an earlier caller got.
     */
    fun resolveSize(projectSize: Size): Size {
        return if (fitStretch) projectSize else cachedSize?.apply {
            width = cropWidth.toFloat()
            height = cropHeight.toFloat()
        } ?: Size(cropWidth.toFloat(), cropHeight.toFloat()).also {
            cachedSize = it
        }
    }

    /**
     * For images, blanks, fades and the add section this is baseDuration. For video and audio it
     * is the trim length, and since reversing mirrors both ends it stays endTime minus startTime.
     * Example: base 10000, start 2000 and end 6000 reversed give 8000 minus 4000, so 4000.
     */
    val duration: Long
        get() = when {
            !isVideo && !isAudio -> baseDuration
            else -> {
                if (endTime == 0L || endTime > baseDuration)
                    endTime = baseDuration

                trimmedEnd - trimStart
            }
        }

    /**
     * Length that is divided by speedRatio to get played length. Images, blanks and fades count as
     * 1000, so the division yields their baseDuration, and the add section counts 0.
     */
    val typeDuration: Long
        get() = when (type) {
            Type.VIDEO, Type.AUDIO -> duration
            Type.IMAGE, Type.BLANK, Type.FADE -> 1000L
            Type.ADD -> 0L
        }

    /**
     * For non-media types the ratio is 1000 over the display length. An image shown for 3000 gets
     * 1/3, and 1000 divided by that is 3000. A video trimmed to 4000 at speed 2 plays for 2000.
     */
    val speedRatio: Float
        get() = if (isVideo || isAudio) speed else 1000F / duration

    /**
     * In reverse the window is mirrored, starting baseDuration minus endTime into the reversed
     * media.
     */
    val trimStart: Long
        get() = if (reverse) baseDuration - endTime else startTime

    val trimEnd: Long
        get() = if (reverse) endTime else startTime

    val isAudio: Boolean
        get() = type == Type.AUDIO

    val isImage: Boolean
        get() = type == Type.IMAGE

    val hasTransitionTitle: Boolean
        get() = type.hasTransitionTitle

    val isVideo: Boolean
        get() = type == Type.VIDEO

    val isBlank: Boolean
        get() = type == Type.BLANK

    /**
     * The end counterpart of trimStart: in reverse it is baseDuration minus startTime.
     */
    val trimmedEnd
        get() = if (reverse) baseDuration - startTime else endTime

    val file
        get() = path?.let { File(it) }

    /**
     * The original URI when known, else the cache path. replace compares these to decide whether
     * the old cache file is deleted.
     */
    val sourceUri
        get() = originalUri ?: path

    /**
     * Delegates to replace, taking image mode from this part's own type and passing no GIF or
     * heavy-processing handling. The context must not be null.
     */
    fun replaceVideoOrImage(
        context: Context?,
        project: VideoProject,
        uri: String,
        isManual: Boolean,
        showNotification: Boolean,
        onProgress: ((Statistics) -> Unit)?,
        callback: (VideoPart?, Throwable?) -> Unit
    ) = replace(context!!, project, uri, isImage, false, null, callback)

    /**
     * Loads the video or image at [uri] in place of this part (the counterpart of
     * VideoProject.addVideoOrImage for an existing part).
     */
    fun replace(
        context: Context,
        project: VideoProject,
        uri: String,
        image: Boolean,
        fromGif: Boolean,
        onHeavyProcessing: ((Call?) -> Unit)?,
        callback: (VideoPart?, Throwable?) -> Unit
    ) {
        // Taken before loading, because this part's validity then decides whether the result is
        // synced as a new segment or posted as an update.
        val originalSegments = project.validParts
        val wasInvalid = !originalSegments.contains(this)

        project.createVideoOrImage(context, uri, image, fromGif, onHeavyProcessing) { segment, t ->
            if (segment != null) {
                // This part must still be in project.parts, because its index there is the slot
                // the new segment takes.
                project.parts[project.parts.indexOf(this@VideoPart)] = segment

                // Any reversed copy on the new segment is deleted and its path cleared.
                segment.reversePath?.let {
                    File(it).delete()
                    segment.clearReversePath()
                }

                // The old cache file is deleted only when the source changed; with the same source
                // it is kept.
                if (sourceUri != null && sourceUri != segment.sourceUri)
                    path?.let { File(it).delete() }

                if (wasInvalid)
                    project.setModified(true)

                // The callback and follow-up work are run on the UI thread through the async
                // context.
                uiThread {
                    // A part that was not valid is synced against the segment list from before the
                    // load.
                    if (wasInvalid)
                        project.syncParts(originalSegments, part = segment)
                    else
                        segment.postUpdate(project, wasInvalid = true)

                    callback(segment, null)
                }
            } else {
                uiThread {
                    callback(null, t)
                }
            }
        }
    }

    /**
     * Loads the audio file at [path] in place of this part, keeping its place in the timeline.
     */
    fun replaceAudio(activity: FragmentActivity, project: VideoProject, path: String, callback: (VideoPart?, Throwable?) -> Unit) {
        // Validity is read now, before the asynchronous load, and handed to ReplaceAudioCallback,
        // which swaps the loaded part in and notifies.
        val onLoaded = ReplaceAudioCallback(this, project, !project.validParts.contains(this), callback)

        (activity as Context).doAsync(task = CreateAudioTask(path) { asyncContext, audio, error ->
            // The new audio starts where this part did and keeps its volume
            audio?.positionTime = positionTime
            audio?.volume = volume
            onLoaded(asyncContext, audio, error)
        })
    }

    /**
     * An end that was unset, at the old full length or past the new length moves to the new
     * length, and any other trim is kept. Example: base 5000 with end 5000 set to 8000 gives end
     * 8000, while end 3000 stays 3000 unless the new length is below it.
     */
    var durationMs: Long
        get() = baseDuration
        set(value) {
        if (endTime == 0L || endTime == baseDuration || endTime > value)
            endTime = value

        baseDuration = value
        }


    /**
     * Shrinking below the crop's bottom clamps the bottom to the new height. If the top is then
     * within 40 px of it, the top moves up to keep a 40 px band, but not below 0. Example: height
     * 100 with a crop from 90 to 150 gives 60 to 100.
     */
    var height: Int
        get() = baseHeight
        set(value) {
        cropArea?.let {
            if (it.bottom > value) {
                it.bottom = value

                if (it.top > value - 40) {
                    it.top = Math.max(value - 40, 0)
                }
            }
        }

        baseHeight = value
        }

    /**
     * The same clamp as height, applied to the left and right edges.
     */
    var width: Int
        get() = baseWidth
        set(value) {
        cropArea?.let {
            if (it.right > value) {
                it.right = value

                if (it.left > value - 40) {
                    it.left = Math.max(value - 40, 0)
                }
            }
        }

        baseWidth = value
        }

    /**
     * With no argument it only forgets the reversed copy; callers delete the file first.
     */
    fun clearReversePath(newReversePath: String? = null) {
        reversePath = newReversePath
    }

    /**
     * Copies by writing this part to JSON and reading it back with a Gson TypeToken, so the
     * transient cachedSize is not carried over.
     */
    public override fun clone(): VideoPart =
        toJson().fromJson(object : TypeToken<VideoPart>() {})!!

    /**
     * Marks the project changed and posts a cmdUpdateVideoPart event carrying this part's resolved
     * segment index.
     */
    fun postUpdate(project: VideoProject, wasInvalid: Boolean = false) {
        project.setModified(true)

        Event(
            "cmdUpdateVideoPart",
            index = resolveSegmentIndex(project),
            project = project,
            part = this,
            wasInvalid = wasInvalid
        ).post(0L)
    }

    /**
     * The crop is given as fractions of the base size. Example: a 1920 by 1080 frame with a 960 by
     * 540 crop at 480, 270 gives 0.25, 0.25, 0.5, 0.5. Without a crop, a transformation is made
     * only for a flip or rotation; otherwise the result is null.
     */
    fun getCropTransformation(fitSize: Size): CropTransformation? {
        val dimensions = this.cropArea?.let {
            CropTransformation(
                it.left.toFloat() / baseWidth,
                it.top.toFloat() / baseHeight,
                it.width().toFloat() / baseWidth,
                it.height().toFloat() / baseHeight
            )
        } ?: if (
            flipHorizontally ||
            flipVertically ||
            rotation != 0
        ) CropTransformation(1f, 1f) else null

        dimensions?.apply {
            rotate(this@VideoPart.rotation)
            // The flip acts after crop and rotation, so it applies to the rotated frame.
            flip(this@VideoPart.flipHorizontally, this@VideoPart.flipVertically, CropTransformation.FlipMode.AFTER_CROP_AND_ROTATE)

            // Scaling is only needed with fitStretch, to stretch the rotated crop to fitSize.
            // Scales within 0.005 of 1 are snapped to 1.
            val scaleX = if (fitStretch) fitSize.width / cropWidth else 1f
            val scaleY = if (fitStretch) fitSize.height / cropHeight else 1f

            this.scaleX =
                if (isIgnorableScale(scaleX)) 1f
                else scaleX

            this.scaleY =
                if (isIgnorableScale(scaleY)) 1f
                else scaleY
        }

        return dimensions
    }

    /**
     * Scales within half a percent of 1 make no visible difference.
     */
    private fun isIgnorableScale(scale: Float) = Math.abs(scale - 1f) < 0.005f

    /**
     * Rotations of 90 or 270 swap the axes, so a 400 by 300 crop rotated 90 is 300 wide and 400
     * high. Without a crop, the base size is used.
     */
    val cropWidth
        get() = if (rotation % 180 == 0) cropArea?.width() ?: baseWidth else cropArea?.height() ?: baseHeight

    val cropHeight
        get() = if (rotation % 180 == 0) cropArea?.height() ?: baseHeight else cropArea?.width() ?: baseWidth

    companion object {
        /**
         * Played length of the segments, each at its own speed.
         */
        fun totalDuration(segments: List<VideoPart>): Long =
            segments.sumOf { (it.typeDuration / it.speedRatio).toLong() }
    }
}
