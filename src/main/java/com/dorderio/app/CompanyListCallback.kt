/*
 * Reacts to the fetched company list after sign-in and chooses which company the session continues
 * with. In offline mode it cancels the login. With multi-company support and a valid list, it
 * either selects a company directly, logs out when a requested domain has no match, or shows a
 * single-choice dialog. That dialog's listeners share the selected company and a dismiss flag.
 * Without multi-company support, a valid response selects company id 1. An invalid response either
 * reports the failure through fetchAndProceed or logs out, depending on showOnlineCheckToast.
 */
package com.dorderio.app

import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AlertDialog
import resources.getString
import app.util.ThemeUtils.getString
import com.dorderio.app.utilities.preferences
import app.util.readString
import com.dorderio.app.utilities.LogOutFlow
import com.dorderio.app.utilities.getDefaultCompany
import com.dorderio.app.utilities.isMultiCompanyEnabled
import com.dorderio.app.utilities.logOut
import com.dorderio.app.utilities.showOnlineCheckToast
import com.dorderio.app.utilities.test.companyPicker
import com.dorderio.app.utilities.test.popup
import com.dorderio.core.util.showSafely
import kotlin.jvm.internal.Ref
import app.model.Company
import app.resources.CompanySelectListener
import app.resources.SignInOkListener

private class CompanyListCallback(
    private val signIn: SignIn,
    private val companyDomain: String?,
    private val newUser: Boolean
) : (Boolean, Int, List<Company>?) -> Unit {
    override fun invoke(valid: Boolean, code: Int, companies: List<Company>?) {
        val offline = signIn.isOfflineMode()
        signIn.activity.setProgressVisibility(View.GONE)

        if (!offline) {
            if (valid && isMultiCompanyEnabled) {
                // The default company is always placed first, so the dialog shows it at index 0. A
                // null list leaves only the default, which singleOrNull then picks without a
                // dialog. The domain lookup below searches only the fetched companies, so the
                // default never matches a domain.
                val holistic = listOf(getDefaultCompany()) + (companies ?: emptyList())
                // A requested domain must match one of the fetched companies, otherwise only a single option is picked automatically
                val multiple = if (companyDomain != null) {
                    companies?.firstOrNull {
                        it.domain == companyDomain
                    }
                } else holistic.singleOrNull()

                if (multiple != null)
                    signIn.selectCompany(multiple.id)
                else
                    if (companyDomain != null) {
                        signIn.setLoadingState("company", newUser)
                        signIn.activity.logOut()
                    } else {
                        val builder = AlertDialog.Builder(signIn.activity).apply {
                            setTitle(getString(com.dorderio.certificates.R.string.log_in_as_user_of))
                        }

                        // Holds the current choice shared by the list listener and the OK
                        // listener. It starts at the default company to match the pre-checked
                        // index 0.
                        val selected = Ref.ObjectRef<Company?>()
                        selected.element = holistic.first()

                        // The same dismissOk flag is given to both the OK listener and the dismiss
                        // handler, so each sees the other's change.
                        Ref.BooleanRef().let { dismissOk ->
                            val companies = holistic.map { it.name }

                            builder.setSingleChoiceItems(
                                companies.toTypedArray<CharSequence>(),
                                0,
                                CompanySelectListener(selected, ArrayList(holistic))
                            )

                            builder.setPositiveButton(
                                android.R.string.ok,
                                SignInOkListener(signIn, selected, dismissOk)
                            )

                            builder.setOnDismissListener(
                                DismissHandler(dismissOk, signIn, 1)
                            )
                        }

                        // The dialog is kept only when showSafely returns null. Otherwise
                        // alertDialog is null, and both hooks below receive null.
                        val alertDialog = builder.create().takeIf { it.showSafely() == null }

                        // Exposes the dialog's OK button and list view through the popup and
                        // companyPicker hooks.
                        popup.button.ok.set(alertDialog?.getButton(DialogInterface.BUTTON_POSITIVE))
                        companyPicker.companyList.set(
                            alertDialog?.findViewById<View>(
                                com.facebook.R.id.select_dialog_listview
                            )
                        )
                    }
            } else {
                // This branch is reached with a valid response only when multi-company support is
                // off. In that case company id 1 is selected and the fetched list is ignored.
                if (valid) {
                    signIn.selectCompany(1)
                } else {
                    // When showOnlineCheckToast returns false, the failure is reported with the
                    // status code and the stored email, and FetchCompaniesClearSessionAction runs
                    // as the callback. When it returns true, the user is logged out instead.
                    if (!showOnlineCheckToast(signIn.activity)) {
                        signIn.fetchAndProceed(
                            "company", "$code", readString(preferences(null), "user_email"), newUser,
                            signIn.storedToken, callback = FetchCompaniesClearSessionAction(signIn)
                        )
                    } else {
                        signIn.setLoadingState("company", newUser)
                        signIn.activity.logOut()
                    }
                }
            }
        } else {
            // Offline mode cancels the login, whatever the response held.
            signIn.activity.logOut(LogOutFlow.LOGIN_CANCEL)
        }
    }
}
