/*
 * True unless the context is a VideoActionHost whose brand kit context is set; a non-host context
 * counts as true.
 */
package com.dorderio.app.widget

import android.content.Context
import com.dorderio.app.model.VideoProject

object VideoActionUploadToMyAssets : Function2<VideoProject, Context, Boolean> {
    override fun invoke(project: VideoProject, context: Context) =
        (context as? VideoAction.VideoActionHost)?.let { it.brandKitContext == null } ?: true
}
