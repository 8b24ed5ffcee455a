/*
 * Runs on a background thread to turn an activity-result intent into an image, then posts the
 * result to the UI thread. The intent's action, data string, data URI and stream extra choose
 * between ImageProvider.fromIntent and fromUri. Results go through FetchImageUiUpdate and thrown
 * errors through FetchImageFailure, each only while the progress dialog is showing.
 */
package com.dorderio.core.util

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import android.provider.MediaStore
import org.jetbrains.anko.AnkoAsyncContext as AsyncContext
import com.dorderio.core.util.Logger2
import app.search.StoragePermissions
import java.lang.ref.WeakReference
import org.jetbrains.anko.uiThread

class FetchImageTask(
    private val data: Intent?,
    private val progressRef: WeakReference<Dialog>,
    private val action: (ImageProvider.Companion.Image?) -> Unit
) : (AsyncContext<Activity>) -> Unit {

    // region WORK
    override fun invoke(ctx: AsyncContext<Activity>) {
        try {
            var hasStoragePermission = false

            // A null intent or a camera-capture action is read by fromIntent, and each `?: return`
            // ends invoke without any callback once the activity is gone.
            val image =
                    if (data == null || data.action == MediaStore.ACTION_IMAGE_CAPTURE) {
                        ImageProvider.fromIntent(ctx.weakRef.get() ?: return, data)
                    } else {
                        val dataString = data.dataString

                        // When the provider's own content URI string contains the intent's data
                        // string, fromIntent reads the intent.
                        if (dataString == null || !ImageProvider.contentUri.toString().contains(dataString, false)) {
                            // With neither a data URI nor a stream extra, only an intent without
                            // an action is read, and any other gives null.
                            if (data.data == null && !data.hasExtra(Intent.EXTRA_STREAM)) {
                                if (data.action == null) {
                                    ImageProvider.fromIntent(ctx.weakRef.get() ?: return, data)
                                } else
                                    null
                            } else {
                                // hasStoragePermission ends up true only when fromUri returned
                                // null while the images permission is granted.
                                getIntentUri(data)!!.let { uri ->
                                    ImageProvider.fromUri(uri, ctx.weakRef.get() ?: return).also { image ->
                                        hasStoragePermission =
                                                image == null &&
                                                ContextCompat.checkSelfPermission(ctx.weakRef.get() ?: return, StoragePermissions.imagesPermission) == PackageManager.PERMISSION_GRANTED
                                    }
                                }
                            }
                        } else
                            ImageProvider.fromIntent(ctx.weakRef.get() ?: return, data)
                    }

            if (image != null) {
                ctx.weakRef.get()?.let { scanMediaFile(it, image.uri) }
            } else if (!hasStoragePermission)
                Logger2.log(Exception("Failed to create image from intent ${data?.let { it.toUri(0) }}"))

            // If the dialog was dismissed or collected, the callback is never called.
            if (progressRef.get()?.isShowing == true) {
                ctx.uiThread(FetchImageUiUpdate(progressRef, hasStoragePermission, action, image))
            }
        } catch (error: Throwable) {
            Logger2.e(error, 6)
            if (progressRef.get()?.isShowing == true) {
                ctx.uiThread(FetchImageFailure(progressRef, action))
            }
        }
    }
    // endregion
}
