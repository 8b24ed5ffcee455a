/*
 * On the UI thread, syncs the project's parts against the segment list captured before the insert,
 * then returns the new segment to the callback.
 */
package com.dorderio.app.model

import android.content.Context

class AddVideoOrImageSuccess(
    private val project: VideoProject,
    private val originalSegments: List<VideoPart>,
    private val segment: VideoPart,
    private val callback: (VideoPart?, Throwable?) -> Unit
) : (Context) -> Unit {
    override fun invoke(context: Context) {
        project.syncParts(originalSegments, part = segment)
        callback(segment, null)
    }
}
