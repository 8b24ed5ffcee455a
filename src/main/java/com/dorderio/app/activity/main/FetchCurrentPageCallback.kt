/*
 * Resolves which page the web editor is showing and reports it to the activity as a 1-based page
 * number plus design id. It first parses the given id and looks it up in the project's pages. If
 * that fails, it asks the editor for its current page number, which GetCurrentPageCallback
 * handles.
 */
package com.dorderio.app.activity.main

import helpers.getEditorValue

class FetchCurrentPageCallback(
    private val activity: DesignEditorActivity,
    private val fromRefreshPageInfo: Boolean, private val fromMoveToPage: Boolean, private val fromEditorLoaded: Boolean
) : (String) -> Unit {
    override fun invoke(id: String) {
        // Find the current page by tapping into its ID
        val pageId = runCatching { id.trim().toLong() }.getOrNull()
        val currentPage = activity.project?.pages?.indexOfFirst { it.designId == pageId }
        // Null means there is no project, and -1 means no match; both fall back to the editor
        // query. Example: designIds [10, 42] and id " 42 " give index 1, so page 2 is reported.
        if (currentPage != null && currentPage > -1)
            activity.onPageChanged(fromRefreshPageInfo, fromMoveToPage, fromEditorLoaded, currentPage + 1, pageId)
        else
            activity.webView?.getEditorValue(
                "page",
                "current",
                GetCurrentPageErrorCallback(activity),
                GetCurrentPageCallback(activity, fromRefreshPageInfo, fromMoveToPage, fromEditorLoaded)
            )
    }
}
