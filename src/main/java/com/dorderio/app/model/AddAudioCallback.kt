/*
 * Runs once an audio part has been built off the main thread; it stores any part in the project
 * and switches to the UI thread to report success or failure.
 */
package com.dorderio.app.model

import android.content.Context
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

class AddAudioCallback(private val project: VideoProject, private val callback: (VideoPart?, Throwable?) -> Unit) :
        (AnkoAsyncContext<Context>, VideoPart?, Throwable?) -> Unit {
    override fun invoke(asyncContext: AnkoAsyncContext<Context>, part: VideoPart?, e: Throwable?) {
        part?.let {
            // Audio is always inserted at index 0, ahead of every existing part, then the project
            // is saved.
            project.parts.add(0, it)
            project.save(true)
            asyncContext.uiThread(AddAudioSuccess(project, it, callback))
        } ?: asyncContext.uiThread(AddAudioFailure(callback, e))
    }
}
