/*
 * Runs after a page-order check. It hides progress, then either opens PageOrderActivity with the
 * project as JSON or shows an error.
 */
package com.dorderio.app.activity.main

import android.view.View
import com.dorderio.app.model.Project
import com.dorderio.app.utilities.showError
import com.dorderio.core.util.toJsonString
import org.jetbrains.anko.intentFor

internal class ShowPageOrderResult(val projects: Projects, val project: Project) : (Boolean) -> Unit {
    override fun invoke(changesOk: Boolean) {
        projects.showProgress(View.GONE)

        if (changesOk) {
            val i = projects.activity?.intentFor<PageOrderActivity>("argProject" to project.toJsonString())

            // Restrictions and restricted templates are attached only when some are stored for
            // this project's id.
            projects.restrictions[project.id]?.let {
                i?.putExtra("argRestrictions", it.toString())
            }

            projects.restrictedTemplates[project.id]?.let {
                i?.putExtra("argRestrictedTemplate", it.toJsonString())
            }
            projects.startActivity(i)
        } else
            showError(projects.activity)
    }
}
