/*
 * Configures the import-and-edit alert. The positive button always imports the project for
 * editing. A negative button that opens an already imported project is added only when
 * importedProject is non-null. Both button labels depend on isEditEverythingMode.
 */
package com.dorderio.app.utilities

import com.dorderio.app.model.Project
import com.dorderio.certificates.R
import com.dorderio.core.activity.ToolbarActivity
import kotlin.jvm.internal.Ref
import org.jetbrains.anko.AlertBuilder

private class ImportAndEditAlertBuilder(
    private val importedProject: Project?,
    private val reacted: Ref.BooleanRef,
    private val activity: ToolbarActivity,
    private val project: Project,
    private val via: String,
    private val finishOnEdit: Boolean
) : (AlertBuilder<*>) -> Unit {
    override fun invoke(ab: AlertBuilder<*>) {
        ab.positiveButton(if (isEditEverythingMode) R.string.upload_to_edit_everything else R.string.import_and_edit,
            ImportAndEditAcceptHandler(reacted, activity, project, via))
        // Without an existing import there is nothing to open, so only the import button is
        // offered.
        if (importedProject != null) {
            ab.negativeButton(if (isEditEverythingMode) R.string.edit_everything else com.stripe.android.R.string.edit,
                ImportAndEditOpenHandler(reacted, activity, importedProject, finishOnEdit))
        }
    }
}
