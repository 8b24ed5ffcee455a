/*
 * Project list showing the user's own videos. It has no ads, pagination, refresh button or
 * bottom-nav padding, and its footer asks for gallery access. The cache getter returns a new empty
 * list on every read, so nothing is kept between reads. Refresh reloads the items, and a good
 * gallery-access result closes the screen.
 */
package app.callbacks

import android.app.Activity
import android.content.Intent
import com.dorderio.app.Screen
import com.dorderio.app.activity.main.Projects
import app.billing2.Defaults
import com.dorderio.app.fragments.UserProjects
import app.model.FolderItem
import com.dorderio.app.model.VideoProject
import resources.getString
import com.dorderio.certificates.R
import com.dorderio.core.base.recycler.Recycler

class UserVideosFragment : UserProjects(), Recycler<FolderItem> {
    override fun isAdsShown(): Boolean = false

    override val isPageLoading: Boolean
        get() = false

    override val emptyTextResId: Int
        get() = 0

    override val hasRefreshButton: Boolean
        get() = false

    override val footerText: String
        get() = R.string.s_needs_access_to_your_gallery_for_you_to_use_your_videos.getString(Defaults.appName())

    override val isVideoFlow: Boolean
        get() = true

    override val shouldPadForBottomNav: Boolean
        get() = false

    /**
     * Each read returns a fresh list, so items added to it are lost.
     */
    override val cache: ArrayList<FolderItem> get() = ArrayList()

    override val isPaginationEnabled: Boolean
        get() = false

    override fun refresh() {
        refreshItems()
    }

    /**
     * When a brand kit context is set or openInYouTube is true, tapping a VideoProject opens it
     * through Projects.openVideoProject and blocks the default click. Any other item, or either
     * flag unset, returns false.
     */
    override fun shouldBlockClick(position: Int, item: FolderItem) = (brandKitContext != null || openInYouTube) && item is VideoProject && run { Projects.openVideoProject(this, item); true }

    override val screen = Screen.USER_VIDEOS
    override val projectScreen: Screen get() = screen

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Request code 9100 with RESULT_OK leaves the screen; other codes and results are handled
        // only by super.
        when (requestCode) {
            // Result of the gallery access request
            9100 -> if (resultCode == Activity.RESULT_OK) goBack()
        }
    }
}
