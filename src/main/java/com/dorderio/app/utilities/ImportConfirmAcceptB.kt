/*
 * Accept callback that sets the shared accepted flag and calls confirmImportPdf with the caller's
 * skipImportConfirmation. It passes true as the last argument, where ImportConfirmAcceptA passes
 * skipConnectionChecks.
 */
package com.dorderio.app.utilities

import android.content.DialogInterface
import com.dorderio.app.model.Project
import com.dorderio.core.activity.ToolbarActivity
import kotlin.jvm.internal.Ref

private class ImportConfirmAcceptB(
    private val accepted: Ref.BooleanRef,
    private val activity: ToolbarActivity,
    private val project: Project,
    private val withProgressShown: Boolean,
    private val skipImportConfirmation: Boolean
) : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        accepted.element = true
        confirmImportPdf(activity, project, withProgressShown, skipImportConfirmation, true)
    }
}
