/*
 * True when the project's export file, named with its assembled file extension, already exists for
 * this context.
 */
package com.dorderio.app.widget

import android.content.Context
import com.dorderio.app.model.VideoProject

object VideoActionExportExists : Function2<VideoProject, Context, Boolean> {
    override fun invoke(project: VideoProject, context: Context) = project.getExportFile(context, project.assembledFileExtension).exists()
}
