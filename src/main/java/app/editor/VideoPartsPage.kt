/*
 * Horizontal list for ordering video parts. It adds editor audio to the inherited picking flows
 * and hides placeholder parts.
 */
package app.editor

import android.os.Bundle
import resources.dpToPxInt
import com.dorderio.app.Screen
import com.dorderio.app.activity.MediaPickingFlow
import com.dorderio.app.fragments.editor.VideoParts
import com.dorderio.app.utilities.test.editor
import com.dorderio.certificates.R

class VideoPartsPage : VideoParts() {
    override val screen = Screen.VIDEO_PART_ORDER

    val retainable = 1

    override val pickingFlows: List<MediaPickingFlow> = super.pickingFlows + MediaPickingFlow.EDITOR_AUDIO

    override val defaultBackground = R.color.video_parts_background

    override val isHorizontalList = true

    override val cache get() = super.cache.orEmpty().filter { !it.isPlaceholder }

    /**
     * Index of the first non-placeholder part, for example 2 for [placeholder, placeholder, clip];
     * it is -1 when every part is a placeholder or there are none.
     */
    override val indexOffset
        get() = project.parts.indexOfFirst { !it.isPlaceholder }

    override fun loadData2(savedInstanceState: Bundle?) {
        super.loadData2(savedInstanceState)

        editor.videoPartList.set(recyclerView)

        recyclerView.setPadding(4.dpToPxInt, 0, 4.dpToPxInt, 0)
    }
}
