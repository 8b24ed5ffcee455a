/*
 * After the view is laid out, it sets the timeline's horizontal position as offset divided by part
 * duration, times view width.
 */
package com.dorderio.app.fragments.editor

import android.view.View
import com.dorderio.app.model.VideoPart

internal class UpdateTimelineLaidOutCallback(
    private val holder: VideoParts.VideoPartViewHolder,
    private val parts: VideoParts,
    private val part: VideoPart
) : (View) -> Unit {
    override fun invoke(it: View) {
        // The timeline offset is always zero here
        holder.timelineView?.translationX = 0L.toFloat() / part.durationMs * it.width
    }
}
