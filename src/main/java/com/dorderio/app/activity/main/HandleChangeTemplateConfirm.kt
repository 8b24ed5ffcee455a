/*
 * Handles confirmation of the change-template prompt by opening PickTemplateActivity for a result
 * with request code 9100, passing the current project as JSON and the editor page. The arguments
 * depend on the activity's state. A multipage restricted template adds the restrictions, the
 * template and the show-set flag. Any other restricted template adds the restrictions and the
 * template, and with no restricted template only the base arguments are sent. Every branch
 * dereferences activity.project with !!, so a null project throws.
 */
package com.dorderio.app.activity.main

import android.content.DialogInterface
import com.dorderio.app.activity.PickTemplateActivity
import com.dorderio.app.fragments.PickTemplateFlow
import com.dorderio.app.utilities.showSetEnabled
import com.dorderio.core.util.toJsonString
import com.dorderio.core.util.FragmentArgs
import com.dorderio.core.util.Logger2

class HandleChangeTemplateConfirm(private val activity: DesignEditorActivity) : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        Logger2.log("Editor: Change template reset msg confirmed")
        // Checked first because a multipage template is also non-null and would otherwise fall
        // into the next branch.
        if ((activity.restrictedTemplate?.isMultipage() == true)) {
            // index is the zero-based form of currentPage2, so editor page 3 is sent as index 2.
            FragmentArgs.startActivityForResult(
                activity,
                PickTemplateActivity::class.java,
                9100,
                "argProject" to activity.project!!.toJsonString(),
                "argEditorCurrentPage" to activity.currentPage2,
                "index" to activity.currentPage2 - 1,
                "argRestrictions" to activity.restrictionsJson.toString(),
                "argRestrictedTemplate" to activity.restrictedTemplate!!.toJsonString(),
                "argShowSet" to showSetEnabled,
                "argPickTemplateFlowType" to PickTemplateFlow.EDITOR_CHANGE_TEMPLATE
            )
        } else if (activity.restrictedTemplate != null) {
            FragmentArgs.startActivityForResult(
                activity,
                PickTemplateActivity::class.java,
                9100,
                "argProject" to activity.project!!.toJsonString(),
                "argEditorCurrentPage" to activity.currentPage2,
                "index" to activity.currentPage2 - 1,
                "argRestrictions" to activity.restrictionsJson.toString(),
                "argRestrictedTemplate" to activity.restrictedTemplate!!.toJsonString(),
                "argPickTemplateFlowType" to PickTemplateFlow.EDITOR_CHANGE_TEMPLATE
            )
        } else if (!showSetEnabled) {
            // Reached only when there is no restricted template; if showSetEnabled is true, no
            // branch matches and nothing is launched.
            FragmentArgs.startActivityForResult(
                activity,
                PickTemplateActivity::class.java,
                9100,
                "argProject" to activity.project!!.toJsonString(),
                "argEditorCurrentPage" to activity.currentPage2,
                "index" to activity.currentPage2 - 1,
                "argPickTemplateFlowType" to PickTemplateFlow.EDITOR_CHANGE_TEMPLATE
            )
        }
    }
}
