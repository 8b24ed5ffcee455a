/*
 * Takes the result of a background video or image import and inserts the part at the requested
 * position. It saves the project and then switches to the UI thread, carrying the pre-insert
 * segment list for syncing. A null part skips the project and forwards the error instead.
 */
package com.dorderio.app.model

import android.content.Context
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

class AddVideoOrImageCallback(
    private val position: Int,
    private val project: VideoProject,
    private val originalSegments: List<VideoPart>,
    private val callback: (VideoPart?, Throwable?) -> Unit
) :
        (AnkoAsyncContext<Context>, VideoPart?, Throwable?) -> Unit {
    override fun invoke(asyncContext: AnkoAsyncContext<Context>, part: VideoPart?, e: Throwable?) {
        part?.let {
            // A negative position or one beyond the list size appends; position equal to size is a
            // valid insert at the end. With 3 parts, position 5 or -1 appends, position 1 inserts
            // second.
            if (position < 0 || project.parts.size < position)
                project.parts.add(it)
            else
                project.parts.add(position, it)

            project.save(true)
            asyncContext.uiThread(AddVideoOrImageSuccess(project, originalSegments, it, callback))
        } ?: asyncContext.uiThread(AddVideoOrImageFailure(callback, e))
    }
}
