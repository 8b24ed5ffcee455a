package app.editor

import com.dorderio.app.Screen
import com.dorderio.app.activity.MediaPickingFlow
import com.dorderio.app.fragments.editor.VideoParts
import com.dorderio.app.model.VideoPart
import java.util.ArrayList

class AudioPartsFragment : VideoParts() {
    override val screen = Screen.AUDIO_PARTS

    /**
     * Only the project's audio parts are listed (the "currently added" audio page); VideoPart has
     * no separate enabled flag.
     */
    override val cache: MutableList<VideoPart> get() = super.cache.orEmpty().filterTo(ArrayList()) { it.isAudio }

    /**
     * Only audio parts open a picker. The index is remembered so the picked audio is inserted at
     * that position.
     */
    override fun pickMedia(index: Int, type: VideoPart.Type) {
        if (type == VideoPart.Type.AUDIO) {
            addPosition = index
            pager?.setPage(Screen.DEVICE_AUDIO_PICKER)
        }
    }

    override fun isEmptyViewEnabled() = false

    override val pickingFlows = listOf(MediaPickingFlow.EDITOR_AUDIO)

    /**
     * The offset is 1, so item positions are shifted by one.
     */
    override val itemOffset get() = 1
}
