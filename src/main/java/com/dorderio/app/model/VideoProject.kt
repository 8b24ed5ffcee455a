/*
 * Models a video project that is stored as JSON in shared preferences: an ordered list of parts,
 * an output file extension, an optional output size and a quality. The editing methods
 * (addTransition, addVideoOrImage, deletePart) follow one order. They take a validParts snapshot,
 * change parts, call saveToPreferences, and then syncParts compares the old and new valid segments
 * and posts add or delete events. Output size is worked out lazily from the parts and from any
 * fixed size list for the format, and it is cached in transient objects. The companion loads every
 * project through a stored id list, creates new projects and keeps one launcher shortcut for the
 * editor.
 */
package com.dorderio.app.model

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Environment
import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.core.graphics.drawable.IconCompat
import androidx.exifinterface.media.ExifInterface
import androidx.fragment.app.FragmentActivity
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.utilities.getPrefs
import com.dorderio.app.utilities.httpClient
import com.dorderio.app.utilities.productName
import com.dorderio.app.utilities.test.projects
import com.dorderio.app.widget.VideoAction
import com.dorderio.certificates.R
import com.dorderio.core.util.VideoProvider
import com.dorderio.core.util.alertCompatResource
import com.dorderio.core.util.doAsync
import com.dorderio.core.util.fromJson
import com.dorderio.core.util.loadImage
import com.dorderio.core.util.toLowerUs
import com.dorderio.core.util.showCompat
import com.dorderio.dynamic.VideoEditorActivity
import com.google.android.gms.common.annotation.KeepName
import com.google.gson.reflect.TypeToken
import com.google.gson.annotations.SerializedName
import base.editor
import app.util.ThemeUtils.getPublicDirectory
import app.util.mediaCacheDir
import com.dorderio.core.util.putJson
import com.dorderio.core.util.getJson
import app.util.readString
import base.getStringSet
import base.remove
import app.util.setString
import app.util.ThemeUtils.getString
import com.dorderio.core.util.logThrowable as captureException
import com.dorderio.core.util.logError

import app.search.isHttpUrl
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.ceil
import kotlin.math.min
import okhttp3.Call
import okhttp3.Request
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.uiThread
import org.jetbrains.anko.yesButton
import org.json.JSONArray
import app.model.FolderItem
import app.model.PromoApp
import app.model.StringListTypeToken
import app.model.WildcardStringListType
import app.model.VideoProjectType
import app.billing2.Defaults

/**
 * Identity is the id alone, so equals and hashCode treat a copy read back from preferences as the
 * same project as the live instance.
 */
class VideoProject(
    @KeepName val id: String
) : FolderItem {

    /**
     * Gives each new project a random UUID, which is also the suffix of its preference keys.
     */
    constructor() : this(UUID.randomUUID().toString())

    var sortKey: Long = 0

    override fun getIndex(): Int? = null

    /**
     * The folder id and the sort key are one field, so moving an item to another folder also
     * changes its sort order.
     */
    override fun setFolderId(sortKey: Long) {
        this.sortKey = sortKey
    }

    override fun getAd(): PromoApp? = null

    override fun getFolderId(): Long = sortKey

    override fun equals(other: Any?) = this === other || id == (other as? VideoProject)?.id

    override fun hashCode() = id.hashCode()

    override fun getTitle(): String = storedTitle

    fun setTitle(title: String) { storedTitle = title }

    /**
     * The getter strips path separators, so a title can never add a directory level when it is
     * used as a file name. The initializer writes the field directly and skips the setter's
     * duplicate check.
     */
    @SerializedName("title")
    private var storedTitle: String = id
        get() = field.replace(File.separator, "")
        set(value) {
            // Every assignment reads all stored projects from preferences and leaves this project
            // out, so only other projects' titles and files cause a clash.
            val usedTitles = getAllProjects()
            usedTitles.removeAll { it.id == id }
            var acceptedTitle = value
            var titleSuffix = 0
            var extension = "$acceptedTitle.$assembledFileExtension"

            // Other projects must use neither the same title nor a source file with the export's name
            while (usedTitles.any { project ->
                    project.title == acceptedTitle ||
                            project.parts.any { it.originalPath?.substringAfterLast(File.separator) == extension }
                }) {
                // Adds a numbered suffix to the requested value until nothing clashes. For
                // example, "Trip" becomes "Trip-2" if other projects already use "Trip" and
                // "Trip-1", or if one of their sources is named "Trip-1.mp4" with an mp4
                // extension.
                acceptedTitle = "$value-${++titleSuffix}"
                extension = "$acceptedTitle.$assembledFileExtension"
            }

            field = acceptedTitle
        }

    /**
     * When no extension is set, this reads as the first configured extension option, so callers
     * such as availableSizes can treat it as non-null.
     */
    @KeepName
    var assembledFileExtension: String? = null
        get() = field ?: Defaults.VIDEO_FILE_EXTENSION_OPTIONS.values.first()

    /**
     * Reflective deserialization can leave this null or as a plain list. The getter turns either
     * case into a CopyOnWriteArrayList, so iterating while another thread edits the list does not
     * throw.
     */
    @KeepName
    var parts: MutableList<VideoPart> = CopyOnWriteArrayList()
        get() {
            @Suppress("SENSELESS_COMPARISON")
            if (field == null)
                field = CopyOnWriteArrayList()
            else if (field !is CopyOnWriteArrayList)
                field = CopyOnWriteArrayList(field)

            return field
        }

    @KeepName
    var lastModifiedMs: Long = System.currentTimeMillis()

    @KeepName
    private var width: Int? = null

    @KeepName
    private var height: Int? = null

    /**
     * An unset quality reads as 90. isFastExportEligible needs at least 90.
     */
    @KeepName
    var quality: Int? = null
        get() = field ?: 90

    /**
     * Transient caches are not serialized and can be null after loading. The getters recreate them
     * and change them in place, so a returned Size changes again on the next call.
     */
    @Transient
    private var size: Size? = Size(0f, 0f)

    @Transient
    private var defaultSize: DefaultSizes? = DefaultSizes()

    data class DefaultSizes(
        val optimized: Size = Size(0f, 0f),
        val original: Size = Size(0f, 0f)
    ) {
        override fun toString(): String {
            return "DefaultSize(optimized=$optimized, original=$original)"
        }
    }

    /**
     * Starts from the explicit width and height, falling back to the computed optimized size. If
     * the format has a fixed size list, it picks the last entry whose height is at most the target
     * height. For example, with heights 480, 720 and 1080 and a target of 900, it picks the 720
     * entry. If no entry fits, it takes the first one.
     */
    fun getSize(): Size {
        if (size == null)
            size = Size(0f, 0f)

        val size = size!!
        val defaultSize = getDefaultSize()
        val targetWidth = width?.toFloat() ?: defaultSize.optimized.width
        val targetHeight = height?.toFloat() ?: defaultSize.optimized.height

        size.width = targetWidth
        size.height = targetHeight
        val availableSizes = availableSizes

        if (availableSizes != null) {
            val availableSize = availableSizes.lastOrNull { it.height <= size.height } ?: availableSizes.first()
            size.width = availableSize.width
            size.height = availableSize.height
            return size
        }

        // When only one side is set, the other side is scaled by the optimized aspect ratio. For
        // example, a width of 1280 with an optimized size of 1920x1080 gives 1280 / 1920 × 1080 =
        // 720.
        if (hasWidth && !hasHeight)
            size.height = targetWidth / defaultSize.optimized.width * size.height
        else if (hasHeight && !hasWidth)
            size.width = targetHeight / defaultSize.optimized.height * size.width

        return size
    }

    /**
     * Rounds each side up. A result of zero or less is stored as null, which means "use the
     * default". So Size(0f, 0f) clears both sides.
     */
    fun setSize(value: Size) {
        width = ceil(value.width).toInt().takeIf { it > 0 }
        height = ceil(value.height).toInt().takeIf { it > 0 }
    }

    /**
     * Returns the fixed output sizes for the current extension, or null when that format allows
     * any size.
     */
    val availableSizes: List<Size>?
        get() = Defaults.sizesByFormat[assembledFileExtension!!]

    val hasWidth: Boolean
        get() = width != null

    val hasHeight: Boolean
        get() = height != null

    /**
     * Keeps video and image parts whose file is on disk, and skips placeholders that have lost
     * their file.
     */
    val mediaParts: ArrayList<VideoPart>
        get() = parts.filterTo(ArrayList()) { (it.isVideo || it.isImage) && it.file?.exists() == true }

    /**
     * Builds a new list on every call of the parts that count as playable segments. BLANK parts
     * always count, and images and videos count only if their file exists. FADE parts need an
     * endMs above zero and pass a check on the types of their neighbours. Any other type is
     * dropped. Callers take snapshots of this list before and after an edit to work out what
     * changed.
     */
    val validParts: ArrayList<VideoPart>
        get() = parts.filterIndexedTo(arrayListOf()) { index, part ->
            part.let {
                when (it.type) {
                    VideoPart.Type.FADE -> {
                        it.endMs > 0L && it.type == VideoPart.Type.FADE &&
                                parts.getOrNull(index - 1)?.type ?: it.type == it.type &&
                                parts.getOrNull(index + 1)?.type ?: it.type == it.type
                    }
                    VideoPart.Type.BLANK -> {
                        true
                    }
                    VideoPart.Type.IMAGE,
                    VideoPart.Type.VIDEO -> {
                        it.file?.exists() == true
                    }
                    else -> false
                }
            }
        }

    /**
     * Works out the original size from media with existing files, or from all video and image
     * parts if none exist. Width and height are each picked on their own, so they can come from
     * different parts. Each one prefers the largest real video, then any non-placeholder part,
     * then any part. With no parts at all, the size is 1920x1080.
     */
    fun getDefaultSize(): DefaultSizes {
        if (defaultSize == null)
            defaultSize = DefaultSizes()

        val defaultSize = defaultSize!!
        val original = defaultSize.original
        val optimized = defaultSize.optimized
        val mediaParts = mediaParts
        val parts = mediaParts.ifEmpty { parts.filterTo(ArrayList()) { it.isVideo || it.isImage } }

        original.width = (
            if (parts.isNotEmpty())
                (
                    parts.maxBy {
                        if (!it.isPlaceholder && !it.isImage)
                            it.width
                        else
                            0
                    }.takeIf { it.width > 0 } ?:
                    parts.maxBy {
                        if (it.isPlaceholder)
                            0
                        else
                            it.width
                    }.takeIf { it.width > 0 } ?:
                    parts.maxBy {
                        it.width
                    }
                ).width
            else
                1920
        ).toFloat()

        original.height = (
            if (parts.isNotEmpty())
                (
                    parts.maxBy {
                        if (!it.isPlaceholder && !it.isImage)
                            it.height
                        else
                            0
                    }.takeIf { it.height > 0 } ?:
                    parts.maxBy {
                        if (it.isPlaceholder)
                            0
                        else
                            it.height
                    }.takeIf { it.height > 0 } ?:
                    parts.maxBy {
                        it.height
                    }
                ).height
            else
                1080
        ).toFloat()

        // For formats with a fixed size list, the optimized size is the largest entry whose height
        // fits within the original height, or the first entry if none fits.
        availableSizes?.let { availableSizes ->
            val availableSize = availableSizes.lastOrNull { it.height <= original.height } ?: availableSizes.first()
            optimized.width = availableSize.width
            optimized.height = availableSize.height
            return defaultSize
        }

        // Otherwise the shorter side is capped at 480 for gif and at 1080 for other formats. For
        // example, landscape 3840x2160 becomes 3840 × 1080 / 2160 = 1920 by 1080. Portrait
        // 2160x3840 becomes 1080 by 1920. A square 2000x2000 takes the portrait branch and becomes
        // 1080x1080. Anything whose shorter side is within the cap keeps its size.
        val maxSize = if (assembledFileExtension == "gif") 480f else 1080f
        val smallerThenTargetSize = min(original.width, original.height) <= maxSize
        val isLandscape = original.width > original.height

        optimized.width =
            if (smallerThenTargetSize)
                original.width
            else if (isLandscape)
                original.width * maxSize / original.height
            else
                min(original.width, maxSize)
        optimized.height =
            if (smallerThenTargetSize)
                original.height
            else if (isLandscape)
                min(original.height, maxSize)
            else
                original.height * maxSize / original.width

        return defaultSize
    }

    /**
     * Prefers the first video or image whose file exists. Failing that, it takes the first valid
     * part, such as a blank.
     */
    val firstPlayablePart: VideoPart?
        get() = parts.find {
            (it.isVideo || it.isImage) && it.file?.exists() == true
        } ?: validParts.find { parts.contains(it) }

    /**
     * Each element of the stored JSON array is turned into an editor element by
     * StickerElementsGet. A missing entry reads as "[]" and gives an empty list.
     */
    fun getStickerElements(): List<EditorElement> =
        JSONArray(getStickerElementsJson() ?: "[]").let { array ->
            (0 until array.length()).map { StickerElementsGet()(array.getJSONObject(it)) }
        }

    fun getStickerElementsJson(): String? {
        // Sticker data lives under its own key for each project, apart from the project JSON. The
        // "[]" default is what isFastExportEligible compares against.
        return getPrefs().getString("prefsKeyStickerElementsForId_$id", "[]")
    }

    fun setStickerElements(json: String?) {
        // Passing null removes the key rather than storing an empty value.
        if (json != null)
            getPrefs().setString("prefsKeyStickerElementsForId_$id", json)
        else
            getPrefs().remove("prefsKeyStickerElementsForId_$id")
    }

    /**
     * A modified project's earlier export no longer counts as up to date (see isExportUpToDate).
     */
    fun setModified(modified: Boolean) {
        // Only a true argument stamps the time. Passing false leaves the timestamp as it was.
        if (modified)
            lastModifiedMs = System.currentTimeMillis()
    }

    /**
     * Points the editor shortcut at this project, then records its id as the last edited video
     * project. Any failure is logged and not thrown.
     */
    fun saveAsLastEdited(activity: FragmentActivity?) {
        try {
            if (activity != null)
                updateEditorShortcut(activity, this)

            val prefs = getPrefs().editor()
            prefs.putString("prefsKeyLastEditedVideoProject", id)

            // When the activity is a VideoAction.Listener with no media selected, the listener is
            // told so, and the id is also stored as the last edited project. delete() checks that
            // key before it removes the shortcut.
            if ((activity as? VideoAction.Listener)?.let {
                    if (it.selectedMediaItems == null) {
                        it.onNoMediaSelected()
                        true
                    } else
                        false
                } == true)
                prefs.putString("prefsKeyLastEditedProject", id)

            // commit writes synchronously, so the keys are on disk before this method returns.
            prefs.commit()
        } catch (e: Throwable) {
            logError(e)
        }
    }

    /**
     * closeEditor stamps the modification time before the JSON is written. With listInPrefs, and
     * only if the write succeeded, the id moves to the front of the project list. Removing it
     * before inserting it keeps each id unique, so saving b in [a, b, c] gives [b, a, c].
     */
    fun saveToPreferences(
        listInPrefs: Boolean = false,
        closeEditor: Boolean = true
    ) {
        val prefs = getPrefs()

        if (closeEditor)
            lastModifiedMs = System.currentTimeMillis()

        val saved = prefs.putJson("prefsKeyVideoProjectForId_$id", this, null)

        if (saved && listInPrefs) {
            val projects = prefs.getJson("prefsKeyVideoProjects", object : TypeToken<MutableList<String>>() {})

            projects.remove(id)
            projects.add(0, id)

            prefs.putJson("prefsKeyVideoProjects", projects, object : TypeToken<MutableList<String>>() {})
        }
    }

    fun save(listInPrefs: Boolean = false, closeEditor: Boolean = true, refresh: Boolean = false) {
        saveToPreferences(listInPrefs, closeEditor)
        // Posts an update notice after the synchronous save. The refresh and listInPrefs flags
        // travel in the event's part and partIsValid arguments.
        Event("cmdUpdateVideoProject", video = this, part = refresh, partIsValid = listInPrefs).post(0L)
    }

    /**
     * Saves a change made in the project options: [updateDate] stamps the modification time (and
     * moves the project to the front of the list), [sizeChanged] tells listeners to refresh for the
     * new output size.
     */
    fun publishUpdate(updateDate: Boolean = true, sizeChanged: Boolean = false) =
        save(listInPrefs = updateDate, closeEditor = updateDate, refresh = sizeChanged)

    /**
     * Runs VideoProjectSaveAsync on a background thread through doAsync, using the activity only
     * as its Context.
     */
    fun saveAsync(
        activity: FragmentActivity,
        listInPrefs: Boolean = false,
        filesCreator: BrandKitContext? = null,
        itemSortKey: Long = 0L,
        thumbnailOnly: Boolean = false,
        makeTemplate: Boolean = false
    ) {
        (activity as Context).doAsync {
            VideoProjectSaveAsync(itemSortKey, filesCreator, this@VideoProject, makeTemplate, listInPrefs, thumbnailOnly)(this)
        }
    }

    /**
     * Compares two segment lists and posts one event per difference. The default for segments is
     * evaluated at call time, which means after the caller's edit.
     */
    fun syncParts(
        originalSegments: List<VideoPart>,
        segments: ArrayList<VideoPart> = validParts,
        part: VideoPart? = null,
        secondaryParts: String? = null
    ) {
        val partsToRemove = originalSegments.filterNot { segments.contains(it) }
        // Removed parts keep their original order, and their positions are resolved against the
        // unchanged original list. Posting them from last to first lets each deletion happen at an
        // index that earlier deletions have not shifted.
        partsToRemove.indices.reversed().forEach { index ->
            val partToRemove = partsToRemove[index]
            Event(
                "cmdDeleteVideoPart",
                position = partToRemove.resolveSegmentIndex(this, VideoPart.TransitionLinking.NONE, segments = originalSegments),
                secondaryParts = secondaryParts,
                video = this,
                part = partToRemove,
                partIsValid = true
            ).post(0L)
        }

        // Added parts are resolved against the new list, in order. When the part the caller named
        // is among them and has a position, a seek event goes out before its add event.
        segments.filterNot { originalSegments.contains(it) }.forEach {
            if (it == part) {
                val newPosition = it.resolveSegmentIndex(this, segments = segments)
                if (newPosition > -1)
                    Event("cmdSeekToSegmentOnAdd", position = newPosition, video = this).post(0L)
            }

            Event(
                "cmdAddVideoPart",
                position = it.resolveSegmentIndex(this, VideoPart.TransitionLinking.NONE, segments = segments),
                secondaryParts = secondaryParts,
                video = this,
                part = it,
                partIsValid = segments.contains(it)
            ).post(0L)
        }
    }

    /**
     * Only probes the audio file's stream information on a background thread and hands the result
     * or error to the callback on the UI thread. The project itself is not changed here.
     */
    fun addAudio(activity: FragmentActivity, path: String, callback: (Any?, Throwable?) -> Unit) {
        activity.doAsync {
            var error: Throwable? = null
            val info = try {
                VideoProvider.getFileInfo(File(path))
            } catch (t: Throwable) {
                error = t
                null
            }
            uiThread { callback(info, error) }
        }
    }

    /**
     * Accepts transition types and, as an exception, IMAGE. Blanks last 3000 ms and other
     * transitions 2000 ms. A position from 0 up to the part count inserts the part before that
     * index. Any other position, such as -1, appends it.
     */
    fun addTransition(position: Int, type: VideoPart.Type): VideoPart {
        if (!type.isTransition && type != VideoPart.Type.IMAGE)
            throw IllegalArgumentException("Passed type must be a transition")

        val part = VideoPart(type)
        part.durationMs = if (type == VideoPart.Type.BLANK) 3000L else 2000L
        val originalSegments = validParts
        val previous: VideoPart?
        val next: VideoPart?

        if (position >= 0 && parts.size >= position) {
            previous = parts.getOrNull(position - 1)
            next = parts.getOrNull(position)
            parts.add(position, part)
        } else {
            previous = parts.lastOrNull()
            parts.add(part)
            next = null
        }

        // Transitions take at most a quarter of the neighbouring media
        if (type != VideoPart.Type.BLANK) {
            if (previous != null && (previous.isVideo || previous.isImage))
                part.durationMs = min(part.durationMs, (previous.trimmedDurationMs / previous.speed / 4f).toLong())
            if (next != null && (next.isVideo || next.isImage))
                part.durationMs = min(part.durationMs, (next.trimmedDurationMs / next.speed / 4f).toLong())
        }

        saveToPreferences(true)
        val segments = validParts
        val isValid = segments.contains(part)
        syncParts(originalSegments, segments, if (isValid) part else null)

        // A part that is not a valid segment produces no diff in syncParts, so its add event is
        // posted here. Its position is taken from the nearest segment, preferring the next one.
        if (!isValid)
            Event(
                "cmdAddVideoPart",
                position = part.resolveSegmentIndex(this, VideoPart.TransitionLinking.NEAREST_PREFERRING_NEXT, segments = segments),
                video = this,
                part = part
            ).post(0L)

        return part
    }

    fun addVideoOrImage(
        context: Context,
        uri: String,
        image: Boolean,
        fromGif: Boolean,
        position: Int,
        onHeavyProcessing: ((Call?) -> Unit)?,
        callback: (VideoPart?, Throwable?) -> Unit
    ) {
        // The snapshot is taken before the asynchronous load. The insert position is checked
        // against the part count when the callback runs, and anything outside 0..size appends. The
        // caller's callback always runs on the UI thread, whether or not loading succeeded.
        val originalSegments = validParts
        createVideoOrImage(context, uri, image, fromGif, onHeavyProcessing) { part, error ->
            uiThread {
                if (part != null) {
                    if (position in 0..parts.size)
                        parts.add(position, part)
                    else
                        parts.add(part)
                    saveToPreferences(true)
                    syncParts(originalSegments)
                }
                callback(part, error)
            }
        }
    }

    /**
     * Loads or downloads media on a background thread and builds an unsaved VideoPart from it. The
     * part is passed to the callback, or the callback gets null and an error.
     */
    fun createVideoOrImage(
        context: Context,
        uri: String,
        image: Boolean,
        fromGif: Boolean,
        onHeavyProcessing: ((Call?) -> Unit)?,
        callback: AnkoAsyncContext<Context>.(VideoPart?, Throwable?) -> Unit
    ) {
        context.doAsync {
            // Conversion is needed for gifs, and for videos whose extension does not map to a
            // supported format.
            val needsConversion = fromGif || !image &&
                    !Defaults.SUPPORTED_VIDEO_FORMATS.contains(Defaults.VIDEO_FILE_EXTENSION_OPTIONS[File(uri).extension.toLowerUs()])
            var path: String
            var downloaded = false

            if (isHttpUrl(uri)) {
                val call = httpClient.newCall(Request.Builder().url(uri).build())
                try {
                    val directory = File(
                        mediaCacheDir,
                        uri.substringBeforeLast('/', uri).replace(File.separatorChar, '_').replace(File.pathSeparatorChar, '_')
                    )
                    directory.mkdirs()
                    val file = File(
                        directory,
                        uri.substringAfterLast('/', uri).replace(File.separatorChar, '_').replace(File.pathSeparatorChar, '_')
                    )
                    // The caller gets the Call on the UI thread so it can cancel it. A cancelled
                    // download reports a null error rather than a failure.
                    uiThread { onHeavyProcessing?.invoke(call) }
                    call.execute().body!!.source().inputStream().use { input ->
                        FileOutputStream(file).use { output -> input.copyTo(output) }
                    }
                    path = file.path
                    downloaded = true
                } catch (t: Throwable) {
                    callback(null, if (call.isCanceled()) null else t)
                    return@doAsync
                }
            } else
                path = uri

            var error: Throwable? = null
            val info = try {
                VideoProvider.getFileInfo(File(path))
            } catch (t: Throwable) {
                error = t
                null
            }

            // Reports failure when the stream could not be read, the input is not a plain image,
            // and either no conversion is pending or a local file is missing.
            if (info == null && (!image || fromGif) && (!needsConversion || !isHttpUrl(uri) && error is FileNotFoundException))
                callback(null, error)
            else {
                // When conversion is needed, the listener is only notified with a null call, and
                // mediaPath stays null.
                val mediaPath: String? = if (needsConversion) {
                    try {
                        uiThread { onHeavyProcessing?.invoke(null) }
                        error = null
                    } catch (t: Throwable) {
                        error = t
                    }
                    null
                } else
                    path

                if (info != null && mediaPath != null) {
                    val part = VideoPart(if (image && !fromGif) VideoPart.Type.IMAGE else VideoPart.Type.VIDEO)
                    // An original path already recorded for this path wins. Otherwise the source
                    // path is kept for converted media, the URL for downloads, and null for local
                    // files used as they are.
                    part.originalPath = getPrefs().getString("prefsKeyOriginalPathForPath_$path", null)
                        ?: if (needsConversion) path else if (downloaded) uri else null
                    part.path = mediaPath
                    part.width = info.width
                    part.height = info.height
                    part.durationMs = if (part.type == VideoPart.Type.IMAGE) 3000L else info.duration
                    callback(part, null)
                } else if (image && !fromGif) {
                    try {
                        if (error != null)
                            logError("Failed to retrieve stream information of image file $mediaPath", error)

                        val part = VideoPart(VideoPart.Type.IMAGE)

                        // With normal EXIF orientation, only the bounds are decoded, which reads
                        // the size without loading any pixels.
                        if (ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL) == ExifInterface.ORIENTATION_NORMAL) {
                            val options = BitmapFactory.Options()
                            options.inJustDecodeBounds = true
                            BitmapFactory.decodeFile(path, options)
                            part.path = path
                            part.width = options.outWidth
                            part.height = options.outHeight
                        } else {
                            // Images with another orientation are decoded and written out again
                            val bitmap = loadImage(File(path)).get()
                            val file: File

                            // A downloaded file is overwritten in place. A local source is written
                            // into the cache directory, and its own path is kept as originalPath.
                            if (downloaded) {
                                part.originalPath = uri
                                file = File(path)
                            } else {
                                part.originalPath = path
                                val directory = File(
                                    mediaCacheDir,
                                    uri.substringBeforeLast('/', uri).replace(File.separatorChar, '_').replace(File.pathSeparatorChar, '_')
                                )
                                directory.mkdirs()
                                file = File(
                                    directory,
                                    uri.substringAfterLast('/', uri).replace(File.separatorChar, '_').replace(File.pathSeparatorChar, '_')
                                )
                            }

                            // The image is written as JPEG only when the source ends in .jpg or
                            // .jpeg, in any case. Every other image is written as PNG.
                            val png = !path.endsWith(".jpg", true) && !path.endsWith(".jpeg", true)
                            FileOutputStream(file).use {
                                bitmap.compress(if (png) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG, 100, it)
                            }
                            part.path = file.path
                            part.width = bitmap.width
                            part.height = bitmap.height
                            // The dimensions are read before the bitmap is recycled.
                            bitmap.recycle()
                        }

                        part.durationMs = 3000L
                        callback(part, null)
                    } catch (t: Throwable) {
                        callback(null, t)
                    }
                } else
                    callback(null, error)
            }
        }
    }

    /**
     * Gif exports go to the public Pictures directory and everything else to Movies, inside a
     * "<productName>_Videos" folder.
     */
    fun getExportFile(context: Context, extension: String?): File {
        val directory = File(
            if (extension.equals("gif", true))
                getPublicDirectory(context, Environment.DIRECTORY_PICTURES)
            else
                getPublicDirectory(context, Environment.DIRECTORY_MOVIES),
            "${productName}_Videos"
        )

        directory.mkdirs()
        var configuredTitle = title.replace(File.separator, "")
        var validTitle = "$configuredTitle.$extension"
        var titleSuffix = 0

        // The name gets a suffix while a part's source file has the same name, so an export never
        // writes over its own source, or while an existing file there is not writable. An existing
        // writable file is reused. For example, "Trip" with a source named "Trip.mp4" becomes
        // "Trip-1.mp4".
        while (
            parts.any { it.originalPath?.substringAfterLast(File.separator) == validTitle } ||
            File(directory, "$configuredTitle.$extension").let { it.exists() && !it.canWrite() }
        ) {
            configuredTitle = "$title-${++titleSuffix}"
            validTitle = "$configuredTitle.$extension"
        }

        return File(directory, "$configuredTitle.$extension")
    }

    fun getFile(context: Context) = getExportFile(context, assembledFileExtension)

    fun isExportUpToDate(context: Context, extension: String?) = getExportFile(context, extension).let {
        // The modification time is rounded down to the whole second, so a file time stored with
        // second precision still counts. For example, 12_345_678 ms compares as 12_345_000. A zero
        // time never counts as up to date.
        it.exists() && it.lastModified() >= lastModifiedMs - lastModifiedMs % 1_000L && lastModifiedMs > 0L
    }

    fun confirmDelete(activity: FragmentActivity) {
        // The project is deleted only when the user confirms with yes.
        activity.alertCompatResource(R.string.project_deletion_is_permanent_are_you_sure_q, R.string.delete_project_q) {
            yesButton { delete(activity) }
        }.showCompat(projects.button.delete.key)
    }

    fun delete(context: Activity) {
        // The project JSON and sticker data are removed on a background thread. The id stays in
        // the project list, and getAllProjects skips ids that have no JSON.
        doAsync {
            getPrefs().remove("prefsKeyVideoProjectForId_$id")
            setStickerElements(null)
        }

        Event("cmdDeleteVideoProject", id).post(0L)

        // The shortcut is removed only if this project was recorded as the last edited project.
        if (id == getPrefs().readString("prefsKeyLastEditedProject"))
            updateEditorShortcut(context, null)
    }

    /**
     * An index outside the list is reported and ignored.
     */
    fun deletePart(position: Int) {
        val part: VideoPart? = parts.getOrNull(position)

        if (part == null) {
            captureException(
                Exception("Trying to access out of bounds video part, position $position for video with only ${parts.size} parts")
            )
            return
        }

        // Add-section parts skip the segment snapshot and use their list index as the event
        // position. Other parts resolve their segment index before removal, while they are still
        // in the list.
        val existingParts = if (part.isAddSection) arrayListOf() else validParts
        val newPosition =
            if (part.isAddSection)
                position
            else
                part.resolveSegmentIndex(
                    this,
                    VideoPart.TransitionLinking.NEAREST_PREFERRING_NEXT,
                    position,
                    existingParts
                )

        parts.removeAt(position)
        saveToPreferences(true)

        if (!part.isAddSection)
            syncParts(existingParts)

        // Parts that were not valid segments, including add sections, produce no diff, so their
        // delete event is posted directly.
        if (!existingParts.contains(part))
            Event("cmdDeleteVideoPart", position = newPosition, video = this, part = part).post(0L)

        // File cleanup for the part runs on a background thread after the list and preferences are
        // updated.
        doAsync { DeletePartTask(part)(this) }
    }

    companion object {

        @JvmStatic
        fun publishUpdate(project: VideoProject, updateDate: Boolean = true, sizeChanged: Boolean = false) =
            project.publishUpdate(updateDate, sizeChanged)

        /**
         * Checks whether the project is a single unedited video that can be exported without
         * re-encoding. As a side effect, it probes the file and stores the codec on the part.
         */
        @JvmStatic
        fun isFastExportEligible(video: VideoProject): Boolean {
            if (video.parts.size != 1)
                return false

            val part = video.firstPlayablePart
            val eligiblePart = part != null &&
                    part.isVideo &&
                    part.speed == 1f &&
                    part.volume == 1f &&
                    part.rotation == 0 &&
                    part.filter == null &&
                    !part.isReversed &&
                    part.filter == null &&
                    part.endMs == part.durationMs &&
                    part.startMs == 0L &&
                    part.path != null &&
                    VideoProvider.getVideoInfo(part.path!!, null)?.let { info ->
                        part.codec = info.codec
                        val codec = part.codec
                        // An empty codec, or one whose name starts with "mpeg" or "hevc" in any
                        // case, rules out fast export.
                        codec != null && codec.isNotEmpty() &&
                                !codec.startsWith("mpeg", true) &&
                                !codec.startsWith("hevc", true)
                    } == true

            // Sticker elements, an explicit size or a quality below 90 all rule out fast export.
            return eligiblePart &&
                    video.getStickerElementsJson() == JSONArray().toString() &&
                    !video.hasWidth &&
                    !video.hasHeight &&
                    video.quality!! >= 90
        }

        /**
         * Creates an untitled project with a single blank part.
         */
        fun createUntitled(activity: FragmentActivity): VideoProject {
            val project = VideoProject()
            val title = getString(R.string.untitled)
            val extension = Defaults.VIDEO_FILE_EXTENSION_OPTIONS.values.first()

            // Setting the title runs the duplicate-title check against stored projects, which may
            // add a "-n" suffix.
            project.title = title
            project.assembledFileExtension = extension
            project.setSize(Size(1920, 1080))

            var increment = 1
            // A "_n" suffix counts up while an export file with that name already exists. For
            // example, if "Untitled.mp4" exists, the title becomes "Untitled_1".
            while (project.getExportFile(activity, extension).exists()) {
                project.title = "${title}_$increment"
                increment++
            }

            // Appending a blank part also saves the project and puts its id at the front of the
            // project list.
            project.addTransition(-1, VideoPart.Type.BLANK)
            return project
        }

        /**
         * Creates a project from a single video or image.
         */
        fun createProject(
            context: Context,
            uri: String,
            image: Boolean = false,
            fromGif: Boolean = false,
            title: String? = null,
            onHeavyProcessing: ((Call?) -> Unit)? = null,
            callback: (video: VideoProject?, error: Throwable?) -> Unit
        ) {
            val file = File(uri)
            val name = title ?: file.nameWithoutExtension
            // A source extension with no mapping gives null, which the property getter reads back
            // as the default extension.
            val extension = Defaults.VIDEO_FILE_EXTENSION_OPTIONS[if (fromGif) "gif" else file.extension.toLowerUs()]

            val video = VideoProject()
            video.title = name
            video.assembledFileExtension = extension

            var increment = 1
            while (video.getExportFile(context, extension).exists()) {
                video.title = "${name}_$increment"
                increment++
            }

            // The project is saved only once the media part has been added. The callback gets null
            // instead of the project when no part was made.
            video.addVideoOrImage(context, uri, image, fromGif, -1, onHeavyProcessing) { part, error ->
                callback.invoke(video.takeIf { part != null }, error)
            }
        }

        /**
         * The returned order follows the stored id list, which saveToPreferences keeps with the
         * most recent project first.
         */
        fun getAllProjects(): ArrayList<VideoProject> {
            val prefs = getPrefs()
            val ids: List<String> = try {
                prefs.getJson("prefsKeyVideoProjects", StringListTypeToken())
            } catch (e: Throwable) {
                captureException(e)
                try {
                    // If the list cannot be read as JSON, it is read as a string set under the
                    // same key and written back as JSON. If that also fails, the raw value is
                    // reported, the key is deleted and the result is empty.
                    prefs.getStringSet("prefsKeyVideoProjects").toList().also {
                        prefs.putJson("prefsKeyVideoProjects", it, WildcardStringListType())
                    }
                } catch (t: Throwable) {
                    captureException(Exception("Unable to read video projects list: ${prefs.readString("prefsKeyVideoProjects")}"))
                    prefs.remove("prefsKeyVideoProjects")
                    emptyList()
                }
            }

            val projects = ArrayList<VideoProject>()
            for (id in ids) {
                val key = "prefsKeyVideoProjectForId_$id"
                val project: VideoProject? = try {
                    // Missing entries, entries equal to "{}" and entries that fail to parse are
                    // all skipped, so one broken project does not stop the others from loading.
                    prefs.getString(key, null)?.takeIf { it != "{}" }?.let { fromJson(it, VideoProjectType(), "") }
                } catch (e: Throwable) {
                    logError(e)
                    null
                }
                if (project != null)
                    projects.add(project)
            }

            return projects
        }

        /**
         * Keeps a single dynamic shortcut with the id "editor". Passing null removes it.
         */
        fun updateEditorShortcut(activity: Activity, project: VideoProject?) {
            if (project != null) {
                val id = "editor"
                val shortcut = ShortcutInfoCompat.Builder(activity, id)
                    .setIcon(IconCompat.createWithResource(activity, R.drawable.ic_edit_accent_24dp))
                    .setShortLabel(
                        project.title
                            .takeIf { it.length in 1..10 }
                            ?: getString(com.stripe.android.R.string.edit)
                    )
                    .setLongLabel(
                        project.title
                            .takeIf { it.isNotEmpty() }
                            ?: getString(com.stripe.android.R.string.edit)
                    )
                    .setIntent(
                        activity.intentFor<VideoEditorActivity>(
                            "argProjectId" to project.id
                        ).setAction(Intent.ACTION_VIEW)
                    ).build()

                // An existing "editor" shortcut is updated in place. Otherwise a new one is added.
                val ids = ShortcutManagerCompat.getDynamicShortcuts(activity).map { it.id }
                val existingShortcut = ids.firstOrNull { it == shortcut.id }
                val update = existingShortcut != null

                if (update)
                    ShortcutManagerCompat.updateShortcuts(activity, listOf(shortcut))
                else
                    ShortcutManagerCompat.addDynamicShortcuts(activity, listOf(shortcut))
            } else
                ShortcutManagerCompat.removeDynamicShortcuts(activity, listOf("editor"))
        }
    }

}
