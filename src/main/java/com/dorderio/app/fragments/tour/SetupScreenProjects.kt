/*
 * Handles the setup screen for choosing which kinds of projects the user wants to create, using a
 * multi-select toggle group. onCreate reads the stored general-use answer into userType.
 * onActivityCreated treats a missing one as an error: it reports the error and leaves the screen.
 * onCreateView fills the description from that type and re-checks stored project choices.
 * goToNextPage maps checked buttons to UserProjectsType, submits them with the current default
 * theme, logs each choice, resets app and tour state and finishes the activity.
 */
package com.dorderio.app.fragments.tour

import app.billing2.AnalyticsLogger
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatDelegate
import com.dorderio.app.Screen
import com.dorderio.app.model.Cache
import com.dorderio.app.model.UserProjectsType
import com.dorderio.app.model.UserType
import com.dorderio.app.utilities.getPrefs
import com.dorderio.app.utilities.resetAppState
import com.dorderio.app.utilities.resetTourState
import com.dorderio.app.utilities.showContactErrorDialog
import com.dorderio.app.utilities.submitValues
import com.dorderio.certificates.R
import com.dorderio.core.util.enumName
import com.dorderio.core.util.trimmedText
import com.dorderio.core.util.observeLayout
import com.dorderio.core.util.onImeAction
import com.dorderio.core.util.toUpperUs
import com.dorderio.core.util.log
import com.dorderio.core.util.logError
import common.stackTraceString
import kotlinx.android.synthetic.main.fragment_setup_projects.*
import app.setup.AccountSetupScreenFragment
import app.setup.ToggleGroupListener
import helpers.fromHtml
import ui.isInSetupFlow
import app.util.ThemeUtils.formatString
import base.getStringValue

class SetupScreenProjects : AccountSetupScreenFragment() {

    override val screen = Screen.SETUP_PROJECTS

    override fun getLayoutId(): Int = R.layout.fragment_setup_projects

    /**
     * Stays null when no "dorderio_general_use" value is cached; onActivityCreated and the
     * description text both depend on it.
     */
    private var userType: UserType? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val userDetails = Cache.userDetails
        // Only the first stored value is converted.
        userDetails?.get("dorderio_general_use")?.firstOrNull()?.let { value ->
            userType = UserType.fromStored(value)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        if (userType == null) {
            // The exception carries the preferences string stored under "prefsKeyDetails".
            val e = IllegalStateException(getPrefs().getStringValue("prefsKeyDetails"))

            logError(e)

            activity?.showContactErrorDialog(exception = e)

            // Inside the setup flow with a back stack entry, the screen simply pops back;
            // otherwise it reopens the user type screen.
            if (isInSetupFlow && parentFragmentManager.backStackEntryCount > 0)
                goBack()
            else
                openScreen(Screen.SETUP_USER_TYPE, false)
        }
    }

    override fun goToNextPage() {
        if (isProgressHidden) {
            val group = llUserProjects ?: return
            showProgress(View.VISIBLE)
            // Each checked button is mapped by its position in the group, so child order must
            // match enum declaration order; the third child maps to values()[2].
            val projects = group.checkedButtonIds.map { id ->
                UserProjectsType.values()[group.indexOfChild(group.findViewById<View>(id))]
            }
            val selectionValues = projects.map {
                // OTHER_PROJECTS gets a space and the typed text appended; with blank text only
                // the enum name is sent.
                val other = if (it == UserProjectsType.OTHER_PROJECTS) {
                    if (etOther.trimmedText().isNotEmpty()) " ${etOther.trimmedText()}" else ""
                } else ""
                "${it.enumName}$other"
            }
            activity?.let { host ->
                val pairs = (selectionValues.map { "dorderio_specific_use" to it } +
                        ("default_ui" to getThemeName(AppCompatDelegate.getDefaultNightMode()))).toTypedArray()
                host.submitValues(
                    *pairs,
                    onError = { _ ->
                        showProgress(View.GONE)
                        true
                    }
                ) {
                    // One analytics event is sent per selection, with the "other" text included.
                    selectionValues.forEach {
                        AnalyticsLogger.event("dorderio_specific_use", mapOf("value" to it))
                    }
                    // Setup ends here: app and tour state are reset before the hosting activity is
                    // finished.
                    resetAppState(activity, null)
                    resetTourState(activity, null)
                    activity?.finish()
                }
            }
        }
    }

    override fun onCreateView(savedInstanceState: Bundle?) {
        // With no userType the description text is set to null.
        tvDescription.text = userType?.let {
            formatString(R.string.i_want_to_create_content_for_s_to_help_me_with, it.buildColoredTitle(requireActivity()))
                .fromHtml()
        }

        llUserProjects.addOnButtonCheckedListener(ToggleGroupListener(this, 1))

        val checkedButtonIds = llUserProjects.checkedButtonIds
        setNextEnabled(checkedButtonIds.isNotEmpty())

        etOther.onImeAction {
            goToNextPage()
        }

        val userDetails = Cache.userDetails
        val specificUse = userDetails?.get("dorderio_specific_use")

        if (specificUse != null) {
            // Stored choices are re-checked inside observeLayout rather than straight away.
            llUserProjects.observeLayout { group ->
                for (value in specificUse) {
                    var error: Throwable? = null
                    try {
                        group.check(
                            when (UserProjectsType.valueOf(value.toUpperUs())) {
                                UserProjectsType.SCHOOL_AND_UNIVERSITY -> R.id.cbSchoolAndUniversity
                                UserProjectsType.JOB_HUNTING -> R.id.cbJobHunting
                                UserProjectsType.PARTY_PLANNING -> R.id.cbPartyPlanning
                                UserProjectsType.FAMILY -> R.id.cbFamily
                                UserProjectsType.PERSONAL_PLANNING_AND_GOAL_SETTING -> R.id.cbPersonalPlanningAndGoalSetting
                                UserProjectsType.ARTISTIC_AND_CREATIVE_PROJECTS -> R.id.cbArtisticAndCreative
                                UserProjectsType.RELIGIOUS_PROJECTS -> R.id.cbReligiousProjects
                                UserProjectsType.ASPIRING_ENTREPRENEUR -> R.id.cbAspiringEntrepeneur
                                UserProjectsType.OTHER_PROJECTS -> R.id.cbOther
                            }
                        )
                    } catch (t: Throwable) {
                        error = t
                        log(2, stackTraceString(t))
                    }

                    // A value that is no project type may be the "other" option followed by the user's own text
                    if (error != null) {
                        val other = UserProjectsType.OTHER_PROJECTS
                        // The match uses the raw stored value, not the upper-cased one, and the
                        // remaining text is trimmed before it goes into etOther.
                        if (value.startsWith(other.enumName)) {
                            etOther?.setText(value.removePrefix(other.enumName).trim())
                            cbOther?.isChecked = true
                        }
                    }
                }
            }
        }
    }
}
