/*
 * Shows a dialog of actions for one project and lets the user rename it inline. onCreate reads the
 * project, an optional restricted template, a restrictions JSON string and the editor page from
 * the arguments. cache and getItemViewType use those values to decide which actions appear and
 * which are drawn as locked. When the project is editable, the name field sends a PATCH request
 * once it loses focus. A tapped action is posted as a cmdExecuteAction event and the dialog
 * closes, unless a rename is still running; then the action is held in pendingAction until the
 * response arrives.
 */
package com.dorderio.app.widget

import analytics.Analytics
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.FixedRecyclerView
import com.dorderio.app.activity.main.ProjectSettingsActivity
import com.dorderio.app.model.Event
import com.dorderio.app.model.Project
import com.dorderio.app.model.updateProject
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.network.MethodType
import com.dorderio.app.utilities.toJsonBody
import com.dorderio.app.utilities.hasEditAccess
import com.dorderio.app.utilities.hasPrintAccess
import com.dorderio.app.utilities.hasProAccess
import com.dorderio.app.utilities.getCompanyId
import com.dorderio.app.utilities.isPrintUnlocked
import com.dorderio.app.utilities.hasRestriction
import com.dorderio.app.utilities.jsonObject
import com.dorderio.app.utilities.showApiError
import com.dorderio.app.utilities.test.projects
import com.dorderio.certificates.R
import com.dorderio.core.fragment.DialogOptionsFragment
import com.dorderio.core.util.addAfterTextChangedListener
import com.dorderio.core.util.enumName
import com.dorderio.core.util.getFromBundle
import com.dorderio.core.util.trimmedText
import com.dorderio.core.util.clearFocusOnImeAction
import com.dorderio.core.util.setVisibilityAnimated
import com.dorderio.core.util.showFragmentToastRes
import com.dorderio.core.util.toJsonString
import com.dorderio.core.view.TextInputEditText
import com.dorderio.core.view.TextView
import com.dots.abedalkareem.amdotsview.AMDots
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.reflect.TypeToken
import app.resources.EnvironmentConfig
import fragments.uniqueId
import com.dorderio.core.util.FragmentArgs
import helpers.addSpacing
import app.model.Document
import org.json.JSONObject
import resources.dpToPxInt
import com.dorderio.app.utilities.hideKeyboard

class ProjectOptions : DialogOptionsFragment<Action>() {
    private val title = "Project Options"

    /**
     * Set by onItemClick while the progress dots are visible; the rename response callback runs
     * it, dismisses the dialog and clears it.
     */
    internal var pendingAction: Action? = null

    /**
     * A value above 0 marks the dialog as opened from the editor: cache then checks
     * isHiddenInEditor instead of isHiddenInProject and passes true to each condition.
     */
    private var currentPage = 0
    private lateinit var project: Project
    private var restrictedTemplate: Document? = null
    /**
     * Null only when the project uses a template and no restrictions string was passed; a project
     * without a template gets an empty object.
     */
    private var restrictions: JSONObject? = null

    override val layoutRes get() = R.layout.dialog_project_options
    /**
     * Reads the lateinit project, so it is only valid after onCreate has assigned it.
     */
    override val dialogTitle get() = project.title

    /**
     * View type 1 (a locked option) uses the locked item layout.
     */
    override fun getLayoutRes(viewType: Int) =
            if (viewType == 1) R.layout.item_locked_option
            else super.getLayoutRes(viewType)

    // View type 1 shows the option as locked
    override fun getItemViewType(position: Int): Int {
        // ORDER_PRINT, for example, is drawn locked only when the project is printable and not
        // locked, and none of hasPrintAccess or isPrintUnlocked holds.
        val action = items[position]
        return when {
            action == Action.SCHEDULE && !hasProAccess -> 1
            action == Action.ORDER_PRINT && project.isPrintable == true && !project.isLocked && !hasPrintAccess && !isPrintUnlocked -> 1
            action == Action.EDIT && project.isLocked && !hasEditAccess -> 1
            else -> 0
        }
    }

    /**
     * Each Action is kept when its hidden flag for the current context is false and its condition
     * passes; CHANGE_TEMPLATE has an extra check below.
     */
    override val cache
        get() =
            Action.values().filter {
                (if (currentPage > 0) !it.isHiddenInEditor else !it.isHiddenInProject) &&
                        it.condition(project, restrictions, currentPage > 0).let { b ->
                            if (it == Action.CHANGE_TEMPLATE) {
                                var result = b

                                // For a template project with no restricted template, or without
                                // the page-order restriction, CHANGE_TEMPLATE also needs the
                                // add-page restriction and a page past the template's pages: with
                                // 3 template pages, page 4 keeps it and page 3 drops it; a null
                                // template counts as 0 pages.
                                if (project.usesTemplate && (restrictedTemplate == null || !"function_change_page_order".hasRestriction(restrictions)))
                                    result = result && when {
                                        "function_add_page".hasRestriction(restrictions) -> currentPage > (restrictedTemplate?.pages?.size ?: 0)
                                        else -> false
                                    }

                                result
                            } else b
                        }
            }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Falls back to a new Project when the arguments give no project.
        project = arguments?.getFromBundle("argProject", object : TypeToken<Project>() {}) ?: Project()
        restrictedTemplate = arguments?.getFromBundle("argRestrictedTemplate", RestrictedTemplateType())

        val restrictionsString = arguments?.getString("argRestrictions")

        restrictions = when {
            restrictionsString != null -> JSONObject(restrictionsString)
            !project.usesTemplate -> jsonObject()
            else -> null
        }

        // Bundle.getInt yields 0 for a missing key; the existing value is kept only when there are
        // no arguments at all.
        currentPage = arguments?.getInt("argEditorCurrentPage") ?: currentPage
    }

    override fun initScreen(savedInstanceState: Bundle?) {
        super.initScreen(savedInstanceState)

        projects.textField.projectName.set(requireView().findViewById<TextInputEditText>(R.id.etProjectName))

        addSpacing(8.dpToPxInt(), recyclerView as FixedRecyclerView)

        // A project that can't be edited shows a plain title instead of the name field, so no
        // rename listener is attached.
        if (!project.isEditable()) {
            requireView().findViewById<TextView>(R.id.tvTitle).visibility = View.VISIBLE

            requireView().findViewById<TextInputEditText>(R.id.etProjectName).visibility = View.GONE


        } else {
            requireView().findViewById<TextInputLayout>(R.id.tilName).counterMaxLength = 255

            // The counter appears only once the text reaches the 255 limit: 254 characters keep it
            // hidden, 255 show it.
            requireView().findViewById<TextInputEditText>(R.id.etProjectName).addAfterTextChangedListener { s ->
                requireView().findViewById<TextInputLayout>(R.id.tilName)?.isCounterEnabled = s.length >= (requireView().findViewById<TextInputLayout>(R.id.tilName)?.counterMaxLength ?: 0)
            }

            requireView().findViewById<TextInputEditText>(R.id.etProjectName).setText(project.title)

            requireView().findViewById<TextInputEditText>(R.id.etProjectName).clearFocus()
            requireView().findViewById<TextInputEditText>(R.id.etProjectName).clearFocusOnImeAction(null)
            // Losing focus is what starts a rename; onItemClick clears focus on purpose to trigger
            // it.
            requireView().findViewById<TextInputEditText>(R.id.etProjectName).setOnFocusChangeListener { v, hasFocus -> onProjectNameFocusChange(v, hasFocus) }
        }
    }

    private fun onProjectNameFocusChange(v: View, hasFocus: Boolean) {
        if (!hasFocus) {
            val name = requireView().findViewById<TextInputEditText>(R.id.etProjectName)?.trimmedText
            // Stops when the name is missing, over the counter limit, unchanged, or a request is
            // already running, since visible progress dots mark one in flight.
            if (name == null || name.length > requireView().findViewById<TextInputLayout>(R.id.tilName)?.counterMaxLength ?: 0 || name == project.title || requireView().findViewById<AMDots>(R.id.progress)?.visibility == View.VISIBLE)
                return

            v.hideKeyboard()
            requireView().findViewById<AMDots>(R.id.progress)?.setVisibilityAnimated(View.VISIBLE)

            val body = jsonObject().put("name", name)

            // Sends {"name": name} as a PATCH to the design path built from the company id and
            // project id.
            FirestarterK<Any>(
                    activity,
                    String.format("brand/companies/%1\$s/designs/%2\$s", getCompanyId(), project.id),
                    body.toJsonBody(),
                    EnvironmentConfig.getApiUrl(),
                    method = MethodType.PATCH
            ) { response ->
                if (response.code == 200) {
                    // Only a 200 response changes the local title and passes the project to
                    // updateProject.
                    project.title = name
                    activity.updateProject(project)

                    showFragmentToastRes(R.string.finished)
                } else {
                    showApiError()
                }

                view?.findViewById<AMDots>(R.id.progress)?.setVisibilityAnimated(View.GONE)
                // Writes project.title back into the field, so after a failed request the edited
                // text reverts to the old name.
                view?.findViewById<TextInputEditText>(R.id.etProjectName)?.setText(project.title)

                // The deferred action runs whether the rename succeeded or not; SETTINGS opens
                // ProjectSettingsActivity with the serialized project, which carries the new title
                // after a success.
                pendingAction?.let { action ->
                    if (action == Action.SETTINGS)
                        startActivity(activity?.let { FragmentArgs.createIntent(it, ProjectSettingsActivity::class.java, "argProject" to project.toJsonString()) })
                    else
                        Event("cmdExecuteAction", restrictions?.toString(), uniqueId.toInt(), item = action).post(0L)

                    dismiss()
                }

                pendingAction = null
            }


        }
    }

    override fun onItemClick(position: Int, itemView: View) {
        val action = items[position]

        Analytics.logEvent("Project option clicked", mapOf("option" to action.enumName))

        // Clearing focus first may start a rename and show the progress dots, so the check below
        // then defers the action instead of running it at once.
        requireView().findViewById<TextInputEditText>(R.id.etProjectName)?.clearFocus()

        when {
            requireView().findViewById<AMDots>(R.id.progress)?.visibility != View.VISIBLE -> {
                Event("cmdExecuteAction", restrictions?.toString(), uniqueId.toInt(), item = action).post(0L)

                dismiss()
            }

            else -> pendingAction = items[position]
        }
    }

    /**
     * After a pro unlock, refreshItems lets getItemViewType drop the lock from SCHEDULE.
     */
    fun onEventMainThread(event: Event) {
        when (event.command) {
            "cmdNotifyProUnlocked" -> refreshItems()
        }
    }

    override fun onDestroyView() {

        super.onDestroyView()
    }

    override val screenName get() = title

    /**
     * Carries the Document type so getFromBundle can restore the restricted template from the
     * arguments.
     */
    private class RestrictedTemplateType : TypeToken<Document>()
}
