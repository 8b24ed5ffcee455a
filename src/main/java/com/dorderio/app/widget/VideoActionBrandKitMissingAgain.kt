/*
 * Yields false only for a VideoActionHost that already has a brand kit context; a non-host context
 * gives true, and a host without one shows the picker and gives true.
 */
package com.dorderio.app.widget

import android.content.Context
import com.dorderio.app.model.VideoProject

object VideoActionBrandKitMissingAgain : Function2<VideoProject, Context, Boolean> {
    override fun invoke(project: VideoProject, context: Context) = !((context as? VideoAction.VideoActionHost)?.let { host ->
        val brandKitMissing = host.brandKitContext == null

        if (brandKitMissing) {
            host.showBrandKitPicker()
            true
        } else
            false
    } == false)
}
