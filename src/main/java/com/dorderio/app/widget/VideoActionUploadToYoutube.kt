/*
 * Gives false only for a VideoActionHost with a brand kit context set; otherwise true, opening the
 * brand kit picker when such a host has none.
 */
package com.dorderio.app.widget

import android.content.Context
import com.dorderio.app.model.VideoProject

object VideoActionUploadToYoutube : Function2<VideoProject, Context, Boolean> {
    override fun invoke(project: VideoProject, context: Context) = !((context as? VideoAction.VideoActionHost)?.let { host ->
        val brandKitMissing = host.brandKitContext == null

        if (brandKitMissing) {
            host.showBrandKitPicker()
            true
        } else
            false
    } == false)
}
