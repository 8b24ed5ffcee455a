/*
 * Runs after the pages are updated: posts a cmdEditorPageMoved event carrying the source and
 * target positions, then hides progress when hosted in a ContainerActivity.
 */
package com.dorderio.app.fragments.editor

import android.view.View
import com.dorderio.app.model.Event
import com.dorderio.core.activity.ContainerActivity

class PageMovedAction(private val position: Int, private val targetPosition: Int, private val order: PageOrder) : () -> Unit {
    override fun invoke() {
        Event("cmdEditorPageMoved", number = position, receiver = targetPosition).post(0L)

        if (order.activity is ContainerActivity)
            order.showProgress(View.GONE)
    }
}
