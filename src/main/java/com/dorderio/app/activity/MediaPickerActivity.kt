/*
 * Hosts a paged picker for videos, audio or images, where mediaPickingFlow fixes the kind, and
 * keeps an online search box above the pages in step with the selected page. onCreate can take the
 * flow from the launching intent before the base setup runs. The persistence key, the title, the
 * page arguments and the search views bound in onRestoreState all follow that flow. Each page
 * fragment gets the flow name as an argument. Every page change refreshes the search box with that
 * page's screen and fragment.
 */
package com.dorderio.app.activity

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import androidx.annotation.StringRes
import com.dorderio.app.fragments.editor.OnlineSearchBox
import com.dorderio.app.fragments.editor.PersistentPagerActivity
import com.dorderio.app.model.Event
import com.dorderio.app.utilities.handleEvent
import com.dorderio.app.utilities.test.audioPicker
import com.dorderio.app.utilities.test.imagePicker
import com.dorderio.app.utilities.test.videoPicker
import com.dorderio.certificates.R
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.view.ImageView
import com.dorderio.core.view.TextInputEditText
import com.dorderio.core.util.withArgs
import app.resources.ViewIds
import search.setItemName
import app.util.FragmentScreen

abstract class MediaPickerActivity : PersistentPagerActivity(), OnlineSearchBox {

    /**
     * Subclasses supply the starting value, and an "argMediaPickingFlow" extra replaces it in
     * onCreate. The isVideo and isAudio checks come first in every branch below, so they decide
     * ahead of the library image flows.
     */
    abstract var mediaPickingFlow: MediaPickingFlow

    /**
     * Yields null rather than throwing when currentPage falls outside pages.
     */
    final override val screen
        get() = pages.getOrNull(currentPage)

    /**
     * Each flow gets its own key so saved pager state stays apart: the three library image flows
     * get distinct keys, and any other image flow shares "Photo Picker".
     */
    final override fun persistenceKey() = if (mediaPickingFlow.isVideo) "Video Picker" else if (mediaPickingFlow.isAudio) "Audio Picker" else if (mediaPickingFlow == MediaPickingFlow.LIBRARY_LOGO) "Photo Picker for Logo" else if (mediaPickingFlow == MediaPickingFlow.LIBRARY_ICON) "Photo Picker for Icon" else if (mediaPickingFlow == MediaPickingFlow.LIBRARY_BACKGROUND) "Photo Picker for Background" else "Photo Picker"

    public override fun onCreate(state: Bundle?) {
        // This must run before super.onCreate so the base setup already sees the chosen flow.
        // valueOf throws IllegalArgumentException for a name that is not a constant, and the !!
        // throws if the extra is null.
        if (intent.hasExtra("argMediaPickingFlow"))
            mediaPickingFlow = MediaPickingFlow.valueOf(intent.getStringExtra("argMediaPickingFlow")!!)

        super.onCreate(state)

        setTitle(if (mediaPickingFlow.isVideo) R.string.videos else if (mediaPickingFlow.isAudio) R.string.audio else if (mediaPickingFlow == MediaPickingFlow.LIBRARY_LOGO) R.string.logos else if (mediaPickingFlow == MediaPickingFlow.LIBRARY_ICON) R.string.elements else if (mediaPickingFlow == MediaPickingFlow.LIBRARY_BACKGROUND) R.string.backgrounds else R.string.images)
    }

    override fun onEventMainThread(event: Event) {
        // The qualified super runs the OnlineSearchBox version of the handler, not the pager base
        // class's, and the shared handleEvent runs after it.
        super<OnlineSearchBox>.onEventMainThread(event)
        handleEvent(this, event)
    }

    final override fun onPageSelected(index: Int) {
        super.onPageSelected(index)
        // This runs after the base class has switched pages, so the box reflects the new page.
        // pages and pageFragments must both hold an entry at index.
        updateSearchBox(index, pages[index], pageFragments[index])
    }

    override fun addPageFragment(index: Int, screen: FragmentScreen, pageFragment: ScreenFragment) {
        with(pageFragment) {
            // Pages read the flow back from this argument, so a page's picker kind always matches
            // the activity's.
            withArgs("argMediaPickingFlow" to mediaPickingFlow.name)
            setItemName(itemName)
        }
    }

    final override fun onRestoreState(state: Bundle?) {
        // The tab strip and search bar lose their elevation before the base class restores state.
        tabLayout?.elevation = 0f
        findViewById<View?>(ViewIds.rlSearch)?.elevation = 0f
        super.onRestoreState(state)

        // Views are set up before the test handles below are bound to the search views.
        setUpViews()

        (when {
            mediaPickingFlow.isVideo -> videoPicker.textField.search
            mediaPickingFlow.isAudio -> audioPicker.textField.search
            else -> imagePicker.textField.search
        }).set(searchText)

        (when {
            mediaPickingFlow.isVideo -> videoPicker.button.clearSearch
            mediaPickingFlow.isAudio -> audioPicker.button.clearSearch
            else -> imagePicker.button.clearSearch
        }).set(btnClear)

        ((if (mediaPickingFlow.isVideo || mediaPickingFlow.isAudio) null else imagePicker.button.searchSettings)?.set(btnSearchOptions))
    }

    final override val hostActivity: Activity
        get() = this

    /**
     * Each of these getters looks its view up again on every access rather than caching it.
     */
    final override val searchContainer: RelativeLayout
        get() = findViewById(ViewIds.rlSearch)

    final override val btnClear: ImageView
        get() = findViewById(ViewIds.bClear)

    final override val searchText: TextInputEditText
        get() = findViewById(ViewIds.etOnlineSearch)

    final override val btnSearchOptions: ImageView
        get() = findViewById(ViewIds.bSearchSettings)

    /**
     * The hint depends only on the page's screen; index is not used.
     */
    @StringRes
    final override fun getHintResId(index: Int, screen: FragmentScreen) = OnlineSearchBox.getSearchHint(screen)

    final override fun getLayoutRes() = R.layout.activity_media_picker
}
