/*
 * Handles the result of a post-now request for Schedule. It always hides the progress view first.
 * On HTTP 200 it marks the screen as loading and, only while the fragment is still attached,
 * fetches posts again, showing a finished toast if that fetch succeeds. Any other status shows an
 * error for the activity.
 */
package com.dorderio.app.fragments

import android.view.View
import com.dorderio.app.utilities.showError
import com.dorderio.certificates.R
import com.dorderio.core.util.showFragmentToastRes
import app.search.FragmentUtils
import java.net.HttpURLConnection
import app.networkcheck.ApiResponse

internal class PostNowCallback(private val schedule: Schedule) : (ApiResponse<Any>) -> Unit {
    override fun invoke(response: ApiResponse<Any>) {
        schedule.showProgress(View.GONE)

        if (response.status == HttpURLConnection.HTTP_OK) {
            schedule.setLoading(true)

            if (FragmentUtils.isAttached(schedule)) {
                schedule.fetchPosts { success ->
                    if (success)
                        showFragmentToastRes(schedule, R.string.finished)
                }
            }
        } else {
            showError(schedule.activity)
        }
    }
}
