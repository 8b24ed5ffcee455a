package base

import app.editor.PaginatedScrollLockFragment
import com.dorderio.app.model.VideoPart

/**
 * A list of the parts of the video being edited, shown in the editor with the scroll lock of the
 * editor's pull-out lists. Subclasses load the device media the user adds from.
 */
abstract class EditorListFragment : PaginatedScrollLockFragment<VideoPart>() {
    /** Loads the device media, first asking for the storage permission when it is missing. */
    abstract fun loadMediaOrRequestPermission()

    /** Whether [item] is drawn as a secondary row (a narrower one, e.g. an audio track). */
    open fun isSecondaryItem(item: VideoPart): Boolean = false

    /** Called with the parts just added to the list. */
    open fun onItemAdded(added: Collection<VideoPart>?) {}
}
