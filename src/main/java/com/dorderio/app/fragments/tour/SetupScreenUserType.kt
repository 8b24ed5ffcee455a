/*
 * A setup screen where the user picks one usage type. Next is enabled only while a button is
 * checked. The screen pre-selects the type cached under "dorderio_general_use". Next saves the
 * choice as that user property and, on success, logs it, spends the SETUP_START credit and moves
 * to the projects or business screen.
 */
package com.dorderio.app.fragments.tour

import android.os.Bundle
import android.view.View
import com.dorderio.app.Screen
import com.dorderio.app.model.Cache
import com.dorderio.app.model.Incentive
import com.dorderio.app.model.UserType
import com.dorderio.app.utilities.updateUserProperties
import com.dorderio.certificates.R
import com.dorderio.core.util.enumName
import com.dorderio.core.util.toUpperUs
import app.billing2.AnalyticsLogger
import app.model.IncentiveCredit.IncentiveCreditStore
import kotlinx.android.synthetic.main.fragment_setup_user_type.*
import com.dorderio.core.util.Logger2
import app.setup.AccountSetupScreenFragment

class SetupScreenUserType : AccountSetupScreenFragment() {

    companion object {
        const val defaultValue = 0
    }

    override fun getLayoutId(): Int = R.layout.fragment_setup_user_type
    override val screen = Screen.SETUP_USER_TYPE

    override fun onCreateView(savedInstanceState: Bundle?) {
        rgUserType.addOnButtonCheckedListener { group, _, _ -> setNextEnabled(group.checkedButtonIds.isNotEmpty()) }
        // Sets the initial state, since the listener fires only on later changes.
        setNextEnabled(rgUserType.checkedButtonIds.isNotEmpty())

        // Only the first cached value is used, uppercased to match enum names.
        Cache.userProperties?.get("dorderio_general_use")?.firstOrNull()?.toUpperUs()?.let { type ->
            try {
                // valueOf throws for an unknown name, which is caught below and logged at level 2
                // instead of crashing.
                when (UserType.valueOf(type)) {
                    UserType.PERSONAL -> R.id.rbPersonal
                    UserType.BUSINESS -> R.id.rbBusiness
                    UserType.EMPLOYER -> R.id.rbEmployer
                    UserType.CLIENTS -> R.id.rbClients
                    UserType.NONPROFIT -> R.id.rbNonprofit
                }.let {
                    rgUserType.check(it)
                }
            } catch (e: Throwable) {
                Logger2.log(2, Logger2.stackTrace(e))
            }
        }
    }

    override fun goToNextPage() {
        // A visible progress indicator means a request is pending, so repeated taps do nothing.
        if (isProgressHidden) {
            val group = rgUserType ?: return

            showProgress(View.VISIBLE)

            // The checked button's position in the group indexes UserType.values(), so child order
            // must match enum order; the third child maps to values()[2].
            val selection = UserType.values()[group.indexOfChild(group.findViewById<View>(group.checkedButtonId))]

            activity?.updateUserProperties(arrayOf("dorderio_general_use" to selection.enumName), null, { _ ->
                showProgress(View.GONE)
                // On failure the progress is hidden and the screen stays put for a retry.
                true
            }) {
                AnalyticsLogger.logEvent("dorderio_general_use", mapOf("value" to selection.enumName))

                IncentiveCreditStore.useCredit(Incentive.SETUP_START)

                // PERSONAL goes to project setup; every other type goes to business setup.
                openScreen(if (selection == UserType.PERSONAL) Screen.SETUP_PROJECTS else Screen.SETUP_BUSINESS, false)
            }
        }
    }
}
