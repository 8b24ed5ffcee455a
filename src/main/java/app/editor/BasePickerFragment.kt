/*
 * Binds the pull-out search box's views to the search handles of the picker chosen by the
 * media-picking flow. It also passes that flow from this fragment's arguments into the arguments
 * of every page fragment it adds, so all pages share one flow.
 */
package app.editor

import android.os.Bundle
import app.search.FragmentUtils
import app.util.FragmentScreen
import com.dorderio.app.activity.MediaPickingFlow
import com.dorderio.app.utilities.test.audioPicker
import com.dorderio.app.utilities.test.imagePicker
import com.dorderio.app.utilities.test.videoPicker
import com.dorderio.core.fragment.ScreenFragment

abstract class BasePickerFragment : PullOutSearchBoxFragment() {
    abstract var mediaPickingFlow: MediaPickingFlow

    final override fun loadData2(args: Bundle?) {
        super.loadData2(args)

        // The checks run in order, so a flow reporting both isVideo and isAudio goes to the video
        // picker, and any flow that is neither goes to the image picker.
        when {
            mediaPickingFlow.isVideo -> videoPicker.textField.search
            mediaPickingFlow.isAudio -> audioPicker.textField.search
            else -> imagePicker.textField.search
        }.set(searchText)

        when {
            mediaPickingFlow.isVideo -> videoPicker.button.clearSearch
            mediaPickingFlow.isAudio -> audioPicker.button.clearSearch
            else -> imagePicker.button.clearSearch
        }.set(btnClear)

        // Only the image picker has a search-settings handle; the null branches make ?.set skip
        // binding btnSearchOptions for video and audio flows.
        when {
            mediaPickingFlow.isVideo -> null
            mediaPickingFlow.isAudio -> null
            else -> imagePicker.button.searchSettings
        }?.set(btnSearchOptions)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without the key, the implementer's own flow value stays; a stored name that is not a
        // MediaPickingFlow constant makes valueOf throw.
        if (arguments?.containsKey("argMediaPickingFlow") == true)
            mediaPickingFlow = MediaPickingFlow.valueOf(FragmentUtils.getFragmentArgs(this).getString("argMediaPickingFlow")!!)
    }

    override fun addPageFragment(position: Int, item: FragmentScreen, pageFragment: ScreenFragment) {
        super.addPageFragment(position, item, pageFragment)

        FragmentUtils.getFragmentArgs(pageFragment).putString("argMediaPickingFlow", mediaPickingFlow.name)
    }

}
