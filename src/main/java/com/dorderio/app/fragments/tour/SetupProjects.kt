/*
 * Account setup step where the user ticks the kinds of projects they work on. Each checkbox in
 * llUserProjects stands for the UserProjectsType whose ordinal equals its position. initScreen
 * restores earlier answers from Cache.userDetails. submit validates and sends the ticked values
 * through updateUserDetails, and only on success logs analytics and moves on to the formats
 * screen. Back returns to the user type screen.
 */
package com.dorderio.app.fragments.tour

import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import com.dorderio.app.DialogScreen
import app.billing2.AnalyticsLogger
import com.dorderio.app.model.Cache
import com.dorderio.app.model.UserProjectsType
import app.resources.ViewIds
import app.setup.AccountSetupDialogFragment
import com.dorderio.core.util.Logger2
import com.dorderio.app.utilities.updateUserDetails
import com.dorderio.certificates.R
import com.dorderio.core.util.enumName
import com.dorderio.core.util.trimmedText
import com.dorderio.core.util.onImeAction
import com.dorderio.core.util.showFragmentToastRes
import com.dorderio.core.util.toEnumName
import com.dorderio.core.view.TextInputEditText

class SetupProjects : AccountSetupDialogFragment() {
    private val viewCache = LinkedHashMap<Int, View>()
    override fun getDialogScreen() = DialogScreen.SETUP_PROJECTS
    override fun getSelectedIndicator() = 1
    override val layoutRes: Int get() = R.layout.dialog_setup_projects

    override fun configureBuilder(builder: AlertDialog.Builder) {
        // The empty positive handler only creates the button; onAlertDialogShown replaces its
        // listener so a failed check leaves the dialog open.
        builder
            .setPositiveButton(R.string.next) { _, _ -> }
            .setNegativeButton(R.string.back) { _, _ ->
                dismissToScreen(DialogScreen.SETUP_USER_TYPE, false)
            }
    }

    fun submit() {
        // Child index i maps to UserProjectsType.values()[i], so every child must be a CheckBox
        // laid out in enum order.
        val whatChecked = (0 until (getCachedView(ViewIds.llUserProjects) as LinearLayout).childCount)
            .mapNotNull {
                val item = (getCachedView(ViewIds.llUserProjects) as LinearLayout).getChildAt(it)
                val enum = if ((item as CheckBox).isChecked) UserProjectsType.values()[it] else null
                enum
            }

        if (whatChecked.isEmpty()) {
            showFragmentToastRes(R.string.please_select_at_least_one_option)
        } else {
            // A visible main progress view means a request is in flight, so repeated taps are
            // ignored.
            if (getCachedView(ViewIds.progressMain)?.visibility == View.VISIBLE)
                return

            setProgressVisible(View.VISIBLE)
            // Only OTHER_PROJECTS with non-empty text gets extra text: typing "  games " gives its
            // enumName followed by " games".
            val s = whatChecked.map { dorderio_specific_use ->
                    dorderio_specific_use.enumName + if (dorderio_specific_use == UserProjectsType.OTHER_PROJECTS && (getCachedView(ViewIds.etOther) as TextInputEditText).trimmedText().isNotEmpty()) " ${(getCachedView(ViewIds.etOther) as TextInputEditText).trimmedText()}" else ""
            }

            // Each selection is sent as its own "dorderio_specific_use" pair. Analytics and the
            // move to formats happen only on success.
            activity?.updateUserDetails(*s.map { dorderio_specific_use -> "dorderio_specific_use" to dorderio_specific_use }.toTypedArray(), callback = {
                setProgressVisible(View.GONE)
                true
            }, andDo = {
                s.forEach { dorderio_specific_use ->
                    AnalyticsLogger.event("dorderio_specific_use", mapOf("value" to dorderio_specific_use))
                }
                dismissToScreen(DialogScreen.SETUP_FORMATS, false)
            })
        }
    }

    override fun initScreen(savedInstanceState: Bundle?) {
        super.initScreen(savedInstanceState)
        (getCachedView(ViewIds.cbOther) as com.dorderio.core.view.CheckBox).setOnCheckedChangeListener { _, _ -> }
        (getCachedView(ViewIds.etOther) as TextInputEditText).onImeAction { submit() }

        (Cache.userDetails)?.let { userDetails ->
            (userDetails["dorderio_specific_use"] as Collection<String>?)?.forEach {
                // Stored values are turned back into enum names; a custom other value fails
                // valueOf and is handled in the catch.
                try {
                    ((getCachedView(ViewIds.llUserProjects) as LinearLayout).getChildAt(UserProjectsType.valueOf(it.toEnumName()).ordinal) as CheckBox).isChecked = true
                } catch (e: Throwable) {
                    Logger2.log(2, Logger2.stackTrace(e))
                    val dorderio_specific_useCustomValuePrefix = UserProjectsType.OTHER_PROJECTS.enumName
                    // A value starting with OTHER_PROJECTS' enumName has that prefix removed, and
                    // the rest fills the text field while the other box is ticked.
                    if (it.startsWith(dorderio_specific_useCustomValuePrefix)) {
                        (getCachedView(ViewIds.etOther) as TextInputEditText).setText(it.removePrefix(dorderio_specific_useCustomValuePrefix).trim())
                        (getCachedView(ViewIds.cbOther) as com.dorderio.core.view.CheckBox).isChecked = true
                    }
                }
            }
        }
    }

    override fun onAlertDialogShown(d: AlertDialog) {
        super.onAlertDialogShown(d)
        // Set after the dialog is shown, which stops AlertDialog from closing on tap, so submit
        // decides when to leave.
        d.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
            submit()
        }
    }

    // Looks up a view of this fragment once and keeps it until the view is destroyed
    fun getCachedView(id: Int): View? {
        viewCache[id]?.let { return it }
        val found = view?.findViewById<View>(id) ?: return null
        viewCache[id] = found
        return found
    }

    /** Same as [submit]: sends the chosen kinds of projects and moves on to the formats. */
    fun proceed() = submit()

    override fun onDestroyView() {
        super.onDestroyView()
        // Cached views belong to the destroyed layout and must not be reused once it is recreated.
        viewCache.clear()
    }
}
