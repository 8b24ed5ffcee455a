/*
 * Shows every UnitFilter as an option and saves the chosen one, but only for a signed-in user. A
 * click shows progress, logs the choice, and then either asks for sign-in, saving only on success,
 * or saves at once. Saving updates Cache and the user preferences, posts two events and dismisses
 * the dialog.
 */
package com.dorderio.app.widget

import com.dorderio.app.utilities.hideProgress
import com.dorderio.core.util.showProgressDialogRes
import android.content.SharedPreferences
import android.view.View
import app.billing2.AnalyticsLogger
import com.dorderio.app.model.Cache
import com.dorderio.app.model.Event
import com.dorderio.app.model.UnitFilter
import com.dorderio.app.utilities.isNotLoggedIn
import com.dorderio.app.utilities.signInOrUp
import com.dorderio.app.utilities.userPreferences
import com.dorderio.certificates.R
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.fragment.DialogOptionsFragment
import com.dorderio.core.util.enumName
import com.dorderio.core.util.toolbarActivity
import app.util.ThemeUtils.formatString
import app.util.putString
import app.util.ThemeUtils.getString
class UnitFilterPicker : DialogOptionsFragment<UnitFilter>() {

    override val screenName = "Unit Filter Picker"

    /**
     * Joins the paper-size and measurement-unit strings with the bracket format string as the
     * title.
     */
    override val dialogTitle: CharSequence get() = formatString(R.string.s1_s2_in_brackets, getString(R.string.paper_size), getString(R.string.measurement_unit))

    override val cache get() = UnitFilter.values().toList()

    override fun onItemClick(position: Int, v: View) {
        // The progress shown here is hidden after sign-in, and saveUnitFilter dismisses the
        // dialog; when no sign-in is asked for, it is hidden before saving.
        toolbarActivity()?.showOrUpdateProgress(R.string.processing)

        val choice = items[position]

        // Fetched before any sign-in, so the callback saves into this same preferences object.
        val prefs = userPreferences()

        // Logged before sign-in, so choices that end up unsaved are counted too.
        AnalyticsLogger.logEvent("Changed unit filter", mapOf("paper_measure_unit" to enumName(choice)))

        // The choice is only saved once the user is signed in
        if (isNotLoggedIn())
            // A failed sign-in leaves the choice unsaved and the dialog open; the progress is
            // hidden in either case.
            activity?.signInOrUp(
                    loginRequired = true,
                    preSignInOrUp = { a -> a.showProgressDialogRes(R.string.loading, null, true) },
                    postSignInOrUp = { a, success ->
                        if (success)
                            saveUnitFilter(prefs, choice)

                        a.hideProgress()
                    }
            )
        else {
            activity?.hideProgress()
            saveUnitFilter(prefs, choice)
        }
    }

    fun saveUnitFilter(prefs: SharedPreferences, choice: UnitFilter) {
        Cache.setUnitFilter(choice)
        // Stores the enum name under "paper_measure_unit", the same key used in the analytics
        // event above.
        prefs.putString("paper_measure_unit", enumName(choice))

        // The selected event carries the choice and the formats event carries none; dismissal
        // comes only after both are posted.
        Event("cmdUnitFilterSelected", choice).post(0L)
        Event("cmdNotifyFormatsChanged").post(0L)

        dismiss()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
