/*
 * Base for setup screens whose brand kit assets are images: binding an asset opens the photo
 * picker, and bus events then drive selection, upload progress and completion. Upload events are
 * handled only when their flow matches this screen's media picking flow and their payload is the
 * same brand kit context instance, so uploads from other screens are ignored. Selected media that
 * can be uploaded goes through EditorUploader, and other media gets a cmdPhotoUploaded event
 * posted directly, so both paths end in onPhotoUploaded.
 */
package com.dorderio.app.fragments.tour

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.model.BrandKitAsset
import com.dorderio.app.activity.MediaPickingFlow
import com.dorderio.app.activity.PhotoPickerActivity
import com.dorderio.app.model.Event
import com.dorderio.app.model.Media
import com.dorderio.app.network.EditorUploader
import com.dorderio.core.base.runDelayed
import com.dorderio.core.view.ProgressBar
import helpers.createIntent

abstract class PlaceholderImageAssetSetup<T : BrandKitAsset>(
    vararg pairs: Pair<String, Int>
) : PlaceholderAssetSetup<T>(*pairs) {
    /**
     * Passes the picking flow name, the brand kit context ordinal and the item's type as intent
     * extras; a null item sends a null type.
     */
    final override fun onAssetBound(holder: ViewGroup, key: String, item: T?) {
        val pairs = arrayOf<Pair<String, Any?>>(
            "argMediaPickingFlow" to mediaPickingFlow.name,
            "argBrandKitContext" to brandKitContext.ordinal,
            "item" to item?.type
        )
        startActivity(activity?.let { createIntent(it, PhotoPickerActivity::class.java, *pairs) })
    }

    abstract val mediaPickingFlow: MediaPickingFlow
    abstract fun getProgressContainer(): FrameLayout?
    abstract fun getProgressBar(): ProgressBar?

    abstract fun onPhotoUploaded(media: Media)

    fun onEventMainThread(event: Event) {
        when (event.command) {
            "cmdBrandKitElementSelected" -> {
                val asset = event.payload as? BrandKitAsset
                if (asset != null) {
                    // Replaces or adds the chosen asset under editedKey; payloads that are not a
                    // BrandKitAsset are ignored.
                    updateOrAddAsset(asset as T, editedKey)
                }
            }
            "cmdPhotoUploadProgressUpdate" -> {
                if (event.flow == mediaPickingFlow && event.payload === brandKitContext) {
                    getProgressContainer()?.visibility = View.VISIBLE
                    val progress = event.number
                    // Zero or less is ignored; at 100 the bar is made indeterminate through
                    // runDelayed(10), and any value in between first turns indeterminate mode off,
                    // e.g. 40 arriving after selection gives a determinate bar at 40.
                    if (progress > 0) {
                        if (progress == 100) {
                            runDelayed(10) {
                                getProgressBar()?.isIndeterminate = true
                            }
                        } else if (getProgressBar()?.isIndeterminate == true) {
                            getProgressBar()?.isIndeterminate = false
                        }

                        getProgressBar()?.progress = progress
                    }
                }
            }
            "cmdPhotoUploaded" -> {
                if (event.flow == mediaPickingFlow && event.payload === brandKitContext) {
                    getProgressContainer()?.visibility = View.GONE
                    val media = event.media!!
                    onPhotoUploaded(media)
                }
            }
            "cmdMediaSelected" -> {
                if (event.flow == mediaPickingFlow && event.payload === brandKitContext) {
                    getProgressContainer()?.visibility = View.VISIBLE
                    // The bar stays indeterminate until the first progress update above zero
                    // arrives.
                    getProgressBar()?.isIndeterminate = true
                    val media = event.media!!

                    if (media.isUploadable()) {
                        val activity = activity ?: return
                        EditorUploader(
                            activity,
                            listOf(media),
                            EditorUploader.PhotoResizingLogic.Original,
                            null,
                            event.flow!!,
                            brandKitContext
                        ).startUploads()
                    } else {
                        // Media that is not uploadable skips the uploader; a URL ending in .svg,
                        // in any case, marks the extension as svg before the uploaded event is
                        // posted.
                        if (media.url?.endsWith(".svg", ignoreCase = true) == true)
                            media.confirmedExtension = "svg"
                        Event(
                            "cmdPhotoUploaded",
                            flow = event.flow,
                            payload = brandKitContext,
                            media = media
                        ).post(0)
                    }
                }
            }
            "cmdPhotoUploadCancelled" -> {
                if (event.flow == mediaPickingFlow && event.payload === brandKitContext) {
                    getProgressContainer()?.visibility = View.GONE
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    override fun clearViewCache() {
        extras.clear()
    }

    val extras = LinkedHashMap<Any?, Any?>()
}
