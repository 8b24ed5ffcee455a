/*
 * Snackbar action for a page mismatch during the image check; it queues a PRINT action for the
 * next save.
 */
package com.dorderio.app.activity.main

import kotlin.jvm.internal.Lambda

internal class DesignEditorActivityImageCheckRetryClick(private val activity: DesignEditorActivity) : Lambda<Unit>(0), () -> Unit {
    override fun invoke() {
        // Retries printing once the next save happens, rather than immediately.
        activity.runActionOnSave(DesignEditorActivity.ActionOnSave.PRINT, asap = false)
    }
}
