/*
 * Failure handler for a current page request. It issues the same request once more and carries the
 * three origin flags into the new success callback.
 */
package com.dorderio.app.activity.main

import extensions.requestFromEditor

class DesignEditorActivityRetryCurrentPageRequest(
    val activity: DesignEditorActivity,
    val fromRefreshPageInfo: Boolean,
    val fromMoveToPage: Boolean,
    val fromEditorLoaded: Boolean
) : Function1<Throwable, Unit> {
    /**
     * The throwable is ignored; on failure the current page is requested again and the caller's
     * flags are passed on.
     */
    override fun invoke(throwable: Throwable) {
        activity.apply {
            // A failure of this repeated request goes to GetCurrentPageErrorCallback, not back to
            // this class. Without a web view, no request is made.
            webView?.requestFromEditor(
                "page",
                "current", 
                onFailure = GetCurrentPageErrorCallback(activity),
                onSuccess = GetCurrentPageCallback(activity, fromRefreshPageInfo, fromMoveToPage, fromEditorLoaded)
            )
        }
    }
}
