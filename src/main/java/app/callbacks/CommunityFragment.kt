/*
 * Tabbed pager screen for Screen.COMMUNITY with two icon pages, Explore then Friends, that hides
 * the find-friends row once the base class has loaded its data.
 */
package app.callbacks

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import app.resources.ViewIds
import com.dorderio.app.Screen
import com.dorderio.certificates.R
import com.dorderio.core.fragment.PagerScreenFragment

class CommunityFragment : PagerScreenFragment() {

    override val screen get() = Screen.COMMUNITY

    override fun hasTabs() = true

    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }


  override fun getLayoutId() = R.layout.fragment_community

  override fun loadData(args: Bundle?) {
    super.loadData(args)

    // Runs after super.loadData; requireView throws if no view exists yet.
    requireView().findViewById<RelativeLayout>(ViewIds.rlFindFriends).visibility = View.GONE
  }

  override fun loadPages() {
    addPageWithIcon(Screen.EXPLORE_PROJECTS, R.string.explore)
    addPageWithIcon(Screen.FRIENDS_PROJECTS, R.string.friends)
  }
}
