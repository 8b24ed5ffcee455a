/*
 * On the UI thread, posts a cmdAddVideoPart event carrying the project and new part, then hands
 * that part to the callback with no error.
 */
package com.dorderio.app.model

import android.content.Context

class AddAudioSuccess(private val project: VideoProject, private val part: VideoPart,
                                    private val callback: (VideoPart?, Throwable?) -> Unit) : (Context) -> Unit {
    override fun invoke(context: Context) {
        Event("cmdAddVideoPart", obj = project, data = part).post(0)
        callback(part, null)
    }
}
