/*
 * Deletes a project in the background, first removing its saved entry and its id from the stored
 * project list. It then clears sticker elements, deletes one export file for each configured video
 * extension, and removes part files not referenced elsewhere.
 */
package com.dorderio.app.model

import android.content.Context
import app.billing2.Defaults
import com.dorderio.app.utilities.prefs
import app.model.StringListTypeFive
import app.model.StringListTypeFour
import org.jetbrains.anko.AnkoAsyncContext
import com.dorderio.core.util.get
import base.remove
import com.dorderio.core.util.set
import java.io.File

class DeleteProjectTask(private val project: VideoProject, private val context: Context) :
        (AnkoAsyncContext<*>) -> Unit {
    override fun invoke(asyncContext: AnkoAsyncContext<*>) {
        // Drops the project's own saved record, keyed by its id.
        prefs.remove("prefsKeyVideoProjectForId_${project.id}")

        // Reads the stored id list, removes this id, and writes the list back; the two type tokens
        // let the string list be read and written generically.
        prefs.set(
            "prefsKeyVideoProjects",
            prefs.get<List<String>>("prefsKeyVideoProjects", StringListTypeFour())
                .toMutableList().also { it.remove(project.id) },
            StringListTypeFive()
        )

        // Clears sticker elements as part of removing the project.
        project.setStickerElements(null)

        // Deletes one export file per configured output option.
        for (output in Defaults.VIDEO_FILE_EXTENSION_OPTIONS.values.toList())
            project.getExportFile(context, output).delete()

        // Files that another saved project still references are kept
        val projects = VideoProject.getAllProjects()
        for (part in project.parts) {
            part.localPath?.let {
                if (projects.none { it.parts.any { it.localPath == part.localPath } }) File(it).delete()
            }
            part.sourceUri?.let { sourceUri ->
                if (sourceUri != part.cachePath && projects.none { it.parts.any { it.cachePath == part.cachePath } })
                    File(part.cachePath!!).delete()
            }
        }
    }
}
