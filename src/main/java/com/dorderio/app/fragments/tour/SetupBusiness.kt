/*
 * Shows a setup-wizard dialog step that collects facts about the user's business and saves them to
 * the user's details. onCreate reads the stored general use into userType, and initScreen builds
 * one of two forms from it. Users of type CLIENTS get an agency/freelancer choice and service
 * checkboxes; all others get business age, industry, employee count and role. Both forms are
 * filled from the saved instance state or from Cache.userDetails. submit checks the visible form,
 * sends the values through updateUserDetails, logs them to analytics on success and moves to
 * SETUP_LEAD or SETUP_FORMATS by company size.
 */
package com.dorderio.app.fragments.tour

import app.billing2.AnalyticsLogger
import android.annotation.SuppressLint
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.ArrayAdapter
import android.widget.CheckBox
import androidx.appcompat.app.AlertDialog
import com.dorderio.app.DialogScreen
import com.dorderio.app.model.BusinessAge
import com.dorderio.app.model.BusinessEmployees
import com.dorderio.app.model.BusinessRole
import com.dorderio.app.model.BusinessService
import com.dorderio.app.model.BusinessSetup
import com.dorderio.app.model.Cache
import com.dorderio.app.model.Event
import com.dorderio.app.model.UserType
import com.dorderio.app.utilities.loadCategories
import com.dorderio.app.utilities.prefs
import com.dorderio.app.utilities.showContactErrorDialog
import com.dorderio.app.utilities.updateUserDetails
import com.dorderio.certificates.R
import com.dorderio.core.util.doAsyncDefault
import com.dorderio.core.util.getFromBundle
import com.dorderio.core.util.trimmedText
import com.dorderio.core.util.putJson
import com.dorderio.core.util.onImeAction
import com.dorderio.core.util.showTooltipRes
import com.dorderio.core.util.toReadableForm
import com.dorderio.core.util.toUpperUs
import com.google.gson.reflect.TypeToken
import app.util.readString
import app.util.ThemeUtils.getString
import kotlinx.android.synthetic.main.dialog_setup_business.*
import app.model.Category
import app.setup.AccountSetupDialog
import app.setup.AccountSetupDialogFragment
import org.jetbrains.anko.uiThread
import com.dorderio.core.util.log
import com.dorderio.core.util.logError
import util.setTextColorRes
import util.stackTrace

class SetupBusiness : AccountSetupDialogFragment() {
    override fun getDialogScreen() = DialogScreen.SETUP_BUSINESS
    override fun getSelectedIndicator() = 1

    /**
     * Set only in onCreate. When it is null, initScreen stops right after binding the indicators,
     * and onActivityCreated sends the user back to the user-type screen.
     */
    var userType: UserType? = null; private set

    /**
     * Set by showCategory and saved as JSON under "category", so a picked industry survives
     * recreation.
     */
    var category: Category? = null; private set

    /**
     * Saved and restored by ordinal, so the BusinessAge constant order must stay the same between
     * a save and its restore.
     */
    var age: BusinessAge? = null; private set

    /**
     * Saved by ordinal under "setup". It is only set on the CLIENTS form, where submit requires
     * it.
     */
    var setup: BusinessSetup? = null; private set

    fun showCategory(category: Category) {
        // This changes the passed Category itself. The field is stored before the view checks, so
        // the choice is kept even if the spinner or activity is not there yet.
        category.clearSubcategories()
        this.category = category
        val sp = sIndustry ?: return
        val ctx = activity ?: return
        // The industry spinner only displays the choice, so its adapter holds one item: the title,
        // or the error string when the title is null.
        val arr = arrayOf(category.title ?: getString(R.string.error))
        val adp = ArrayAdapter<String>(ctx, R.layout.item_spinner, arr)
        adp.setDropDownViewResource(R.layout.item_spinner_dropdown)
        sp.adapter = adp
    }

    /**
     * Highlights only the chosen option: its frame gets gray2 and its text gray7, while the others
     * get no background (0) and gray5 text. Passing null clears all three.
     */
    fun setAge(age: BusinessAge?) {
        this.age = age
        flNotLaunched.setBackgroundResource(if (age == BusinessAge.NOT_LAUNCHED) R.color.gray2 else 0)
        bNotLaunched.setTextColorRes(if (age == BusinessAge.NOT_LAUNCHED) R.color.gray7 else R.color.gray5)
        flNew.setBackgroundResource(if (age == BusinessAge.NEW) R.color.gray2 else 0)
        bNew.setTextColorRes(if (age == BusinessAge.NEW) R.color.gray7 else R.color.gray5)
        flEstablished.setBackgroundResource(if (age == BusinessAge.ESTABLISHED) R.color.gray2 else 0)
        bEstablished.setTextColorRes(if (age == BusinessAge.ESTABLISHED) R.color.gray7 else R.color.gray5)
    }

    fun setSetup(setup: BusinessSetup?) {
        this.setup = setup
        // The employee-count spinner only applies to agencies, so choosing freelancer or null
        // hides it.
        sEmployees.visibility = if (setup == BusinessSetup.AGENCY) View.VISIBLE else View.GONE
        flAgency.setBackgroundResource(if (setup == BusinessSetup.AGENCY) R.color.gray2 else 0)
        bAgency.setTextColorRes(if (setup == BusinessSetup.AGENCY) R.color.gray7 else R.color.gray5)
        flFreelancer.setBackgroundResource(if (setup == BusinessSetup.FREELANCER) R.color.gray2 else 0)
        bFreelancer.setTextColorRes(if (setup == BusinessSetup.FREELANCER) R.color.gray7 else R.color.gray5)
    }

    override val layoutRes get() = R.layout.dialog_setup_business

    @SuppressLint("ClickableViewAccessibility")
    override fun initScreen(savedInstanceState: Bundle?) {
        AccountSetupDialog.Helpers.bindIndicators(this)

        // A null userType skips all setup below; onActivityCreated reports this case.
        val userType = userType ?: return

        tvTitle.setText(
            when (userType) {
                UserType.EMPLOYER -> R.string.great_now_lets_learn_about_the_business_you_work_for
                UserType.NONPROFIT -> R.string.great_now_lets_learn_about_the_your_not_for_profit
                else -> R.string.great_now_lets_learn_about_your_business
            }
        )

        tvMessage.setText(
            when (userType) {
                UserType.NONPROFIT -> R.string.how_new_is_the_organization_q
                UserType.CLIENTS -> R.string.i_am_set_up_as
                else -> R.string.how_new_is_the_business_q
            }
        )

        // The CLIENTS form hides the age, industry, employee and role controls and shows the setup
        // and services controls instead.
        if (userType == UserType.CLIENTS) {
            bAgency.setOnClickListener { setSetup(BusinessSetup.AGENCY) }
            bFreelancer.setOnClickListener { setSetup(BusinessSetup.FREELANCER) }

            // Checking "other" reveals the free-text field and focuses it; unchecking hides it but
            // keeps its text.
            cbOther.setOnCheckedChangeListener { _, isChecked ->
                etOther.visibility = if (isChecked) View.VISIBLE else View.GONE
                if (isChecked) etOther.requestFocus()
            }

            // The keyboard action on the free-text field submits the whole form.
            etOther.onImeAction {
                submit()
            }

            cvBusinessAge.visibility = View.GONE
            cvBusinessSetup.visibility = View.VISIBLE
            sIndustry.visibility = View.GONE
            sEmployees.visibility = View.GONE
            sRole.visibility = View.GONE
            llServices.visibility = View.VISIBLE

            when {
                // A saved ordinal after recreation wins over the cached details, so an unsaved
                // choice is not overwritten.
                savedInstanceState != null && savedInstanceState.containsKey("setup") -> {
                    setSetup(BusinessSetup.values()[savedInstanceState.getInt("setup")])
                }
                else -> {
                    // The same "company_status" key also holds age values for other user types.
                    // Any first value that names no BusinessSetup constant throws in valueOf and
                    // is only logged.
                    Cache.userDetails!!["company_status"]?.firstOrNull()?.let { selectedSetup ->
                        try {
                            setSetup(BusinessSetup.valueOf(selectedSetup.toUpperUs()))
                        } catch (e: Throwable) {
                            log(2, stackTrace(e))
                        }
                    }
                }
            }

            // Each stored service is matched by name to a BusinessService constant, and its
            // ordinal is used as the child index. This only works while llServices lists one
            // CheckBox per constant, in enum order.
            Cache.userDetails!!["dorderio_specific_use"]?.forEach { selected ->
                try {
                    val menuItem = llServices
                        .getChildAt(BusinessService.valueOf(selected.toUpperUs()).ordinal) as CheckBox
                    menuItem.isChecked = true
                } catch (e: Throwable) {
                    log(2, stackTrace(e))

                    // A value that names no constant but starts with OTHER_SERVICE's readable form
                    // is the "other" text that submit appended. The prefix is stripped and the
                    // rest goes back into etOther.
                    if (selected.startsWith(BusinessService.OTHER_SERVICE.toReadableForm())) {
                        etOther.setText(selected.removePrefix(BusinessService.OTHER_SERVICE.toReadableForm()).trim())
                        cbOther.isChecked = true
                    }
                }
            }
        } else {
            bNotLaunched.setOnClickListener { setAge(BusinessAge.NOT_LAUNCHED) }
            bNew.setOnClickListener { setAge(BusinessAge.NEW) }
            bEstablished.setOnClickListener { setAge(BusinessAge.ESTABLISHED) }

            // The listener consumes ACTION_UP and passes all other actions on, so a tap never
            // reaches the spinner's own handling. The industry arrives through onEventMainThread
            // instead.
            sIndustry.setOnTouchListener { _, event ->
                event.action == MotionEvent.ACTION_UP
            }

            when {
                // Same priority as for setup: a saved age ordinal first, otherwise the cached
                // "company_status".
                savedInstanceState != null && savedInstanceState.containsKey("age") -> {
                    setAge(BusinessAge.values()[savedInstanceState.getInt("age")])
                }
                else -> {
                    Cache.userDetails!!["company_status"]?.firstOrNull()?.let { selectedAge ->
                        try {
                            setAge(BusinessAge.valueOf(selectedAge.toUpperUs()))
                        } catch (e: Throwable) {
                            log(2, stackTrace(e))
                        }
                    }
                }
            }

            when {
                // The category is restored from the JSON written in onSaveInstanceState; a
                // "category" key is assumed to always hold a decodable Category.
                savedInstanceState != null && savedInstanceState.containsKey("category") -> {
                    showCategory(savedInstanceState.getFromBundle("category", object : TypeToken<Category>() {})!!)
                }
                else -> {
                    // Only a cached industry alias starts the lookup. The progress indicator stays
                    // visible until the UI-thread block below runs.
                    Cache.userDetails!!["company_industry"]?.firstOrNull()?.let { selectedIndustry ->
                        setProgressVisible(View.VISIBLE)
                        doAsyncDefault {
                            // Categories are only loaded when the fragment and its activity still
                            // exist. Either way, the search then runs over the current
                            // companyFilterCache.
                            weakRef.get()?.activity?.let { act -> loadCategories(act) }

                            // Category.OTHER is appended so a stored "other" alias also matches.
                            // If no alias matches, category stays null and the spinner is left
                            // unchanged.
                            val category = (Cache.companyFilterCache + Category.OTHER).firstOrNull {
                                it.alias == selectedIndustry
                            }

                            uiThread {
                                // Here it is the fragment the async block was started for, so the
                                // progress and spinner updates go through that instance.
                                it.setProgressVisible(View.GONE)
                                category?.let { c -> it.showCategory(c) }
                            }
                        }
                    }
                }
            }

            // Spinner position 0 is the placeholder, hence the +1 on each ordinal. BUSINESS users
            // are not asked for a role: it is preset to FOUNDER_CEO and hidden, so submit's role
            // check passes.
            if (userType == UserType.BUSINESS) {
                sRole.visibility = View.GONE
                sRole.setSelection(BusinessRole.FOUNDER_CEO.ordinal + 1)
            } else {
                Cache.userDetails!!["role"]?.firstOrNull()?.let { selectedRole ->
                    sRole.setSelection(BusinessRole.valueOf(selectedRole.toUpperUs()).ordinal + 1)
                }
            }
        }

        // Runs for both forms. The stored size gets an "N" prefix before valueOf, which reverses
        // submit dropping the first character of toReadableForm(); an empty value is skipped.
        Cache.userDetails!!["company_size"]?.firstOrNull()?.takeIf { it.isNotEmpty() }?.let {
            sEmployees.setSelection(BusinessEmployees.valueOf("N${it.toUpperUs()}").ordinal + 1)
        }
    }

    override fun configureBuilder(builder: AlertDialog.Builder) {
        // The empty listener only creates the button. onAlertDialogShown replaces it so that a
        // failed check does not let the dialog close itself.
        builder.setPositiveButton(R.string.next) { _, _ -> }
        builder.setNegativeButton(R.string.back) { _, _ -> dismissToScreen(DialogScreen.SETUP_USER_TYPE, false) }
    }

    override fun onAlertDialogShown(alertDialog: AlertDialog) {
        // The click handler is attached here, once the dialog is shown and its button exists.
        AccountSetupDialog.Helpers.consumeSetupOnStart(this)
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
            submit()
        }
    }

    fun submit() {
        // Services are read by child index, and each checked box maps to
        // BusinessService.values()[index]. The list stays empty outside the CLIENTS form.
        val services = if (userType != UserType.CLIENTS) {
            emptyList<BusinessService>()
        } else {
            (0 until llServices.childCount).mapNotNull { index ->
                if ((llServices.getChildAt(index) as CheckBox).isChecked) BusinessService.values()[index] else null
            }
        }

        when {
            // Checks run in order, and only the first failure shows its tooltip. CLIENTS need a
            // setup and at least one service; all others need an age, an employee count and a
            // role.
            userType == UserType.CLIENTS && setup == null ->
                showTooltipRes(R.string.select_an_option, cvBusinessSetup)
            userType == UserType.CLIENTS && services.isEmpty() ->
                showTooltipRes(R.string.please_select_at_least_one_option, llServices)
            // A visible progress indicator means a request is already in flight, so a repeated tap
            // or keyboard action does nothing.
            userType == UserType.CLIENTS -> if (progressMain?.visibility != View.VISIBLE) {
                setProgressVisible(View.VISIBLE)

                // size stays null for freelancers or an unselected spinner and counts as 0 in the
                // routing below, so those users go to SETUP_FORMATS. Only a minAmount above 9, for
                // example 10, leads to SETUP_LEAD.
                var size: BusinessEmployees? = null
                if (setup == BusinessSetup.AGENCY && sEmployees.selectedItemPosition > 0)
                    size = BusinessEmployees.values()[sEmployees.selectedItemPosition - 1]
                // Only the OTHER_SERVICE label gets the trimmed free text, separated by one space.
                // An empty field sends the bare readable form, which initScreen then matches to
                // the checkbox.
                val servicesLabels = services.map {
                    "${it.toReadableForm()}${
                        if (it == BusinessService.OTHER_SERVICE && etOther.trimmedText().isNotEmpty())
                            " ${etOther.trimmedText()}"
                        else ""
                    }"
                }

                // Each service label becomes its own "dorderio_specific_use" pair, spread into the
                // varargs. A null size sends an empty "company_size".
                activity?.let { a ->
                    a.updateUserDetails(
                        "company_status" to setup!!.toReadableForm(),
                        "company_size" to (size?.toReadableForm()?.substring(1) ?: ""),
                        *servicesLabels.map { "dorderio_specific_use" to it }.toTypedArray(),
                        callback = { result ->
                            // Only a failed request hides the progress; the generic error is then shown.
                            if (result.result == null || result.status >= 300)
                                setProgressVisible(View.GONE)
                            true
                        },
                        andDo = {
                            AnalyticsLogger.logEvent("company_status", mapOf("value" to setup!!.toReadableForm()))
                            size?.let {
                                // The first character of the readable form is dropped, as in the
                                // value sent to the server, so analytics and the stored details
                                // match.
                                AnalyticsLogger.logEvent("company_size", mapOf("value" to it.toReadableForm().substring(1)))
                            }
                            servicesLabels.forEach {
                                // Each service label is logged as its own event, including any
                                // "other" text.
                                AnalyticsLogger.logEvent("dorderio_specific_use", mapOf("value" to it))
                            }
                            dismissToScreen(
                                if ((size?.minAmount ?: 0) > 9) DialogScreen.SETUP_LEAD else DialogScreen.SETUP_FORMATS,
                                false
                            )
                        }
                    )
                }
            }
            // Reached only for non-CLIENTS users, because every CLIENTS case is handled above.
            age == null ->
                showTooltipRes(R.string.select_an_option, cvBusinessAge)
            sEmployees.selectedItemPosition == 0 ->
                showTooltipRes(R.string.select_an_option, sEmployees)
            sRole.selectedItemPosition == 0 ->
                showTooltipRes(R.string.select_an_option, sRole)
            else -> if (progressMain?.visibility != View.VISIBLE) {
                setProgressVisible(View.VISIBLE)

                // Without a picked industry, an empty alias is still sent, but the analytics event
                // for it is skipped.
                val categoryAlias = category?.alias ?: ""
                // Both positions are at least 1 here because position 0 was rejected above;
                // subtracting 1 removes the placeholder.
                val size = BusinessEmployees.values()[sEmployees.selectedItemPosition - 1]
                val role = BusinessRole.values()[sRole.selectedItemPosition - 1]

                activity?.let { a ->
                    a.updateUserDetails(
                        "company_status" to age!!.toReadableForm(),
                        "company_industry" to categoryAlias,
                        "company_size" to size.toReadableForm().substring(1),
                        "role" to role.toReadableForm(),
                        callback = { result ->
                            // Only a failed request hides the progress; the generic error is then shown.
                            if (result.result == null || result.status >= 300)
                                setProgressVisible(View.GONE)
                            true
                        },
                        andDo = {
                            AnalyticsLogger.logEvent("company_status", mapOf("value" to age!!.toReadableForm()))
                            if (categoryAlias.isNotEmpty()) {
                                AnalyticsLogger.logEvent("company_industry", mapOf("value" to categoryAlias))
                            }
                            AnalyticsLogger.logEvent("company_size", mapOf("value" to size.toReadableForm().substring(1)))
                            AnalyticsLogger.logEvent("role", mapOf("value" to role.toReadableForm()))
                            dismissToScreen(
                                if (size.minAmount > 9) DialogScreen.SETUP_LEAD else DialogScreen.SETUP_FORMATS,
                                false
                            )
                        }
                    )
                }
            }
        }
    }

    /**
     * Stores exactly the keys initScreen checks on restore: age and setup by ordinal, and category
     * as JSON.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        age?.let {
            outState.putInt("age", it.ordinal)
        }
        setup?.let {
            outState.putInt("setup", it.ordinal)
        }
        category?.let {
            outState.putJson("category", it)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // userType can only be null when the cached general use is missing or unknown. The stored
        // preference details become the exception message for the error log, and the user is sent
        // back to SETUP_USER_TYPE.
        if (userType == null) {
            val e = IllegalStateException(prefs.readString("prefsKeyDetails"))
            logError(e)
            activity?.showContactErrorDialog(th = e)
            dismissToScreen(DialogScreen.SETUP_USER_TYPE, false)
        }
    }

    /**
     * A fragment's onCreate runs before its view is built, so userType is already set when the
     * screen is set up.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // An unknown or missing stored use leaves userType null.
        userType = Cache.userDetails?.get("dorderio_general_use")?.firstOrNull()?.let { value ->
            UserType.fromStored(value)
        }
    }

    /**
     * Only the "cmdCategorySelected" command is handled; its payload is taken as the chosen
     * Category and shown in the industry spinner.
     */
    fun onEventMainThread(event: Event) {
        if (event.command == "cmdCategorySelected") {
            showCategory(event.payload as Category)
        }
    }

}
