/*
 * Lists projects from the users the viewer follows, loaded page by page from
 * "following/loadmore/". Each reply's content.notify_objects.scrapbook_ids array is passed to
 * insertProjects under the screen's key. The shared pagination object is reset on refresh and
 * advanced once per page, and its morePages flag follows the reply's "morepages" value. Items are
 * built with the parseProject extension.
 */
package com.dorderio.app.fragments

import com.dorderio.app.Screen
import com.dorderio.app.activity.main.Projects
import com.dorderio.app.model.Project
import com.dorderio.app.model.pagination
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.utilities.parseProject
import com.dorderio.app.utilities.showFragmentErrorRes
import com.dorderio.certificates.R
import org.json.JSONArray
import org.json.JSONObject

class FriendsProjects : Projects() {

    override val screen = Screen.FRIENDS_PROJECTS
    override val emptyTextResId: Int
        get() = R.string.nothing_here_yet_invite_some_friends_and_their_activity_feed_will_appear_here
    override val projectScreen: Screen
        get() = screen


    override fun onPageLoadRequested(refresh: Boolean) {
        // The key is captured before the request and compared with screenName2 afterwards, so the
        // failure path acts only if the key is unchanged.
        val dataKey = screenName2
        val paginationData = pagination
        FirestarterK<JSONObject>(activity, "following/loadmore/", paginationParams(refresh).build()) { response ->
            if ((response.json?.optInt("morepages") ?: 0) != 0) {

                val joData = (response.json as JSONObject).getJSONObject("content")
                    .getJSONObject("notify_objects")
                    .getJSONArray("scrapbook_ids")

                (response.json as JSONObject).getJSONObject("content")
                    .getJSONObject("notify_objects")
                    .getJSONObject("notification")

                // Example: a refresh resets lastPage to 0 and the increment makes it 1; the next
                // non-refresh page makes it 2.
                if (refresh)
                    paginationData.lastPage = 0
                paginationData.lastPage++
                paginationData.morePages = true
                insertProjects(refresh, dataKey, joData)
            } else {
                val json = response.json
                if (json != null && json.has("content")) {
                    // On the last page any missing level yields an empty array, so the list is
                    // still updated and marked complete.
                    val joData = json.optJSONObject("content")
                        ?.optJSONObject("notify_objects")
                        ?.optJSONArray("scrapbook_ids") ?: JSONArray()
                    if (refresh)
                        paginationData.lastPage = 0
                    paginationData.lastPage++
                    paginationData.morePages = false
                    insertProjects(refresh, dataKey, joData)
                } else if (dataKey == screenName2) {
                    // On failure an empty list is refreshed to show its empty text, and the error
                    // appears only if the screen is visible.
                    if (isEmpty())
                        refreshAdapter()
                    if (isUserVisible)
                        showFragmentErrorRes(R.string.we_could_not_process_your_request_at_this_time)
                }
            }

            onRefreshFinished()
        }
    }

    /**
     * The data key is ignored; every item is parsed the same way.
     */
    override fun parseProject(dataKey: String, joProject: JSONObject): Project = joProject.parseProject()

    companion object
}
