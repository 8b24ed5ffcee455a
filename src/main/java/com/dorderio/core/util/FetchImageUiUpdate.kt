package com.dorderio.core.util

import android.app.Activity
import android.app.Dialog
import java.lang.ref.WeakReference

/**
 * Hands the fetched image (null when none could be read) to [action] on the UI thread, after
 * dismissing the progress dialog.
 */
class FetchImageUiUpdate(
    private val progressRef: WeakReference<Dialog>,
    private val hasStoragePermission: Boolean,
    private val action: (ImageProvider.Companion.Image?) -> Unit,
    private val image: ImageProvider.Companion.Image?
) : (Activity) -> Unit {
    /**
     * The dialog is held weakly, so it may already be gone; the action still runs, with the image
     * or null.
     */
    override fun invoke(activity: Activity) {
        progressRef.get()?.dismissSafely()
        action(image)
    }
}
