/*
 * Loads pages of explore projects from a fixed path, turns the "lstscbook" array into projects,
 * and tracks the page count and the more-pages flag in pagination. A nonzero "morepages" means
 * more can follow, a "content" object without it is the last page, and any other result is treated
 * as a failure. Responses that arrive after the fragment is inactive are ignored.
 */
package com.dorderio.app.fragments

import com.dorderio.app.Screen
import com.dorderio.app.activity.main.Projects
import com.dorderio.app.model.pagination
import com.dorderio.app.network.FirestarterK
import com.dorderio.core.util.toast
import com.dorderio.app.utilities.toProject
import com.dorderio.certificates.R
import org.json.JSONObject
import ui.isActive

/**
 * Populates all Projects in RecyclerView within Explore section
 */
class ExploreProjects : Projects() {

  override val screen = Screen.EXPLORE_PROJECTS
  override val projectScreen get() = Screen.EXPLORE_PROJECTS

  var loadMorePath = "explore/loadmore/modified/"

  override fun onPageLoadRequested(refresh: Boolean) {
    // Captured at request time; if screenName2 changes before the reply, the empty-list refresh
    // and the error toast are skipped.
    val dataKey = screenName2
    val pd = pagination

    val url = loadMorePath
    val params = paginationParams(refresh)

    FirestarterK<Any?>(activity, url, params.build(), completion = { result ->
      if (isActive) {
        if ((result.data?.optInt("morepages") ?: 0) != 0) {
          val jaEventBook = (result.data as JSONObject).getJSONObject("content").getJSONArray("lstscbook")

          // Resetting before the increment makes a refreshed first page count as page 1.
          if (refresh)
            pd.lastPage = 0

          pd.lastPage++
          pd.morePages = true

          if (jaEventBook.length() > 0)
            insertProjects(refresh, dataKey, jaEventBook)
          else if (isEmpty() && dataKey == screenName2)
            refreshAdapter()
        } else if (result.data?.has("content") == true) {
          pd.morePages = false
          insertProjects(refresh, dataKey, (result.data as JSONObject).optJSONObject("content")?.optJSONArray("lstscbook"))
        } else if (dataKey == screenName2) {
          if (isEmpty())
            refreshAdapter()

          if (isUserVisible)
            // The failure toast is shown only while the screen is visible.
            toast(R.string.we_could_not_process_your_request_at_this_time)
        }

        // Runs on every completion while active, whichever branch was taken.
        onRefreshFinished()
      }
    })
  }

  override fun parseProject(dataKey: String, joProject: JSONObject) =
    joProject.toProject()
}
