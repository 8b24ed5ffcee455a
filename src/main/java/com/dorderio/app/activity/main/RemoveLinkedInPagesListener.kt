/*
 * On click, removes targets matching UnsupportedLinkedInTargetCheck from the activity's targets,
 * and removes items matching UnsupportedLinkedInItemCheck through activity.removeAll.
 */
package com.dorderio.app.activity.main

import android.content.DialogInterface

internal class RemoveLinkedInPagesListener(private val activity: SchedulePostActivity) : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        activity.targets.removeAll(UnsupportedLinkedInTargetCheck)
        activity.removeAll(UnsupportedLinkedInItemCheck)
    }
}
