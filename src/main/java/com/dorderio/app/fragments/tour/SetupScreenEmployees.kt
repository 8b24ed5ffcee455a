/*
 * Lets the user pick a company size from a button group during account setup, prefilled from
 * cached user details, and shows a colored sentence built from the cached industries and user
 * type. onCreate reads the user type from the cache. When none is found, onActivityCreated shows
 * an error dialog and leaves for the user-type screen, and onCreateView does nothing. goToNextPage
 * saves the choice and the theme name through updateAccountDetails, then logs the choice,
 * refreshes credit and actions, finishes the activity and may open a lead dialog.
 */
package com.dorderio.app.fragments.tour

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.text.htmlEncode
import app.billing2.AnalyticsLogger
import base.accentColor
import com.dorderio.app.utilities.colorToHex
import app.util.ThemeUtils.getQuantityString
import app.util.ThemeUtils.formatString
import app.util.readString
import base.resourceId
import com.dorderio.app.DialogScreen
import com.dorderio.app.Screen
import com.dorderio.app.model.BusinessEmployees
import com.dorderio.app.model.Cache
import com.dorderio.app.model.UserType
import com.dorderio.app.utilities.fetchAvailableActions
import com.dorderio.app.utilities.fetchCredit
import com.dorderio.app.utilities.getPrefs
import com.dorderio.app.utilities.loadBusinessCategories
import com.dorderio.app.utilities.showContactErrorDialog
import com.dorderio.app.utilities.updateAccountDetails
import com.dorderio.certificates.R
import com.dorderio.core.util.doAsync
import com.dorderio.core.util.enumName
import com.dorderio.core.util.toUpperUs
import kotlinx.android.synthetic.main.fragment_setup_employees.*
import com.dorderio.core.util.logError
import logging.logWarn
import app.model.Category
import org.jetbrains.anko.find
import org.jetbrains.anko.uiThread
import app.setup.AccountSetupScreenFragment
import ui.html
import ui.isTablet

class SetupScreenEmployees : AccountSetupScreenFragment() {
    companion object {
        const val defaultCode = 0
    }

    override val screen = Screen.SETUP_EMPLOYEES

    /**
     * Stays null unless onCreate matches a stored value; while null, onActivityCreated leaves the
     * screen and onCreateView skips all setup.
     */
    var userType: UserType? = null

    override fun goToNextPage() {
        // Runs only while the progress indicator is hidden, and shows it before sending, so a
        // repeated tap does not send a second update.
        if (isProgressHidden) {
            val rgEmployees = rgEmployees ?: return
            setProgressVisibility(View.VISIBLE)

            // The enum value is chosen by the checked button's position among the group's
            // children, so the layout's button order must match the declaration order of
            // BusinessEmployees.
            val employees = BusinessEmployees.values()[rgEmployees.indexOfChild(rgEmployees.find<View>(rgEmployees.checkedButtonId))]
            val a = activity

            if (a != null)
                // The size is sent as the enum name without its first character; onError hides the
                // progress again and returns true.
                updateAccountDetails(
                    a,
                    "default_ui" to getThemeName(AppCompatDelegate.getDefaultNightMode()),
                    "company_size" to employees.enumName.substring(1),
                    onError = { _ ->
                        setProgressVisibility(View.GONE)
                        true
                    }
                ) {
                    val companySize = employees.enumName.substring(1)
                    AnalyticsLogger.logEvent("company_size", mapOf("value" to companySize))

                    // Runs only after the update succeeds: it refreshes credit and available
                    // actions, then closes the setup activity.
                    activity.fetchCredit(null)
                    activity?.let { fetchAvailableActions(it, null) }
                    activity?.finish()

                    // The lead dialog opens only for a chosen minAmount above 49, e.g. 50 opens it
                    // and 49 does not.
                    if (employees.minAmount > 49)
                        openDialog(DialogScreen.SETUP_LEAD, true)
                }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If there is no cached general use, this returns early and userType stays null. An
        // unmatched value leaves it null as well.
        userType = UserType.fromStored(Cache.userDetails?.get("dorderio_general_use")?.firstOrNull() ?: return)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        if (userType == null) {
            // The exception message is the stored details preference text, which is logged and
            // shown in a contact-error dialog.
            val e = IllegalStateException(getPrefs().readString("prefsKeyDetails"))

            logError(e)
            activity?.showContactErrorDialog(e)

            // On a tablet with back stack entries the screen pops back; otherwise the user-type
            // screen opens.
            if (isTablet && parentFragmentManager.backStackEntryCount > 0)
                goBack()
            else
                openScreen(Screen.SETUP_USER_TYPE, false)
        }
    }

    override fun onCreateView(savedInstanceState: Bundle?) {
        userType ?: return

        // This runs only when cached industry aliases exist, and a progress indicator covers the
        // background lookup that turns them into text.
        Cache.userDetails?.get("company_industry")?.let { categoryAliases ->
            setProgressVisibility(View.VISIBLE)

            doAsync {
                // Categories are loaded before the alias lookup below, which reads
                // Cache.companyFilterCache.
                weakRef.get()?.activity?.let { loadBusinessCategories(it) }

                val builder = StringBuilder()

                // Each alias that matches a category other than OTHER becomes its HTML-escaped
                // title inside a font tag in the accent color; unmatched aliases are dropped.
                categoryAliases.forEach { categoryAlias ->
                    (Cache.companyFilterCache - Category.OTHER).firstOrNull { it.alias == categoryAlias }?.title?.let { title ->
                        val category = "<font color='${colorToHex(accentColor(this@SetupScreenEmployees))}'>${title.htmlEncode()}</font>"
                        // The first title is appended as is and each later one through the
                        // syntax_enumeration format, so three matches give one bare title followed
                        // by two formatted ones.
                        builder.append(if (builder.isEmpty()) category else formatString(R.string.syntax_enumeration, category))
                    }
                }

                // With matches, the text has a user-type line and a business line holding the
                // titles, rendered as HTML. With none, the data is treated as missing and the
                // screen leaves for the business setup screen.
                if (builder.isNotEmpty()) uiThread {
                    it.tvDescription?.text = userType?.let { userType ->
                        "${formatString(R.string.i_want_to_create_content_for_s, userType.buildColoredTitle(requireActivity()))}\n" +
                                formatString(
                                    when (userType) {
                                        // Nonprofits get the expertise and organization wording;
                                        // every other type gets the business and company wording.
                                        UserType.NONPROFIT -> R.string.our_main_area_of_expertise_is_s_and_our_organization_has
                                        else -> R.string.our_main_business_is_s_and_the_company_has
                                    }, builder
                                )
                    }?.let { text -> html(text) }

                    it.setProgressVisibility(View.GONE)
                } else uiThread {
                    val e = IllegalStateException(getPrefs().readString("prefsKeyDetails"))

                    logError(e)
                    activity?.showContactErrorDialog(e)

                    if (isTablet && parentFragmentManager.backStackEntryCount > 0)
                        goBack()
                    else
                        openScreen(Screen.SETUP_BUSINESS, false)
                }
            }
        }

        // Radio buttons are looked up by name, e.g. rb10to49 or rb50plus
        for (employees in BusinessEmployees.values()) {
            // Sizes whose minAmount equals maxAmount keep their layout label. Bounded ranges use
            // the range plural keyed on maxAmount, and maxAmount Int.MAX_VALUE uses the plus
            // plural keyed on minAmount.
            if (employees.minAmount != employees.maxAmount) {
                if (employees.maxAmount < Int.MAX_VALUE) {
                    (view?.findViewById<View>(resourceId("rb${employees.minAmount}to${employees.maxAmount}", "id")) as TextView).text =
                        getQuantityString(R.plurals.p_d2_to_d1_employees, employees.maxAmount, employees.minAmount)
                } else {
                    (view?.findViewById<View>(resourceId("rb${employees.minAmount}plus", "id")) as TextView).text =
                        getQuantityString(R.plurals.p_plus_employees, employees.minAmount)
                }
            }
        }

        // Next is enabled exactly while a button is checked, on each change and for the initial
        // state.
        rgEmployees.addOnButtonCheckedListener { group, _, _ -> setNextEnabled(group.checkedButtonIds.isNotEmpty()) }
        setNextEnabled(rgEmployees.checkedButtonIds.isNotEmpty())

        try {
            // A saved size is restored by prefixing N to the upper-cased value, and the id follows
            // the same naming as above; for example, minAmount 1 and maxAmount 1 give rb1.
            Cache.userDetails?.get("company_size")?.firstOrNull()?.let {
                BusinessEmployees.valueOf("N${it.toUpperUs()}")
            }?.let {
                rgEmployees.check(
                    if (it.minAmount == it.maxAmount)
                        resourceId("rb${it.minAmount}", "id")
                    else if (it.maxAmount < Int.MAX_VALUE)
                        resourceId("rb${it.minAmount}to${it.maxAmount}", "id")
                    else
                        resourceId("rb${it.minAmount}plus", "id")
                )
            }
        } catch (e: Throwable) {
            // A stored size with no matching enum value makes valueOf throw, which is only logged,
            // so the screen opens with nothing preselected.
            logWarn(e)
        }
    }

    override fun getLayoutId() = R.layout.fragment_setup_employees
}
