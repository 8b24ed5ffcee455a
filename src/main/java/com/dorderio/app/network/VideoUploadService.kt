/*
 * Registers a video as an asset in a brand kit folder, either from a local file that is uploaded
 * first or from an http URL used as is. processIntent reads the brand kit context, folder id and
 * editor flag from the intent, and hands the intent to the superclass when no context is given. A
 * local file is probed for duration and size, rejected when unreadable or too long, uploaded, and
 * its resulting URL passed to uploadVideo. uploadVideo creates the asset on the server, sending a
 * second request to correct it when the reply differs. finishUpload then adds it to the cached
 * folder list, notifies or selects it in the editor, and posts an update event.
 */
package com.dorderio.app.network

import android.app.PendingIntent
import android.content.Intent
import com.dorderio.app.RedirectActivity
import com.dorderio.app.activity.MediaPickingFlow
import com.dorderio.app.fragments.library.BrandKitAssetType
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.model.Event
import com.dorderio.app.model.FileAction
import com.dorderio.app.model.getBrandKitCacheMapF
import com.dorderio.app.utilities.RedirectTarget
import com.dorderio.app.utilities.isVideoAssemblyEnabled
import com.dorderio.app.utilities.pingForLinkThatIsGenerating
import com.dorderio.app.utilities.toJsonBody
import com.dorderio.certificates.R
import com.dorderio.core.util.VideoProvider
import com.dorderio.core.util.fetch
import com.dorderio.core.util.picasso
import com.dorderio.core.util.pendingIntentFlags
import app.billing2.AnalyticsLogger
import app.billing2.Defaults
import app.resources.EnvironmentConfig
import com.dorderio.core.util.FragmentArgs
import app.util.ThemeUtils
import java.io.File
import java.util.concurrent.TimeUnit
import app.model.VideoAsset
import app.search.isHttpUrl

/**
 * Not resumable, so an interrupted upload is not continued.
 */
class VideoUploadService : FileUploadService() {

    companion object {
        /**
         * Width and height of 0 mean the size is unknown, which is what URL uploads pass. The
         * result arrives through notifications and posted events, not a return value.
         */
        fun uploadVideo(
            service: VideoUploadService,
            intent: Intent,
            url: String,
            path: String,
            width: Int,
            height: Int,
            context: BrandKitContext,
            folderId: Long,
            useInEditorAfterUploadToBrandKit: Boolean
        ) {
            val element = VideoAsset()
            // The asset name is the last path segment, so for a URL it is the part after the final
            // slash.
            element.name = File(path).name

            service.buildNotificationDefaults(
                path,
                ThemeUtils.formatString(R.string.uploading_s, element.name),
                indeterminate = true,
                showCancel = true,
                ongoing = true
            )

            // The video folders hold VideoAssets only
            @Suppress("UNCHECKED_CAST")
            val list = getBrandKitCacheMapF(context)[folderId] as MutableList<VideoAsset>?
            val type = BrandKitAssetType.VIDEO
            val endpoint = type.buildEndpoint(context.isCompany)
            // When the folder is not in the cache, the asset is flagged as ordered instead of
            // being given an order. Otherwise it gets the last cached order plus one: a last order
            // of 4 gives 5, and an empty cached list gives 0 + 1 = 1.
            if (list == null)
                element.ordered = true
            else {
                element.order = (list.lastOrNull()?.order ?: 0) + 1
            }
            element.folderId = folderId
            element.file = url
            AnalyticsLogger.logEventSimple("Add library $type", true, true)
            // The callback receives the server reply. Data present means the asset was created;
            // otherwise the reply decides between a connection hint and a contact hint.
            FirestarterK<Any?>(
                ThemeUtils.getActivity(service),
                endpoint,
                toJsonBody(element.toJson()),
                EnvironmentConfig.getApiUrl()
            ) {
                val firstResultJson = it.data
                if (firstResultJson != null) {
                    var newElement = VideoAsset(firstResultJson)
                    // The server-assigned order is copied onto the local element and the ordered
                    // flag is cleared. If a patch follows, it then carries the server's order
                    // together with the name and folder that were first sent.
                    element.ordered = false
                    element.order = newElement.order
                    // Patch the created asset when its name or folder differs from what was sent
                    if (newElement.name != element.name || newElement.folderId != folderId) {
                        // Targets the created asset by id. If this reply has no data, the asset
                        // from the first reply is still finished.
                        FirestarterK<Any?>(
                            ThemeUtils.getActivity(service),
                            "$endpoint/${newElement.id}",
                            toJsonBody(element.toJson()),
                            EnvironmentConfig.getApiUrl(),
                            method = MethodType.PATCH
                        ) {
                            val secondResultJson = it.data
                            if (secondResultJson != null) {
                                newElement = VideoAsset(secondResultJson)
                            }
                            finishUpload(
                                newElement,
                                width,
                                height,
                                list,
                                useInEditorAfterUploadToBrandKit,
                                service,
                                path,
                                context
                            )
                        }
                    } else {
                        finishUpload(
                            newElement,
                            width,
                            height,
                            list,
                            useInEditorAfterUploadToBrandKit,
                            service,
                            path,
                            context
                        )
                    }
                } else if (it.noConnection) {
                    service.notifyFailureWithHint(intent, path, extra = ThemeUtils.getString(R.string.please_check_your_connection))
                } else {
                    service.notifyFailureWithHint(intent, path, extra = ThemeUtils.getString(R.string.could_not_access_your_brand_kit), action = FileAction.CONTACT)
                }
            }
        }

        private fun finishUpload(
            element: VideoAsset,
            width: Int,
            height: Int,
            list: MutableList<VideoAsset>?,
            useInEditorAfterUploadToBrandKit: Boolean,
            service: VideoUploadService,
            path: String,
            context: BrandKitContext
        ) {
            element.justCreated = true

            // Size is only set when both dimensions are positive, so URL uploads keep the default
            // size here.
            if (width > 0 && height > 0) {
                element.size.width = width.toFloat()
                element.size.height = height.toFloat()
            }

            // The newest asset goes to the front of the cached folder list. Nothing changes when
            // the folder is not cached.
            list?.add(0, element)

            if (!useInEditorAfterUploadToBrandKit) {
                // The request code comes from the path's notification id, so each upload has its
                // own pending intent. It opens the redirect screen on the video target, marked as
                // company or personal assets.
                val stackBuilderIntent = PendingIntent.getActivity(
                    service,
                    NotificationService.NotificationIds.getId(path),
                    FragmentArgs.createIntent(
                        service, RedirectActivity::class.java,
                        "index" to RedirectTarget.ADD_VIDEO.ordinal,
                        "item" to context.isCompany.toString()
                    ), pendingIntentFlags()
                )
                // The same intent serves as the tap target and as a button labelled with the
                // workspace or personal asset section.
                service.notifyUploadSucceeded(path, ThemeUtils.getString(R.string.finished), viewInstructionsIntent = stackBuilderIntent) { notificationBuilder ->
                    notificationBuilder.addAction(
                        R.drawable.ic_launch_24dp,
                        ThemeUtils.formatString(
                            R.string.go_to_s,
                            "'${ThemeUtils.getString(if (context.isCompany) R.string.workspace_assets else R.string.my_assets)}'"
                        ),
                        stackBuilderIntent
                    )
                }
            } else {
                // With known dimensions the asset is selected at once. Otherwise the code waits
                // for its thumbnail to become available, showing a progress notification in the
                // meantime.
                if (width > 0 && height > 0)
                    selectUploadedElement(context, service, path, element)
                else {
                    pingForLinkThatIsGenerating(element.thumbUrl, service, 45, service.keepPinging, { s, messageRes ->
                        s.buildNotificationDefaults(path, ThemeUtils.getString(messageRes), indeterminate = true, ongoing = true)
                    }) { _, _, _ ->
                        picasso
                            .load(element.thumbUrl)
                            .fetch(service) { bitmap ->
                                bitmap?.let {
                                    element.size.width = it.width.toFloat()
                                    element.size.height = it.height.toFloat()
                                }

                                selectUploadedElement(context, service, path, element)
                            }
                    }
                }
            }

            // Posted on every path through finishUpload, editor flag or not, with the path's
            // notification id attached. The selection in the other branch may arrive later than
            // this.
            Event(
                "cmdBrandKitItemsUpdated",
                number = NotificationService.NotificationIds.getId(path),
                item = BrandKitAssetType.VIDEO,
                flag = true
            ).post(0L)
        }

        private fun selectUploadedElement(
            context: BrandKitContext,
            service: VideoUploadService,
            path: String,
            element: VideoAsset
        ) {
            // The upload notification is hidden before the editor receives the selected asset.
            service.hideNotification(path, true)

            Event("cmdBrandKitElementSelected", item = element, extra = context, flow = MediaPickingFlow.EDITOR_VIDEO).post(0L)
        }
    }

    override val isResumable: Boolean get() = false

    override val statusText get() = getProcessingText()

    override fun processIntent(intent: Intent) {
        // The context is stored as an enum ordinal. A missing or negative extra gives null, and
        // for example 1 gives values()[1].
        val context = intent.getIntExtra("argBrandKitContext", -1).takeIf { it > -1 }?.let { BrandKitContext.values()[it] }
        val useInEditorAfterUploadToBrandKit = intent.getBooleanExtra("argUseInEditorAfterUploadToBrandKit", false)
        val folderId = intent.getLongExtra("argFolderId", 0L)

        // Without a brand kit context, the intent is treated as an ordinary file upload by the
        // superclass.
        if (context == null) {
            super.processIntent(intent)
            return
        }

        intent.getFile { file ->
            val url = intent.getStringExtra("item")?.takeIf { it.isHttpUrl }
            // The path falls back to the URL and then to an empty string; it keys the
            // notifications.
            val path = file?.path ?: url ?: ""

            // A URL skips probing and uploading and is registered directly with unknown size.
            if (url != null) {
                uploadVideo(this, intent, url, path, 0, 0, context, folderId, useInEditorAfterUploadToBrandKit)
            } else {
                buildNotificationDefaults(
                        path,
                        ThemeUtils.formatString(R.string.trying_to_read_s, File(path).name),
                        indeterminate = true,
                        showCancel = true,
                        ongoing = true
                    )

                VideoProvider.loadInfo(path) { info ->
                    val (duration, width, height) = info?.run {
                        Triple(duration, this.width, this.height)
                    } ?: Triple(0L, 0, 0)

                    // The file is only called unreadable when duration, width and height are all
                    // below 1; any single positive value lets it continue.
                    if (duration < 1 && width < 1 && height < 1) {
                        notifyFailureWithHint(null, path, extra = ThemeUtils.getString(R.string.unable_open_file))
                    } else if (Defaults.VIDEO_LENGTH_LIMIT_MILLIS in 1 until duration) {
                        notifyFailureWithHint(null, path, extra = ThemeUtils.formatString(R.string.videos_are_limited_to_no_longer_than_d_seconds, TimeUnit.MILLISECONDS.toSeconds(Defaults.VIDEO_LENGTH_LIMIT_MILLIS)))
                    } else {
                        // When no local file was resolved, nothing further happens for this
                        // intent.
                        file?.let {
                            upload(
                                intent,
                                file = it,
                                path = path
                            ) { url ->
                                uploadVideo(this, intent, url, path, width, height, context, folderId, useInEditorAfterUploadToBrandKit)
                            }
                        }
                    }
                }
            }
        }
    }
}
