/*
 * Lists the VideoPart.Type values that have a transition title, in one unpaginated page. A click
 * may close the host activity and then posts a cmdTransitionSelected event carrying the chosen
 * type and the media-picking flow read from the fragment arguments.
 */
package app.formats

import android.os.Bundle
import android.view.View
import android.widget.TextView
import app.editor.PaginatedScrollLockFragment
import app.search.FragmentUtils
import com.dorderio.app.Screen
import com.dorderio.app.activity.MediaPickingFlow
import com.dorderio.app.activity.main.EditorActivity
import com.dorderio.app.model.Event
import com.dorderio.app.model.VideoPart
import com.dorderio.certificates.R
import com.dorderio.core.activity.ContainerActivity
import com.dorderio.core.base.recycler.RecyclerViewHolder
import com.dorderio.core.fragment.RecyclerScreenFragment

class TransitionPickerFragment : PaginatedScrollLockFragment<VideoPart.Type>() {
    override val screen = Screen.VIDEO_TRANSITION_PICKER

    inner class TypeViewHolder(v: View) : RecyclerScreenFragment<VideoPart.Type>.BaseRecyclerHolder(v, 0) {
        val titleView = v.findViewById<TextView>(R.id.tvName)

        override fun bind(i: Int, item: VideoPart.Type) {
            // A type without a transition title falls back to addTextId for its label.
            titleView.setText(item.transitionTitleId ?: item.addTextId)
        }
    }

    /**
     * This default applies unless the fragment arguments carry argMediaPickingFlow.
     */
    private var mediaPickingFlow = MediaPickingFlow.EDITOR_VIDEO

    override fun getLayoutId() = R.layout.fragment_media_source_picker

    override fun getLayoutRes(viewType: Int) = R.layout.item_transition

    override val isPaginationEnabled get() = false

    override val isPageLoading get() = false

    /**
     * The filter runs on every read, so callers get a newly built list each time.
     */
    override val cache: List<VideoPart.Type> get() = VideoPart.Type.values().filter { it.hasTransitionTitle }

    override fun onItemClick(i: Int, v: View) {
        val type = items[i]
        val isEditor = mediaPickingFlow == MediaPickingFlow.EDITOR_VIDEO

        fun dismiss() {
            // The activity stays open only for the editor video flow inside an EditorActivity that
            // is not a ContainerActivity; every other case finishes it.
            if (!isEditor || activity !is EditorActivity || activity is ContainerActivity)
                activity?.finish()
        }

        dismiss()

        // dismiss runs before the post; outside the editor flow the event is posted with a delay
        // of 500 instead of 0.
        Event("cmdTransitionSelected", type = type, mediaPickingFlow = mediaPickingFlow).post(if (isEditor) 0L else 500)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (FragmentUtils.getFragmentArgs(this).containsKey("argMediaPickingFlow"))
            mediaPickingFlow = MediaPickingFlow.valueOf(FragmentUtils.getFragmentArgs(this).getString("argMediaPickingFlow")!!)
    }

    override fun createViewHolder(i: Int, v: View): RecyclerViewHolder<VideoPart.Type> = TypeViewHolder(v)

}
