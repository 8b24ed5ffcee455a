/*
 * Runs on an activity to close the progress dialog, if it still exists, and pass a null image to
 * the callback.
 */
package com.dorderio.core.util

import android.app.Activity
import android.app.Dialog
import java.lang.ref.WeakReference

class FetchImageFailure(
    private val progressRef: WeakReference<Dialog>,
    private val action: (ImageProvider.Companion.Image?) -> Unit
) : (Activity) -> Unit {

    // region UI
    override fun invoke(activity: Activity) {
        progressRef.get()?.dismissSafely()
        action(null)
    }
    // endregion
}
