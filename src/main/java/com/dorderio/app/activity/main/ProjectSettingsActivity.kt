/*
 * Privacy is held in two flags, isPublic and isTeamShared. They start from the saved instance
 * state, or else from the project, and the switch and dialog listeners change them.
 * updatePrivacyLabels shows them, and onSaveInstanceState keeps them across recreation. In finish,
 * a PATCH is sent only when they differ from the project, and the project is changed and passed to
 * updateProject only when the server answers with a result.
 */
package com.dorderio.app.activity.main

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.listeners2.MultiActionClickListener
import app.listeners3.ProjectPrivacyClickListener
import app.listeners3.ProjectSettingsCheckListener
import com.dorderio.app.model.Project
import com.dorderio.app.model.updateProject
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.network.MethodType
import com.dorderio.app.utilities.getCompanyId
import com.dorderio.app.utilities.test.TestKey
import com.dorderio.app.utilities.toRequestBody
import com.dorderio.certificates.R
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.util.getFromBundle
import com.dorderio.core.util.showToastRes
import com.google.gson.reflect.TypeToken
import org.json.JSONObject

/**
 * Who sees a project (only its owner, the team, or anyone with the public link) and sharing it.
 * A changed privacy is sent when the screen closes.
 */
class ProjectSettingsActivity : ToolbarActivity() {
    companion object {
        const val DEFAULT_CODE = 0
        const val NO_VALUE = 0

        /** One option of the privacy dialog: choosing it sets the privacy and closes the dialog. */
        @JvmStatic
        fun bindPrivacyOption(viewId: Int, dialogView: View, dialog: AlertDialog, activity: ProjectSettingsActivity, testKey: TestKey) {
            // If the layout has no view with this id, it gets neither a test key nor a listener.
            dialogView.findViewById<View>(viewId)?.let { option ->
                testKey.set(option)
                option.setOnClickListener(MultiActionClickListener(dialog, activity, 3))
            }
        }
    }

    lateinit var project: Project

    /**
     * Takes priority over isTeamShared in the label, so a project that is both shows
     * get_private_link.
     */
    var isPublic = false

    var isTeamShared = false

    /**
     * Keeps each view after its first lookup; a lookup that finds nothing is not stored.
     */
    private val viewCache = LinkedHashMap<Int, View>()

    fun findCachedView(viewId: Int): View? =
        viewCache[viewId] ?: findViewById<View>(viewId)?.also { viewCache[viewId] = it }

    override fun getLayoutRes() = R.layout.activity_project_settings

    override fun onCreate(savedInstanceState: Bundle?) {
        project = intent.extras?.getFromBundle("argProject", object : TypeToken<Project>() {}) ?: Project()
        // Saved state wins over the project, so choices that were not yet sent survive recreation.
        isPublic = savedInstanceState?.getBoolean("argIsPublic") ?: project.isPublic
        isTeamShared = savedInstanceState?.getBoolean("argIsTeamShared") ?: project.isTeamShared

        super.onCreate(savedInstanceState)

        setTitle(R.string.project_settings)

        (findCachedView(R.id.sPublic) as? Switch)?.setOnCheckedChangeListener(ProjectSettingsCheckListener(this))
        findCachedView(R.id.llPublic)?.setOnClickListener(ActivityClickListener(this, 6))
        findCachedView(R.id.llPrivacy)?.setOnClickListener(ProjectPrivacyClickListener(this, 0))
        findCachedView(R.id.bShare)?.setOnClickListener(ProjectPrivacyClickListener(this, 1))

        updatePrivacyLabels()
    }

    /**
     * Both flags are always saved, so the getBoolean calls in onCreate find their keys.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("argIsPublic", isPublic)
        outState.putBoolean("argIsTeamShared", isTeamShared)
    }

    fun updatePrivacyLabels() {
        (findCachedView(R.id.sPublic) as? Switch)?.let { if (it.isChecked != isPublic) it.isChecked = isPublic }

        (findCachedView(R.id.tvPrivacy) as? TextView)?.setText(
            when {
                // Public is checked first: a project that is both public and team-shared shows
                // get_private_link.
                isPublic -> R.string.get_private_link
                isTeamShared -> R.string.team
                else -> R.string.private_profile
            }
        )
    }

    /** Leaving the screen saves a changed privacy; the project list hears of it through updateProject. */
    override fun finish() {
        // A request is sent only when a flag differs from the project; a change made and then
        // undone sends nothing.
        if (isPublic != project.isPublic || isTeamShared != project.isTeamShared) {
            // The callback uses these local copies, so it writes back the values that were sent.
            val isPublic = isPublic
            val isTeamShared = isTeamShared
            val body = JSONObject().put("is_public", isPublic).put("is_team_shared", isTeamShared)

            // The application context is used because this activity is finishing, and the callback
            // can run after it is gone.
            FirestarterK<JSONObject>(
                applicationContext,
                "brand/companies/%1\$s/designs/%2\$s".format(getCompanyId(), project.id),
                body.toRequestBody(),
                method = MethodType.PATCH
            ) { response ->
                if (response.result != null) {
                    // The project changes only on success; on failure it keeps its old values and
                    // a toast is shown.
                    project.isPublic = isPublic
                    project.isTeamShared = isTeamShared
                    updateProject(project)
                } else
                    applicationContext.showToastRes(R.string.could_not_change_privacy)
            }

            // RESULT_OK is set as soon as a change is sent, before the answer, so it does not tell
            // whether the change succeeded.
            setResult(Activity.RESULT_OK)
        }

        super.finish()
    }
}
