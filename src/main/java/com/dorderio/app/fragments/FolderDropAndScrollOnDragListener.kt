/*
 * Joins folder-drop highlighting with scroll-on-drag handling for one recycler: each event is
 * handled as a folder drag, passed on to the last screen if it is a FolderDragListener, and
 * answered by the scroll handling.
 */
package com.dorderio.app.fragments

import android.view.DragEvent
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.dorderio.core.base.recycler.Recycler
import com.dorderio.core.util.getLastScreen

class FolderDropAndScrollOnDragListener(recycler: Recycler<*>): ScrollOnDragListener(recycler), FolderDragListener {
    override var dropView: View? = null

    /**
     * Null whenever recyclerRef.get() returns null.
     */
    override val recycler: Recycler<*>?
        get() = recyclerRef.get()

    override fun onDrag(v: View?, event: DragEvent?): Boolean {
        super<FolderDragListener>.onDrag(v, event)

        // The fragment's child manager is used when the recycler has a fragment, otherwise the
        // host activity's manager; the lambda returns true only for FolderDragListener screens.
        val rec = recycler
        (if (rec?.fragment != null) rec.fragment?.childFragmentManager else (rec?.hostActivity as? FragmentActivity)?.supportFragmentManager)?.getLastScreen {
            if (it is FolderDragListener) {
                it.onDrag(v, event)
                true
            } else {
                false
            }
        }

        return super<ScrollOnDragListener>.onDrag(v, event)
    }
}
