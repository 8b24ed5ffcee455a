package com.dorderio.app.activity.main

import com.dorderio.core.util.parseInteger

internal class GetCurrentPageCallback(
    private val activity: DesignEditorActivity,
    private val fromRefreshPageInfo: Boolean, private val fromMoveToPage: Boolean, private val fromEditorLoaded: Boolean
) : (String) -> Unit {
    /**
     * Parses the editor's reply as a 1-based page number, then reports it with that page's design
     * id. An unparsable reply reports nothing.
     */
    override fun invoke(result: String) {
        result.trim().parseInteger()?.let {
            activity.onPageChanged(
                fromRefreshPageInfo,
                fromMoveToPage,
                fromEditorLoaded,
                it, activity.project?.pages?.getOrNull(it - 1)?.designId
            )
        }
    }
}
