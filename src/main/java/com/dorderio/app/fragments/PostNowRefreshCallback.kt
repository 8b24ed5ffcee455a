/*
 * On HTTP 200, clears the cached brand kit assets and refreshes the schedule; any other status is
 * silently ignored.
 */
package com.dorderio.app.fragments

import com.dorderio.app.model.Cache
import java.net.HttpURLConnection
import app.networkcheck.ApiResponse

internal class PostNowRefreshCallback(private val schedule: Schedule) : (ApiResponse<Any>) -> Unit {
    override fun invoke(response: ApiResponse<Any>) {
        if (response.status == HttpURLConnection.HTTP_OK) {
            Cache.setBrandKitAssets(null)
            schedule.refresh()
        }
    }
}
