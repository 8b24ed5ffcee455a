/*
 * Dialog-button callback that sets the shared reacted flag to true and then starts
 * importPdfForEditing for the project, passing the via string.
 */
package com.dorderio.app.utilities

import android.content.DialogInterface
import com.dorderio.app.model.Project
import com.dorderio.core.activity.ToolbarActivity
import kotlin.jvm.internal.Ref

internal class ImportAndEditAcceptHandler(
    private val reacted: Ref.BooleanRef,
    private val activity: ToolbarActivity,
    private val project: Project,
    private val via: String
) : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        reacted.element = true
        importPdfForEditing(activity, project, via)
    }
}
