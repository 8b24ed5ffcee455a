/*
 * Removes a deleted part's files from disk in the background, keeping any file that a saved
 * project still references.
 */
package com.dorderio.app.model

import org.jetbrains.anko.AnkoAsyncContext
import java.io.File

class DeletePartTask(private val part: VideoPart) : (AnkoAsyncContext<*>) -> Unit {
    override fun invoke(asyncContext: AnkoAsyncContext<*>) {
        // Nothing to remove: no local file, and either no source URI or the source is already the
        // cache file itself.
        if (part.localPath == null && (part.sourceUri == null || part.sourceUri == part.cachePath))
            return

        // Files are only removed when no other project still references them
        val projects = VideoProject.getAllProjects()
        part.localPath?.let {
            if (projects.none { it.parts.any { it.localPath == part.localPath } })
                File(it).delete()
        }
        part.sourceUri?.let { sourceUri ->
            if (sourceUri != part.cachePath && projects.none { it.parts.any { it.cachePath == part.cachePath } })
                File(part.cachePath!!).delete()
        }
    }
}
