/*
 * Uploads a list of picked media to a storage bucket and then announces the results as events.
 * startUploads creates a two-thread executor running a ProducerRunnable and a ConsumerRunnable,
 * both given this uploader. getNextPhoto reserves a photo in uploadingPhotos, and uploadPhoto
 * resizes it into the upload folder and uploads it. On completion the photo is confirmed with the
 * server (when scrapbookId is set) or gets its URL directly, then moves to uploadedPhotos. When
 * uploadingPhotos becomes empty, finishAllPhotos and sendUploadedPhotos post one cmdPhotoUploaded
 * event per uploaded photo, and stop tears everything down under the shared lock.
 */
package com.dorderio.app.network

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.system.ErrnoException
import androidx.fragment.app.FragmentActivity
import okhttp3.FormBody
import com.dorderio.app.activity.MediaPickingFlow
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.model.Event
import com.dorderio.app.model.Media
import com.dorderio.app.model.Size
import com.dorderio.app.utilities.FileUpload
import com.dorderio.app.utilities.filenameSuffix
import com.dorderio.app.utilities.getUserHash
import com.dorderio.core.util.resize
import com.dorderio.app.utilities.rotateAndFlip
import com.dorderio.app.utilities.saveToFile
import com.dorderio.app.utilities.showContactErrorDialog
import com.dorderio.app.utilities.showGenericError
import com.dorderio.app.utilities.subscribeToEvents
import com.dorderio.app.utilities.unsubscribeFromEvents
import com.dorderio.app.utilities.uploadFileToS3Defaults
import com.dorderio.app.utilities.uploadFolder
import com.dorderio.certificates.R
import com.dorderio.core.base.runDelayed
import com.dorderio.core.util.doAsyncDefault
import com.dorderio.core.util.showToastRes
import com.dorderio.core.util.Logger2
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import runnables.ConsumerRunnable
import runnables.ProducerRunnable
import ui.displayMetrics
import app.util.ThemeUtils
import ui.getActivity
import base.getBoolean
import java.io.File
import java.net.URL
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.max
import kotlin.math.min

class EditorUploader(context: FragmentActivity, photos: List<Media>, private val resizingLogic: PhotoResizingLogic,
                     private val scrapbookId: String?, private val flow: MediaPickingFlow,
                     private val brandKitContext: BrandKitContext? = null,
                     private val eventSource: String? = null) {

    enum class PhotoResizingLogic { Editor, Original, Base64Thumb }

    companion object {
        /**
         * Given either the width or the height and a desired square dimension [maxPossible], returns the
         * other dimension expanded or contracted until the closest of the two dimensions equals [maxPossible].
         */
        fun fitSize(maxPossible: Float, size: Size, aspect: Aspect): Size {
            // The ratio is always width-based at first, in both branches; the FIT/FILL step below
            // then picks between it and the height-based ratio. Example: 4000x3000 with
            // maxPossible 2048 gives ratio 0.512; FILL takes max(0.512, 0.683) and returns
            // 2730.7x2048.
            val ratio = if (size.width >= size.height) {
                // Landscape
                if (size.width <= maxPossible && size.height <= maxPossible)
                    // An image already within maxPossible on both sides comes back as the same
                    // Size object and is never enlarged, even for FILL.
                    return size

                maxPossible / size.width
            } else {
                // Portrait
                if (size.height <= maxPossible && size.width <= maxPossible)
                    return size

                maxPossible / size.width
            }

            val practicalRatio = when (aspect) {
                // FIT keeps both sides within maxPossible. Example: 3000x4000 with maxPossible
                // 2048 takes min(0.683, 0.512) and returns 1536x2048.
                Aspect.FIT -> min(ratio, maxPossible / size.height)
                Aspect.FILL -> max(ratio, maxPossible / size.height)
            }

            return Size(size.width * practicalRatio, size.height * practicalRatio)
        }

        fun getRightlySizedImgFromAssetWithFilename(
            context: Context,
            photo: Media,
            resizingLogic: PhotoResizingLogic,
            filename: String
        ): File? {
            if (photo.type == Media.typeYouTubeVideo)
                // YouTube items skip decoding and resizing and return their thumbnail file. A
                // file: URL is converted through its URI, and anything else is treated as a plain
                // path; the !! throws when thumbUrl is null.
                return if (photo.thumbUrl?.startsWith("file:") == true) File(URL(photo.thumbUrl).toURI())
                else File(photo.thumbUrl!!)

            // Original logic and SVGs are never decoded; they fall through to the unmodified file
            // returned at the end.
            if (resizingLogic != PhotoResizingLogic.Original &&
                photo.confirmedExtension != "svg"
            ) {
                val options = BitmapFactory.Options()
                options.inPreferredConfig = Bitmap.Config.ARGB_8888
                val url = if (photo.fileUrl?.startsWith("file:") == true) URL(photo.fileUrl)
                else File(photo.fileUrl!!).toURI().toURL()
                return try {
                    url.openStream().use {
                        var img = try {
                            // A decode failure returns null from the whole function, because use
                            // is inline. The stream is still closed, and the user-facing message
                            // is deferred through runDelayed.
                            BitmapFactory.decodeStream(it)
                        } catch (t: Throwable) {
                            Logger2.info("Uploader: Failed to get file")
                            Logger2.debug("PROBABLY AN OUT OF MEMORY ERROR CAUGHT \u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014-")
                            val exception = Exception("Failed to get image file, exc following, ${photo.size}", t)
                            exception.let { Logger2.report(it) }
                            runDelayed(0L) {
                                // An ErrnoException shows the contact dialog when the context
                                // resolves to an activity, otherwise the generic error. Any other
                                // failure shows the missing-file toast.
                                when (t) {
                                    is ErrnoException ->
                                        context.getActivity()?.showContactErrorDialog(
                                            "editor_error",
                                            t
                                        ) ?: showGenericError(context)
                                    else -> context.showToastRes(R.string.the_selected_file_seems_to_be_missing)
                                }
                            }
                            return null
                        }

                        val maxDimension = when (resizingLogic) {
                            // Editor output keeps its shorter side at most 2048 px.
                            PhotoResizingLogic.Editor -> 2048f
                            PhotoResizingLogic.Original -> throw IllegalStateException("Impossible, already handled above")

                            PhotoResizingLogic.Base64Thumb -> {
                                // Base64Thumb bounds by the larger screen side, capped at 1280 on
                                // tablets and 1024 otherwise. For example, a 1080x2400 phone gives
                                // min(2400, 1024) = 1024.
                                val maxDimension = max(displayMetrics().widthPixels, displayMetrics().heightPixels).toFloat()

                                if (ThemeUtils.getBoolean(R.bool.is_tablet)) min(maxDimension, 1280f) else min(maxDimension, 1024f)
                            }
                        }

                        val rotated = photo.orientation == 90 || photo.orientation == 270

                        // FILL first makes the shorter side equal maxDimension, then FIT caps the
                        // longer side at twice that. Example with 2048: 10000x1000 fills to
                        // 20480x2048, then fits 4096 at ratio 0.2, giving 4096x409.6.
                        val size = fitSize(maxDimension * 2, fitSize(maxDimension, photo.size, Aspect.FILL), Aspect.FIT)

                        // The target is never larger than the source. Example: 3000x1500 fills to
                        // 4096x2048, which passes the FIT step unchanged, and is clamped back here
                        // to 3000x1500.
                        if (size.width > photo.size.width || size.height > photo.size.height) {
                            size.width = photo.size.width
                            size.height = photo.size.height
                        }

                        if (size != photo.size || rotated) {
                            img = if (rotated)
                                // For 90° and 270° orientations the target width and height are
                                // passed swapped. Rotation itself happens afterwards in
                                // rotateAndFlip.
                                img.resize(size.height.toInt(), size.width.toInt())
                            else
                                img.resize(size.width.toInt(), size.height.toInt())
                        }

                        if (photo.let { it.orientation != 0 || it.flippedHorizontally || it.flippedVertically }) {
                            img = img.rotateAndFlip(photo.orientation, photo.flippedHorizontally, photo.flippedVertically)
                        }

                        // The result is saved under the caller's filename in the upload folder. If
                        // there is no upload folder, the result is null, but the bitmap is still
                        // recycled on the next line.
                        val downscaled = context.uploadFolder()?.let { img!!.saveToFile(filename, it) }
                        img!!.recycle()
                        downscaled
                    }
                } catch (e: Exception) {
                    Logger2.info("Uploader: Failed to get file")
                    Logger2.debug("PROBABLY AN OUT OF MEMORY ERROR CAUGHT \u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014-")
                    Exception("Failed to get image file, exc following, ${photo.size}", e).let { Logger2.report(it) }
                    runDelayed(0L) {
                        context.showToastRes(R.string.the_selected_file_seems_to_be_missing)
                    }
                    null
                }
            }

            // This path is reached only for Original logic or SVG files and returns the source
            // file untouched.
            return if (photo.fileUrl?.startsWith("file:") == true) File(URL(photo.fileUrl).toURI())
            else File(photo.fileUrl!!)
        }

        enum class Aspect { FIT, FILL }
    }

    /**
     * Set in startUploads and used as the prefix of every path built in uploadPhoto.
     */
    var uploadSessionId: String? = null

    /**
     * Holds the application context rather than the activity passed in, so the uploader does not
     * keep the activity alive.
     */
    private lateinit var context: Context

    /**
     * Read by progress callbacks while sendUploadedPhotos may clear it; a copy-on-write list
     * iterates over a snapshot.
     */
    val photos = CopyOnWriteArrayList(photos)

    /**
     * Guarded by lock. It holds photos whose upload finished, and only these are announced in
     * sendUploadedPhotos.
     */
    private val uploadedPhotos = ArrayList<Media>()
    /**
     * Guarded by lock. It holds photos reserved by getNextPhoto and not yet finished; when it
     * becomes empty, finishAllPhotos runs.
     */
    private val uploadingPhotos = ArrayList<Media>()

    /**
     * With one consumer, startUploads creates a pool of threadCount + 1 = 2 threads.
     */
    private val threadCount = 1
    /**
     * Numbers each upload so generated paths differ; decremented when an upload fails.
     */
    private val uploadCount = AtomicInteger()

    val queue = ArrayBlockingQueue<Media>(1)

    /**
     * Read without the lock by every entry point. Once stop sets it, nothing resets it on this
     * instance.
     */
    @Volatile var stopped = false

    private var startTimeMillis = 0L
    /**
     * Guards startUploads and stop so a pool is created only when idle and torn down only when not
     * idle.
     */
    private var idle = true
    private val lock = Object()

    /**
     * Parallelized uploading of photos: one producer and [threadCount] consumers.
     */
    private var executor: ExecutorService? = null
    init {
        this.context = context.applicationContext
    }

    /**
     * Only called when scrapbookId is non-null, so the !! below holds. It confirms the uploaded
     * key with the server before the photo counts as uploaded.
     */
    fun callUploadAsyncForPhoto(photo: Media, thread: Int, key: String) {
        if (stopped) return
        Logger2.info("triggering successAsync for assetId: ${photo.assetId}on thread: $thread")

        val params = FormBody.Builder().apply {
            add("type", "me")
            add("bucket", "temp-uploads.example")
            add("key", key)
            add("scrapbookId", scrapbookId!!)
        }.build()

        FirestarterK<JSONObject>(context, "upload/successasync", params, doPost = true) { result ->
            // if JSONObject has success tag and it is set to true - upload is OK
            if (result.data?.optBoolean("success") == true) {
                photo.platformPhotoId = result.data!!.getString("photoId")
                photo.uploadAsyncResponse = result.data!!.toString()
                photo.url = result.data!!.getString("tempLink")
                photo.thumbUrl = photo.url

                synchronized(lock) {
                    uploadedPhotos.add(photo)
                }
            }
            // The reservation is released whether or not the server succeeded, so the emptiness
            // check below can still finish the batch.
            removeFromUploading(photo)

            synchronized(lock) {
                if (uploadingPhotos.isEmpty()) {
                    finishAllPhotos()
                }
            }
        }
    }

    fun getNextPhoto(): Media? {
        Logger2.info("trying to get next photo to upload")
        if (stopped)
            return null

        // The search and the reservation happen in the same lock, so two callers can never take
        // the same photo. Membership uses Media equality.
        return synchronized(lock) { photos.find { it !in uploadedPhotos && it !in uploadingPhotos && it.isUploadable() }?.also {
            uploadingPhotos.add(it)
            Logger2.info("got one: ${it.assetId}")
        } } ?: run {
            Logger2.info("didn't get one")
            null
        }
    }

    fun onPhotoUploaded(onPhotoUploaded: Media, thread: Int, fileUrl: String) {
        val type = onPhotoUploaded.type
        // For YouTube items the uploaded file is the thumbnail, so it replaces thumbUrl instead of
        // url.
        if (type == Media.typeYouTubeVideo) {
            onPhotoUploaded.thumbUrl = fileUrl
        } else {
            onPhotoUploaded.url = fileUrl
        }

        synchronized(lock) {
            uploadedPhotos.add(onPhotoUploaded)
        }
        removeFromUploading(onPhotoUploaded)

        // This size is read outside the lock and is only logged.
        Logger2.info("thread: $thread, currentlyUploadedPhotos: ${uploadingPhotos.size}")
        synchronized(lock) {
            if (uploadingPhotos.isEmpty()) {
                finishAllPhotos()
            }
        }

    }

    fun removeFromUploading(onPhotoUploaded: Media) {
        synchronized(lock) {
            Logger2.debug("currently uploaded photos before remove: ${uploadingPhotos.size}")
            uploadingPhotos.remove(onPhotoUploaded)
            Logger2.debug("currently uploaded photos after remove: ${uploadingPhotos.size}")
        }
    }

    fun startUploads() {
        uploadSessionId = getUserHash()
        subscribeToEvents(this)
        Logger2.debug("STARTING UPLOADS")
        startTimeMillis = System.currentTimeMillis()

        // With nothing uploadable no executor is created; sendUploadedPhotos runs straight away
        // and still emits the events for already-uploaded items.
        if (photos.any { it.isUploadable() }) {
            if (stopped) return

            runDelayed(0L) {
                synchronized(lock) {
                    // Repeated calls before stop do not create a second pool, because idle turns
                    // false once the workers are submitted.
                    if (idle) {
                        executor = Executors.newFixedThreadPool(threadCount + 1)

                        executor!!.submit(ProducerRunnable(this))

                        (0 until threadCount).forEach {
                            executor!!.submit(ConsumerRunnable(this, it))
                        }

                        idle = false
                    }
                }
            }
        } else {
            sendUploadedPhotos()
        }
    }

    fun onEvent(event: Event) {
        // A null payload cancels unconditionally. Otherwise the upload stops only if some payload
        // id matches a photo's willReplaceSvgId; a payload that is not a List becomes empty and
        // cancels nothing. Example: payload [5] against ids [3, null] returns without stopping.
        if (event.command == "cmdPhotoUploadCancel") {
            if (event.payload != null) {
                (event.payload as? List<*> ?: emptyList<Int>()).let { payloadIds ->
                    val stopIds = photos.map { it.willReplaceSvgId }
                    val wasNotRequested = payloadIds.intersect(stopIds).isEmpty()
                    if (wasNotRequested)
                        return
                }
            }

            stop(true)
        }
    }

    fun finishAllPhotos() {
        val endTimeMillis = System.currentTimeMillis()
        // startTimeMillis is reused to hold the elapsed duration.
        startTimeMillis = endTimeMillis - startTimeMillis

        Logger2.info("ALL PHOTOS FINISHED in ${startTimeMillis/1000.0} seconds!!!")

        // This is reached from inside the lock in both callers, and the executor!! throws if no
        // pool was ever created. Sending is deferred through runDelayed instead of running here.
        executor!!.shutdownNow()

        runDelayed(0L) {
            sendUploadedPhotos()
        }

    }

    fun sendUploadedPhotos() {
        val uploadedPhotosJSONArray = JSONArray()
        try {
            photos.forEach { appendPhotoJson(it, uploadedPhotosJSONArray) }
        } catch (e: JSONException) {
            Logger2.error(e)
        }

        // Because photos is cleared here, the stop(false) at the end finds no photos and posts no
        // cmdPhotoUploadCancelled events.
        photos.clear()

        if (uploadedPhotos.isNotEmpty()) {
            uploadedPhotos.forEach {
                Event(
                    "cmdPhotoUploaded",
                    eventSource,
                    brandKitContext = brandKitContext,
                    media = it,
                    flow = flow
                ).post(0L)
            }
        } else {
            Logger2.info("No uploaded photos, unable to send cmdPhotoUploaded")
        }

        stop(false)
    }

    fun appendPhotoJson(photo: Media, uploadedPhotosJSONArray: JSONArray) {
        // Uploadable photos are included only once uploaded, with a comment only when the
        // description is not blank. Non-uploadable (online) photos contribute their own
        // dictionary.
        if (photo.isUploadable()) {
            if (photo in uploadedPhotos) {
                val uploadedPhotoJSON = JSONObject().apply {
                    put("type", "ANDROID")
                    put("id", photo.platformPhotoId)
                    put("date", photo.epochDate.toString())

                    photo.description.takeUnless { it.isNullOrBlank() }?.let {
                        put("comment", photo.description)
                    }
                }
                uploadedPhotosJSONArray.put(uploadedPhotoJSON)
            }
        } else {
            uploadedPhotosJSONArray.put(photo.prepareOnlinePhotoDictionaryForSending())
        }
    }

    fun uploadPhoto(thread: Int, photo: Media) {
        Logger2.info("consumer thread " + thread + " got the photo")
        if (stopped) return

        // The counter value becomes part of the CDN path and is decremented again if the upload
        // fails.
        val currentUploadedPhotoNumber = uploadCount.incrementAndGet()
        val originalFilename = photo.filenameSuffix()

        // The number is appended to the timestamp with no separator. For example, session abc,
        // time 1234, count 7 and suffix .jpg give abc-12347.jpg.
        val cdnHashedFilePath = "$uploadSessionId-${System.currentTimeMillis()}$currentUploadedPhotoNumber$originalFilename"

        // Decoding and resizing run under the shared lock, so at most one image is processed at a
        // time. A missing result stops the whole batch, reports it, shows a toast and returns.
        val file = synchronized(lock) {
            val file = getRightlySizedImgFromAssetWithFilename(context, photo, resizingLogic, cdnHashedFilePath)

            if (file?.exists() != true) {
                stop(false)
                Logger2.report(Exception("Upload file null or doesn't exist: ${file?.absolutePath}, resizingLogic: $resizingLogic, filename: $cdnHashedFilePath"))
                runDelayed(0L) { context.showToastRes(R.string.failed_to_load_image) }
                null
            } else file
        } ?: return

        // There are 11 slots, for buckets 0 to 10, so 100% (bucket 10) is logged too.
        val progressLogged = BooleanArray(11) // Will hold a boolean for every 10% milestone
        var lastPercentage = -1

        Logger2.info("currentUploadCount = $currentUploadedPhotoNumber")

        uploadFileToS3Defaults(
            context,
            file,
            pathOnCdn = "original",
            replaceStartPathOnCdn = false,
            fileExtension = originalFilename.removePrefix("."),
            bucket = "temp-uploads.example",
            folder = "virginia",
            progressBytes = { progress: Float ->
                photo.progress = progress

                val percentage = (progress * 100).toInt()

                val bucket = (progress * 10).toInt() // Get a 0 - 10 bucket given the percentage, e.g. 36% -> 3

                if (bucket < progressLogged.size && !progressLogged[bucket]) { // Only log every bucket increase (the last would be 100%)
                    // Each 10% bucket is logged once per photo, however many callbacks fall into
                    // it.
                    progressLogged[bucket] = true
                    Logger2.info("$thread: Image ${currentUploadedPhotoNumber} progress: ${progress * 100}%, ${photo.mediaId}")
                }

                if (percentage != lastPercentage) {
                    // A progress event is posted only when this photo's whole percentage changes.
                    lastPercentage = percentage

                    val itemCount: Int = photos.size
                    val sum = photos.map { it.progress }.sum()

                    // Overall progress is the mean over all photos. For example, progress values
                    // 1, 0.5 and 0 give 0.5, which is posted as 50.
                    val totalProgress = sum / itemCount.toFloat()
                    Logger2.debug("totalProgress: $totalProgress")

                    Event(
                        "cmdPhotoUploadProgressUpdate",
                        number = (totalProgress * 100).toInt(),
                        brandKitContext = brandKitContext,
                        flow = flow
                    ).post(0L)
                }

                !stopped
            },
            completion = { state: FileUpload, url: String, key: String, _: Boolean ->
                when (state) {
                    // A failure releases the reservation and the counter slot, tells the user,
                    // then stops the batch, which posts cancellation events for the remaining
                    // photos.
                    FileUpload.FAILED -> {
                        removeFromUploading(photo)
                        uploadCount.decrementAndGet()
                        Exception("FileUpload.FAILED when uploading for flow: $flow, fallback failed too").also {
                            Logger2.warn(it)
                        }
                        context.showToastRes(R.string.failed_to_upload_selected_image_please_try_again)
                        stop(false)
                    }

                    // The follow-up runs through doAsyncDefault. Any throwable resets this photo's
                    // progress, releases it and stops the batch.
                    FileUpload.COMPLETED ->
                        context.doAsyncDefault {
                            try {
                                if (scrapbookId != null)
                                    callUploadAsyncForPhoto(photo, thread, key)
                                else
                                    onPhotoUploaded(photo, thread, url)
                            } catch (t: Throwable) {
                                Logger2.log(t, 6)
                                photo.progress = 0f
                                removeFromUploading(photo)
                                stop(false)
                            }
                        }

                    // A cancelled upload leaves its reservation in place; stop is expected to have
                    // run already.
                    FileUpload.CANCELED ->
                        Logger2.info("Media upload cancelled, doing nothing")

                    else -> {}
                }
            }
        )
    }

    /**
     * silently skips the cmdPhotoUploadCancelled events and is used for cancel events received in
     * onEvent.
     */
    fun stop(silently: Boolean) {
        synchronized(lock) {
            // When already idle this is a no-op, so repeated stops, or a stop after
            // sendUploadedPhotos, post nothing twice.
            if (!idle) {
                Logger2.info("EditorUploader.stop()")

                when {
                    silently -> Logger2.info("EditorUploader stopped silently (probably as part of deleting element)")
                    photos.isNotEmpty() -> photos.forEach {
                        Event(
                            "cmdPhotoUploadCancelled",
                            brandKitContext = brandKitContext,
                            media = it,
                            flow = flow
                        ).post(0L)
                    }
                    else -> Logger2.info("No photos, unable to send cmdPhotoUploadCancelled")
                }

                // Deletes the resized files written into the upload folder.
                context.uploadFolder()?.deleteRecursively()
                unsubscribeFromEvents(this)

                stopped = true

                if (executor != null) {
                    // The executor is shut down through doAsyncDefault, not while holding the
                    // lock. shutdownNow interrupts the worker threads.
                    doAsyncDefault {
                        executor!!.shutdownNow()
                    }
                }

                idle = true
            }
        }
    }
}
