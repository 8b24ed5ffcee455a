/*
 * Background job that copies a video project on disk. It builds a new project with a derived
 * title, copies the export file for each aspect whose export is up to date, clones the parts and
 * stickers, saves, and then posts DuplicateProjectInsert to the UI thread. Any error thrown is
 * logged and posted as DuplicateProjectError instead.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.VideoProject
import app.billing2.Defaults
import com.dorderio.core.util.logError
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

internal class DuplicateProjectWork(val project: VideoProject, val position: Int) : (AnkoAsyncContext<Projects>) -> Unit {
    override fun invoke(it: AnkoAsyncContext<Projects>) {
        val error = try {
            val duplicate = VideoProject()
            // A title that starts with the original's id is replaced by the new project's own id.
            duplicate.title = if (project.title.startsWith(project.id, false)) duplicate.id else {
                var title = project.title
                // Drop a trailing numeric suffix such as "-2"
                if (Regex(".+?-[0-9]+").matches(title))
                    // For example, Intro-3 becomes Intro, and a-b-4 becomes a-b.
                    title = title.substringBeforeLast('-')
                title
            }
            duplicate.lastModifiedMs = project.lastModifiedMs
            duplicate.sortKey = project.sortKey

            for (aspect in Defaults.VIDEO_FILE_EXTENSION_OPTIONS.values.toList()) {
                // If the activity is gone, the job returns here and posts neither result, possibly
                // after some files have already been copied.
                if (project.isExportUpToDate(it.weakRef.get()?.activity ?: return, aspect)) {
                    val file = project.getExportFile(it.weakRef.get()?.activity ?: return, aspect)
                    val copy = duplicate.getExportFile(it.weakRef.get()?.activity ?: return, aspect)
                    file.copyTo(copy, true)
                    copy.setLastModified(file.lastModified())
                }
            }

            duplicate.parts = project.parts.mapTo(java.util.concurrent.CopyOnWriteArrayList()) { part -> part.clone() }
            duplicate.setStickerElements(project.getStickerElementsJson())
            duplicate.save()

            it.uiThread(DuplicateProjectInsert(position, duplicate))
            null
        } catch (e: Throwable) {
            logError(e, 6)
            e
        }

        if (error != null)
            it.uiThread(DuplicateProjectError(error))
    }
}
