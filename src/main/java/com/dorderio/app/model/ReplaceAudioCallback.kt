/*
 * Finishes replacing an audio part once the new audio has loaded. While still on the async
 * context, it puts the new part into the old part's slot in the project and drops its reversed
 * file. It then switches to the UI thread to announce the change and pass either the part or the
 * error to the callback.
 */
package com.dorderio.app.model

import java.io.File

import android.content.Context
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

class ReplaceAudioCallback(
    private val videoPart: VideoPart,
    private val project: VideoProject,
    private val wasInvalid: Boolean,
    private val callback: (VideoPart?, Throwable?) -> Unit
) {
    operator fun invoke(b: AnkoAsyncContext<Context>, part: VideoPart?, e: Throwable?) {
        if (part != null) {
            // videoPart must still be in project.parts, because its index there is the slot the
            // new part takes.
            project.parts[project.parts.indexOf(videoPart)] = part

            part.reversePath?.let {
                File(it).delete()
                part.clearReversePath()
            }

            // wasInvalid was taken before loading began; if the old part was not a valid segment
            // then, the new one is posted as an added part.
            if (wasInvalid)
                project.setModified(true)

            b.uiThread {
                if (wasInvalid) {
                    Event(
                        "cmdAddVideoPart",
                        part.positionTime.toString(),
                        part.resolveSegmentIndex(project),
                        project = project,
                        part = part
                    ).post(0L)
                } else {
                    part.postUpdate(project, wasInvalid = true)
                }

                callback(part, null)
            }
        } else {
            b.uiThread {
                callback(null, e)
            }
        }
    }
}
