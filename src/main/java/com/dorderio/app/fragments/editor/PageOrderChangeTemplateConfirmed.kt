/*
 * Handles the positive button of the change-template reset dialog. It logs the choice and may open
 * PickTemplateActivity for a result with request code 9100. The request carries the project as
 * JSON, the editor's current page argument and the current page index. Its flow type is
 * CHANGE_TEMPLATE when the hosting activity is a ContainerActivity and EDITOR_CHANGE_TEMPLATE
 * otherwise. Which extras are sent depends on the restricted template and on isShowSet.
 */
package com.dorderio.app.fragments.editor

import android.content.DialogInterface
import com.dorderio.app.activity.PickTemplateActivity
import com.dorderio.app.fragments.PickTemplateFlow
import com.dorderio.app.utilities.isShowSet
import com.dorderio.core.activity.ContainerActivity
import com.dorderio.core.util.toJsonString
import ui.args
import com.dorderio.core.util.Logger2
    internal class PageOrderChangeTemplateConfirmed(private val pageOrder: PageOrder) : (DialogInterface) -> Unit {
        override fun invoke(dialog: DialogInterface) {
            Logger2.log("PageOrder: Change template reset msg confirmed")

            // A multipage restricted template takes precedence: the picker then also receives the
            // restrictions, the restricted template as JSON and the current isShowSet value.
            if (pageOrder.restrictedTemplate?.isMultipage == true)
                pageOrder.startActivityForResult<PickTemplateActivity>(
                    9100,
                    "argProject" to pageOrder.project.toJsonString(),
                    "argEditorCurrentPage" to pageOrder.args.getInt("argEditorCurrentPage"),
                    "index" to pageOrder.currentPage,
                    "argRestrictions" to pageOrder.restrictions.toString(),
                    "argRestrictedTemplate" to pageOrder.restrictedTemplate!!.toJsonString(),
                    "argShowSet" to isShowSet,
                    "argPickTemplateFlowType" to if (pageOrder.activity is ContainerActivity)
                        PickTemplateFlow.CHANGE_TEMPLATE
                    else
                        PickTemplateFlow.EDITOR_CHANGE_TEMPLATE
                )
            else if (!isShowSet) {
                // Otherwise the picker opens only when isShowSet is false, so with isShowSet true
                // and no multipage restricted template, confirming does nothing beyond logging.
                pageOrder.startActivityForResult<PickTemplateActivity>(
                    9100,
                    "argProject" to pageOrder.project.toJsonString(),
                    "argEditorCurrentPage" to pageOrder.args.getInt("argEditorCurrentPage"),
                    "index" to pageOrder.currentPage,
                    "argPickTemplateFlowType" to if (pageOrder.activity is ContainerActivity)
                        PickTemplateFlow.CHANGE_TEMPLATE
                    else
                        PickTemplateFlow.EDITOR_CHANGE_TEMPLATE
                )
            }
        }
    }
