/*
 * Runs the address step of a print order: the user types into an autocomplete field or switches to
 * a full form, the entries are checked, and a changed address is saved to the server before the
 * order is updated with it and, where possible, continued. Subclasses decide how a selected
 * address is shown, how it is written into an order, and what follows once it is set or the order
 * proceeds. On submit, submitAddress validates the form, updateAddressAndOrder creates or updates
 * the address, and updateOrder puts a modified clone of the order and compares shipping options
 * before calling proceedWithOrder. The order, address, shipping method, full-form flags and state
 * code are restored in onCreate and written back in onSaveInstanceState. onCreateView wires the
 * fields and calls setCountry, whose loaded state names decide how setState shows the state field.
 */
package com.dorderio.app.activity.main

import app.menu.SuggestionAdapter as AddressSuggestionAdapter
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.isVisible
import com.dorderio.app.utilities.getUserToken
import com.dorderio.app.DialogScreen
import com.dorderio.app.model.BrandKitField
import com.dorderio.app.model.Cache
import com.dorderio.app.model.Country
import com.dorderio.app.model.Event
import com.dorderio.app.model.ShippingMethod
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.network.MethodType
import com.dorderio.app.network.isNetworkFailureCode
import com.dorderio.app.utilities.fetchAddressSuggestions
import com.dorderio.app.utilities.getLocale
import com.dorderio.app.utilities.getLocalizedCountries
import com.dorderio.app.utilities.getStates
import com.dorderio.app.utilities.getUserFirstName
import com.dorderio.app.utilities.isEmail
import com.dorderio.app.utilities.showNetworkError
import com.dorderio.app.utilities.showSupportError
import com.dorderio.app.utilities.toRequestParams
import com.dorderio.certificates.R
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.base.runDelayed
import com.dorderio.core.util.addOnTextChangedListener
import com.dorderio.core.util.addTextReplacer
import com.dorderio.core.util.emptyIfNotEnabled
import com.dorderio.core.util.fromJsonSafely
import com.dorderio.core.util.getFromBundle
import com.dorderio.core.util.trimmedText
import com.dorderio.core.util.onTextChanged
import com.dorderio.core.util.putJson
import com.dorderio.core.util.setEditable
import com.dorderio.core.util.onImeAction
import com.dorderio.core.util.toJson
import com.dorderio.core.util.toKey
import com.dorderio.core.view.TextInputEditText
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.reflect.TypeToken
import app.util.formatString
import com.dorderio.app.utilities.hideKeyboard
import com.dorderio.app.utilities.preferences
import app.util.string
import common.stringValue
import helpers.clearError
import com.dorderio.core.util.logError
import logging.logWarning
import com.dorderio.app.utilities.showError
import com.dorderio.app.utilities.showErrorMessage
import com.dorderio.core.util.withArgs
import kotlinx.android.synthetic.main.activity_order_print_address.*
import app.model.Address
import app.model.PostalAddress
import app.model.PrintOrder
import org.json.JSONArray
import org.json.JSONObject
import shared.AddressFormats
import analytics.Analytics
import app.search.CallbackTextWatcher
import java.text.Collator
import java.util.Locale

/**
 * Base screen for entering a print order's delivery or billing address; concrete screens supply
 * the four abstract hooks and may override isBusiness, findCachedView and setFullAddressMode.
 */
abstract class OrderPrintAddressActivity : ToolbarActivity() {
    /**
     * Assigned in onCreate from saved state, then intent extras, else an empty PrintOrder;
     * replaced by the server's copy after each successful order update.
     */
    lateinit var order: PrintOrder
    /**
     * The address the order currently uses; null means none yet, which isAddressChanged always
     * treats as changed.
     */
    var address: Address? = null
    /**
     * Together with address, required before proceedWithOrder is ever called.
     */
    var shippingMethod: ShippingMethod? = null
    /**
     * True while the full form is shown instead of the autocomplete field; set by
     * showFullAddressForm, cleared by tryPopScreen and kept across recreation.
     */
    var enteringFullAddress = false
    /**
     * When true, back does not return from the full form to the autocomplete field.
     */
    var preventReturnToAutocomplete = false
    /**
     * While true, requests to hide the progress indicator are ignored until the address fetch
     * finishes.
     */
    var fetchingAddresses = false
    /**
     * Set just before code writes etAddress, so the resulting text change skips the suggestion
     * lookup once and clears the flag.
     */
    var addressTextSet = false
    /**
     * Passed to fetchAddressSuggestions with each lookup.
     */
    var location: LatLng? = null
    /**
     * The suggestions last shown; typed text equal to one of them triggers no new lookup.
     */
    var addressSuggestions: List<PostalAddress>? = null
    /**
     * State code to display name for the current country; when empty, the state field is plain
     * editable text.
     */
    var stateNames: Map<String, String> = mapOf()
    /**
     * Kept so setState can remove the previous watcher before adding a new one and watchers never
     * stack.
     */
    var stateTextWatcher: CallbackTextWatcher? = null
    /**
     * A state code restored from saved state; it is the first default of setState and is cleared
     * once the country's states have loaded.
     */
    var stateCode: String? = null

    /**
     * Example: fetchExistingAddresses sets fetchingAddresses, so a GONE request from another
     * callback is dropped, and the indicator only hides when the fetch callback clears the flag
     * and asks again.
     */
    final override fun setProgressVisibility(visibility: Int) {
        // Keep the progress visible while existing addresses are still being fetched
        if (visibility != View.GONE || !fetchingAddresses)
            super.setProgressVisibility(visibility)
    }

    /**
     * Returns true whenever the progress indicator is not VISIBLE, that is, while no request
     * started here is running.
     */
    final override fun isOfflineMode() = progressVisibility != View.VISIBLE

    /** A view of the address form (the subclasses keep the views they look up often). */
    open fun findCachedView(viewId: Int): View? = findViewById(viewId)

    /**
     * When true, the country can be picked and is saved, fetched addresses are not filtered by
     * country, and tax fields follow billing rules.
     */
    open fun isBusiness(): Boolean =
        false // Override in sub-class

    /**
     * Called with null when no saved address can be picked, or with the address chosen in the
     * picker.
     */
    abstract fun setSelectedAddress(address: Address?)

    /**
     * Writes the address into the cloned order that updateOrder sends to the server.
     */
    abstract fun setOrderAddress(order: PrintOrder, address: Address)

    /**
     * Called after the server accepted the updated order and the form has been refilled.
     */
    abstract fun onPrintAddressSet(address: Address)

    /**
     * Called from submitAddress or updateOrder, only when both an address and a shipping method
     * are set.
     */
    abstract fun proceedWithOrder(address: Address, shippingMethod: ShippingMethod)

    /**
     * Sets the layout's counter limit, which submitAddress also uses as the length limit; a field
     * with a tag gets 0 instead, as the tagged state field does after a state match.
     */
    fun TextInputEditText.applyCharacterLimit(limit: Int) {
        // The layout is looked for as the direct parent or one level higher; when neither is a
        // TextInputLayout nothing is set.
        val layout = parent as? TextInputLayout ?: parent?.parent as? TextInputLayout
        layout?.counterMaxLength = if (tag == null) limit else 0

        // Recomputed on each text change because the tag can change as the user types.
        onTextChanged { _, _, _, _ ->
            layout?.counterMaxLength = if (tag == null) limit else 0
        }
    }

    /**
     * Validates the form, saves the address if anything differs from the stored one, or otherwise
     * proceeds with the current address and shipping method.
     */
    open fun submitAddress() {
        // Validation only runs while no request is running; otherwise the stored address and
        // method are used directly.
        if (isOfflineMode()) {
            // Old errors are cleared first so only failures from this pass remain visible.
            arrayOf<TextView>(
                etFirstName,
                etLastName,
                etEmail,
                etPhoneNumber,
                etFederalTaxId,
                etStateTaxId,
                etAddressLine1,
                etAddressLine2,
                etCity,
                etState,
                etPostcode
            ).forEach { it.clearError() }

            // Capture user input

            val firstName = etFirstName.trimmedText()
            val lastName = etLastName.trimmedText()
            val email = etEmail.trimmedText()
            val phoneNumber = etPhoneNumber.trimmedText()
            val addressLine1 = etAddressLine1.trimmedText()
            val addressLine2 = etAddressLine2.trimmedText()
            val city = etCity.trimmedText()
            // The tag holds a code matched from the loaded state list and wins over the typed
            // text; for example, with "CA" mapped to "California", typing "California" yields
            // "CA".
            val stateCode = etState.tag?.toString() ?: etState.trimmedText()
            val postcode = etPostcode.trimmedText()
            // The tag is set by setCountry and holds the country code, not the shown name.
            val countryCode = etCountry.tag.toString()

            // Validate

            var errorInCompany = false
            var errorInFullAddress = false

            // Lengths are checked against each layout's counter limit, set in onCreateView; an
            // over-long company name reports its own reason first.
            if (etCompanyName.trimmedText().length > tilCompanyName.counterMaxLength) {
                // Opens the full form only on its first call, but always resets
                // preventReturnToAutocomplete to the given value.
                showFullAddressForm("company_name_too_long", false)
                errorInCompany = true
                errorInFullAddress = true
            }

            // Missing or over-long names block proceeding but do not open the full form or set a
            // reason.
            if (firstName.isEmpty()) {
                etFirstName.showError(R.string.must_not_be_empty)
                errorInFullAddress = true
            } else if (firstName.length > tilFirstName.counterMaxLength) {
                errorInFullAddress = true
            }

            if (lastName.isEmpty()) {
                etLastName.showError(R.string.must_not_be_empty)
                errorInFullAddress = true
            } else if (lastName.length > tilLastName.counterMaxLength) {
                errorInFullAddress = true
            }

            // Contact field failures open the full form, since these fields are hidden in
            // autocomplete mode.
            if (email.isEmpty()) {
                if (!errorInCompany)
                    showFullAddressForm("selection_email_empty", false)
                etEmail.showError(R.string.must_not_be_empty)
                errorInCompany = true
                errorInFullAddress = true
            } else if (!email.isEmail()) {
                if (!errorInCompany)
                    showFullAddressForm("selection_email_invalid", false)
                etEmail.showError(R.string.please_enter_a_valid_email_address)
                errorInCompany = true
                errorInFullAddress = true
            }

            // The phone number is optional: empty passes, 1 to 3 characters fail, and more than
            // the limit of 25 fails below.
            if (phoneNumber.isNotEmpty() && phoneNumber.length < 4) {
                if (!errorInCompany)
                    showFullAddressForm("selection_phone_too_short", false)
                etPhoneNumber.showErrorMessage(formatString(R.string.at_least_d_characters, 4))
                errorInCompany = true
                errorInFullAddress = true
            } else if (phoneNumber.length > tilPhoneNumber.counterMaxLength) {
                if (!errorInCompany)
                    showFullAddressForm("selection_phone_too_long", false)
                errorInCompany = true
                errorInFullAddress = true
            }

            // Tax IDs are required only while setCountry has made their layouts visible for the
            // country.
            if (tilFederalTaxId.isVisible && etFederalTaxId.trimmedText().isEmpty()) {
                etFederalTaxId.showError(R.string.must_not_be_empty)
                errorInFullAddress = true
            }

            if (tilStateTaxId.isVisible && etStateTaxId.trimmedText().isEmpty()) {
                etStateTaxId.showError(R.string.must_not_be_empty)
                errorInFullAddress = true
            }

            if (addressLine1.isEmpty()) {
                if (!errorInCompany)
                    showFullAddressForm("selection_line1_empty", false)
                etAddressLine1.showError(R.string.must_not_be_empty)
                errorInFullAddress = true
                errorInCompany = true
            } else if (addressLine1.length > tilAddressLine1.counterMaxLength) {
                if (!errorInCompany)
                    showFullAddressForm("selection_line1_too_long", false)
                errorInFullAddress = true
                errorInCompany = true
            }

            if (addressLine2.length > tilAddressLine2.counterMaxLength) {
                if (!errorInCompany)
                    showFullAddressForm("selection_line2_too_long", false)
                errorInFullAddress = true
                errorInCompany = true
            }

            if (city.isEmpty()) {
                if (!errorInCompany)
                    showFullAddressForm("selection_city_empty", false)
                etCity.showError(R.string.must_not_be_empty)
                errorInFullAddress = true
                errorInCompany = true
            } else if (city.length > tilCity.counterMaxLength) {
                if (!errorInCompany)
                    showFullAddressForm("selection_city_too_long", false)
                errorInFullAddress = true
                errorInCompany = true
            }

            // The state is required only for countries listed as needing one, and the length limit
            // applies only to free text, since a tagged value is a code from the list.
            if (stateCode.isEmpty() && countryCode in AddressFormats.countriesRequiringState) {
                if (!errorInCompany)
                    showFullAddressForm("selection_state_empty", false)
                etState.showError(R.string.address_region_generic_required)
                errorInFullAddress = true
                errorInCompany = true
            } else if (etState.tag == null && stateCode.length > tilState.counterMaxLength) {
                if (!errorInCompany)
                    showFullAddressForm("selection_state_too_long", false)
                errorInFullAddress = true
                errorInCompany = true
            }

            if (postcode.isEmpty()) {
                if (!errorInCompany)
                    showFullAddressForm("selection_postcode_empty", false)
                etPostcode.showError(R.string.must_not_be_empty)
                errorInCompany = true
                errorInFullAddress = true
            } else if (AddressFormats.postcodePatterns[countryCode]?.matches(postcode) == false) {
                if (!errorInCompany)
                    showFullAddressForm("selection_postcode_invalid", false)
                etPostcode.showError(R.string.address_postal_code_invalid)
                errorInCompany = true
                errorInFullAddress = true
            } else if (postcode.length > tilPostcode.counterMaxLength) {
                if (!errorInCompany)
                    showFullAddressForm("selection_postcode_too_long", false)
                errorInCompany = true
                errorInFullAddress = true
            }

            // Reached with no failures; only an address that differs from the stored one is saved.
            if (!errorInFullAddress && !errorInCompany) {
                // A local copy gives stable null-safe reads of the property below.
                val address = address
                // The registration state is compared only while the state tax ID field is visible, and the
                // country only for business flows. Outside those cases a change to either one
                // alone counts as unchanged and is not saved here.
                val unchanged = !isAddressChanged() &&
                        addressLine1 == (address?.addressLine1 ?: "") &&
                        addressLine2 == (address?.addressLine2 ?: "") &&
                        city == (address?.city ?: "") &&
                        stateCode == (address?.stateCode ?: "") &&
                        (!tilStateTaxId.isVisible || stateCode == (address?.registrationStateCode ?: "")) &&
                        postcode == (address?.postcode ?: "") &&
                        (!isBusiness() || countryCode == (address?.country ?: ""))

                // An unchanged address skips the save and goes straight to proceeding below.
                if (!unchanged) {
                    // Create and save updated address
                    val updatedAddress = address?.clone() ?: Address()
                    updatedAddress.addressLine1 = addressLine1
                    updatedAddress.addressLine2 = addressLine2
                    updatedAddress.city = city
                    updatedAddress.stateCode = stateCode
                    if (tilStateTaxId.isVisible)
                        updatedAddress.registrationStateCode = stateCode
                    updatedAddress.postcode = postcode
                    if (isBusiness())
                        updatedAddress.country = countryCode

                    // Returns so the order does not proceed with the old address; updateOrder
                    // continues it after both saves succeed.
                    updateAddressAndOrder(updatedAddress, null, true)
                    return
                }
            }

            // Each failure sets errorInFullAddress, so this runs only when every check passed and
            // the address was unchanged.
            if (!errorInFullAddress) {
                // Continue with the existing address
                if (address != null && shippingMethod != null)
                    proceedWithOrder(address!!, shippingMethod!!)
            }
        } else if (address != null && shippingMethod != null)
            proceedWithOrder(address!!, shippingMethod!!)
    }

    /**
     * Switches from the autocomplete field to the full form; tryPopScreen performs the reverse
     * switch.
     */
    fun showFullAddressForm(reason: String, prevent: Boolean) {
        preventReturnToAutocomplete = prevent

        // The views, the subclass hook and the analytics event only change on entering the full
        // form, not on repeated calls.
        if (!enteringFullAddress) {
            enteringFullAddress = true
            hideKeyboard(etAddress)
            bEnterFullAddress.isVisible = false
            flAddress.isVisible = false
            tilCompanyName.isVisible = true
            tilEmail.isVisible = true
            tilPhoneNumber.isVisible = true
            llFullAddress.isVisible = true
            setFullAddressMode(true)

            Analytics.trackEvent("Print manual address input", mapOf("reason" to reason))
        }
    }

    /**
     * Called with true on entering the full form and with false on leaving it.
     */
    open fun setFullAddressMode(enabled: Boolean) {
        // Override in sub-class
    }

    /**
     * Fetches the user's saved addresses and either opens a picker or, when none fit, fills the
     * form with defaults.
     */
    fun fetchExistingAddresses(preventDeletionOfId: Long?) {
        fetchingAddresses = true
        // The flag is set before showing progress, so other callbacks cannot hide it while the
        // fetch runs.
        setProgressVisibility(View.VISIBLE)

        FirestarterK<Any>(
            this,
            endpoint = "business/address",
            authToken = getUserToken()
        ) {
            // A JSON array is parsed into addresses; a 204 with no body counts as an empty list,
            // and anything else unparsed gives null.
            val addresses =
                (it.result as JSONArray?)?.toString()?.fromJsonSafely(object : TypeToken<List<Address>>() {}, "")
                    ?: if (it.status == 204) listOf<Address>() else null

            // Non-business screens keep only addresses in the order's country; the currently
            // selected address is always left out.
            val filtered = addresses?.filter { candidate ->
                (isBusiness() || candidate.country == order.countryCode) && candidate.id != address?.id
            }

            // An empty filtered list means nothing to pick from, so the selection is cleared and
            // defaults are shown.
            if (filtered != null && filtered.isEmpty()) {
                setSelectedAddress(null)
                populateFields()
            } else if ((filtered?.size ?: 0) > 0) {
                val fragment = DialogScreen.ADDRESS_PICKER.create()
                fragment.withArgs(
                    "argAddresses" to toJson(object : TypeToken<List<Address>>() {}, filtered!!),
                    "argPreventDeletionOfAddressId" to (preventDeletionOfId ?: 0L)
                )
                show(fragment, false)
            } else if (it.result != null)
                showSupportError()
            else
                showNetworkError()

            // The flag must be cleared before hiding, or the setProgressVisibility override would
            // ignore the request.
            fetchingAddresses = false
            setProgressVisibility(View.GONE)
        }
    }

    /**
     * Builds a prefilled address from the order's country and the user's cached details and
     * preferences.
     */
    fun createDefaultAddress(): Address {
        val address = Address()

        address.country = order.countryCode?.emptyIfNotEnabled()
        address.firstName = getUserFirstName()
        // Falls back to the part of the stored username after its first space: "Ana Maria Lopez"
        // gives "Maria Lopez", a name with no space gives null.
        address.lastName = Cache.getUserDetails()?.get(BrandKitField.LAST_NAME.key)?.firstOrNull()
            ?: preferences(null).stringValue("username").let { username ->
                if (' ' in username) username.substringAfter(' ') else null
            }
        // The email is taken from the first of company email, profile email and the stored user
        // email that is present.
        address.email = Cache.getUserDetails()?.get("company_email")?.firstOrNull()
            ?: Cache.getUserDetails()?.get(BrandKitField.EMAIL.key)?.firstOrNull()
            ?: preferences(null).stringValue("user_email")

        return address
    }

    /**
     * Compares only company, contact and tax fields with the stored address; address lines are
     * compared in submitAddress, and a missing address always counts as changed.
     */
    fun isAddressChanged(): Boolean = address == null ||
            etCompanyName.trimmedText() != (address?.companyName ?: "") ||
            etFirstName.trimmedText() != (address?.firstName ?: "") ||
            etLastName.trimmedText() != (address?.lastName ?: "") ||
            etEmail.trimmedText() != (address?.email ?: "") ||
            etPhoneNumber.trimmedText() != (address?.phone ?: "") ||
            etFederalTaxId.trimmedText() != (address?.federalTaxId ?: "") ||
            etStateTaxId.trimmedText() != (address?.stateTaxId ?: "")

    /**
     * Applies a country to the form: tax field visibility and hints, the state field's mode and
     * the list of state names.
     */
    fun setCountry(code: String) {
        // For the same country only the state field is refreshed, without reloading names.
        if (code != etCountry.tag) {
            etCountry.tag = code

            // Hint order: registration state while the state tax field shows, then optional
            // region, then "state" for the US, else the generic region label.
            tilState.hint = string(
                when {
                    tilStateTaxId.isVisible -> R.string.registration_state
                    code !in AddressFormats.countriesRequiringState -> R.string.address_label_region_generic_optional
                    code == Locale.US.country -> R.string.state
                    else -> R.string.address_label_region_generic
                }
            )

            // The state field is read-only with no touch handler until the country's state names
            // arrive and setState picks the final mode.
            etState.setEditable(false)
            etState.isLongClickable = false
            etState.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
            etState.setOnTouchListener(null)

            (AddressFormats.taxRequirements[code] ?: Address.TaxRequirement()).run {
                // Business screens use the billing rule, others the delivery rule.
                tilFederalTaxId.isVisible =
                    if (isBusiness()) forBilling else forDelivery

                // The business switch shows only for countries that ask for it, and only while the
                // federal tax field shows.
                sBusiness.isVisible = tilFederalTaxId.isVisible && specifyIfBusiness

                // Shadows isBusiness() with whether the switch is shown and checked.
                val isBusiness = sBusiness.isVisible && sBusiness.isChecked

                tilFederalTaxId.hint =
                    (if (isBusiness) federalTaxIdNameForBusiness else federalTaxIdName)?.let {
                        formatString(R.string.s1_s2_in_brackets, string(R.string.federal_tax_id), it)
                    } ?: string(R.string.federal_tax_id)

                tilStateTaxId.hint = stateTaxIdName?.let {
                    formatString(R.string.s1_s2_in_brackets, string(R.string.state_tax_id), it)
                } ?: string(R.string.state_tax_id)

                // A state tax ID is asked for only together with a federal one.
                tilStateTaxId.isVisible =
                    tilFederalTaxId.isVisible && (if (isBusiness) stateBasedForBusiness else stateBasedForIndividual)

                // The listener recomputes hint and state tax visibility on each toggle; it is
                // removed when the switch is hidden, so a previous country's listener cannot fire.
                if (sBusiness.isVisible)
                    sBusiness.setOnCheckedChangeListener { _, isChecked ->
                        tilFederalTaxId.hint =
                            (if (isChecked) federalTaxIdNameForBusiness else federalTaxIdName)?.let {
                                formatString(R.string.s1_s2_in_brackets, string(R.string.federal_tax_id), it)
                            } ?: string(R.string.federal_tax_id)
                        tilStateTaxId.isVisible =
                            if (isChecked) stateBasedForBusiness else stateBasedForIndividual
                    }
                else
                    sBusiness.setOnCheckedChangeListener(null)
            }

            // Hidden again once the state names are loaded.
            setProgressVisibility(View.VISIBLE)

            getLocalizedCountries(this, code) {
                etCountry.setText(it.name)
            }

            // A null result becomes an empty map, switching the state field to free text;
            // stateCode is cleared so a restored code is applied only once.
            getStates(this, code, { showSupportError(exception = it) }) { names ->
                stateNames = names ?: LinkedHashMap()
                etState.setState()
                stateCode = null
                setProgressVisibility(View.GONE)
            }
        } else {
            etState.setState()
        }
    }

    /**
     * Shows a state in the field; the default code comes from the restored stateCode, then the
     * field's tag, then its current text.
     */
    fun TextInputEditText.setState(
        stateCode: String? = this@OrderPrintAddressActivity.stateCode ?: tag?.toString() ?: trimmedText(),
        state: String? = null,
        stateAbbreviation: String? = null
    ) {
        // Removing the previous watcher first keeps one matcher per field.
        stateTextWatcher?.let { removeTextChangedListener(it) }

        // With a known list the field becomes a read-only picker whose tag holds the matched code.
        if (stateNames.isNotEmpty()) {
            setEditable(false)

            isLongClickable = false
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS

            // Treats a comma and any spaces as one space, so "Bath,  Somerset" and "Bath Somerset"
            // compare equal.
            val splitComparisonRegex = Regex(",? +")

            // PRIMARY strength ignores case, so "california" matches "California".
            val collator = Collator.getInstance(getLocale())
            collator.decomposition = Collator.NO_DECOMPOSITION
            collator.strength = Collator.PRIMARY

            // On each change the tag becomes the code of the first entry whose code or normalized
            // name matches, or null when none does.
            stateTextWatcher = addOnTextChangedListener { s ->
                // Tag the field with the code of the state that matches the typed text, if any
                val query = s.toString().split(splitComparisonRegex).joinToString(" ")
                tag = stateNames.entries.firstOrNull { (code, name) ->
                    collator.equals(code, query) ||
                            collator.equals(name.split(splitComparisonRegex).joinToString(" "), query)
                }?.key
            }

            // With a UK abbreviation the abbreviation is tried first and the full name only if
            // nothing matched; without a match after that, the code itself is set.
            if (state != null) {
                if (stateAbbreviation != null && order.countryCode == Locale.UK.country) {
                    setText(stateAbbreviation)

                    if (this.tag == null)
                        setText(state)
                } else
                    setText(state)

                if (this.tag == null)
                    this.setText(stateCode)
            } else {
                this.setText(stateCode)
            }

            // Each finished touch opens a list of names, and picking one sets the text, which the
            // watcher turns into a code; returning true consumes the touch.
            setOnTouchListener { _, event ->
                if (event.action == MotionEvent.ACTION_UP) {
                    val names = stateNames.values.toTypedArray()
                    AlertDialog.Builder(this@OrderPrintAddressActivity)
                        .setItems(names) { _, which -> setText(names[which]) }
                        .show()
                }
                true
            }
        } else {
            // With no list the state is typed freely.
            setEditable(true)

            isLongClickable = true
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS
            this.setText(stateCode)
        }
    }

    /** Fills the form from the current address, or from the user's details when there is none. */
    fun refreshAddressFields() = populateFields()

    /**
     * Fills all fields from an address, or from defaults when none is given; a suggestion text
     * replaces the address's full text in the autocomplete field.
     */
    fun populateFields(suggestion: String? = null, address: Address? = this.address) {
        // Prevents the text set below from triggering a suggestion lookup.
        addressTextSet = true
        etAddress.setText(suggestion ?: address?.fullAddress)
        val filledAddress = address ?: createDefaultAddress()
        etCompanyName.setText(filledAddress.companyName)
        etFirstName.setText(filledAddress.firstName)
        etLastName.setText(filledAddress.lastName)
        etEmail.setText(filledAddress.email)
        etPhoneNumber.setText(filledAddress.phone)
        etFederalTaxId.setText(filledAddress.federalTaxId)
        etStateTaxId.setText(filledAddress.stateTaxId)
        etAddressLine1.setText(filledAddress.addressLine1)
        etAddressLine2.setText(filledAddress.addressLine2)
        etCity.setText(filledAddress.city)
        // The stored code is passed in, so a known code shows through the state list.
        etState.setState(filledAddress.stateCode)
        etPostcode.setText(filledAddress.postcode)

        // Only business screens take the country from the address.
        if (isBusiness() && filledAddress.country != null)
            setCountry(filledAddress.country!!)

        // The switch stays off for default addresses and is otherwise on if already on or if the
        // address is marked as a business.
        sBusiness.isChecked = address != null && (sBusiness.isChecked || filledAddress.isBusiness)
    }

    /**
     * Creates or updates the address on the server and then the order; continueWithOrder is passed
     * on to updateOrder.
     */
    fun updateAddressAndOrder(address: Address, formattedAddress: String?, continueWithOrder: Boolean) {
        // Removing the adapter stops suggestion dropdowns while saving.
        etAddress.setAdapter(null)
        setProgressVisibility(View.VISIBLE)

        if (!isBusiness())
            // Non-business addresses always take the order's country.
            address.country = order.countryCode

        // Contact fields are copied only when they differ; hidden tax fields are sent as null.
        if (isAddressChanged()) {
            address.companyName = etCompanyName.trimmedText()
            address.firstName = etFirstName.trimmedText()
            address.lastName = etLastName.trimmedText()
            address.email = etEmail.trimmedText()
            address.phone = etPhoneNumber.trimmedText()
            address.federalTaxId = if (tilFederalTaxId.isVisible) etFederalTaxId.trimmedText() else null
            address.stateTaxId = if (tilStateTaxId.isVisible) etStateTaxId.trimmedText() else null
        }

        // An address with an id is updated at its own path with PUT; one without is created with
        // POST.
        FirestarterK<Any>(
            this,
            endpoint = address.id?.let { "business/address/$it" } ?: "business/address",
            body = address.toJson().toRequestParams(),
            authToken = getUserToken(),
            method = if (address.id != null) MethodType.PUT else MethodType.POST,
            parseErrorResult = true
        ) callback@{ data ->
            val updatedAddress =
                if (data.status < 300) data.result.toString().fromJsonSafely(object : TypeToken<Address>() {}, "")
                else null

            if (updatedAddress != null) {
                updateOrder(updatedAddress, formattedAddress, continueWithOrder)
            } else {
                // A 412 whose error text mentions a listed state code is treated as a rejected
                // state and retried or sent back to the user.
                if (data.status == 412 && data.result is JSONObject && address.stateCode != null) {
                    val addressErrors = data.result.optString("error")

                    if (address.stateCode!! in addressErrors && stateNames.containsKey(address.stateCode!!)) {
                        // The server rejected the state code, retry with the names of Great Britain's countries
                        val stateAbbreviationsOfGreatBritain = setOf("ENG", "SCT", "WLS", "NIR")
                        val previousStateNames = stateNames

                        // The list is reduced to the four listed codes, keyed by toKey of their
                        // names.
                        stateNames = previousStateNames
                            .filter { it.key in stateAbbreviationsOfGreatBritain }
                            .mapKeys { it.value.toKey() }

                        // A listed code is replaced by its name from the previous map and the save
                        // is retried once with it.
                        if (address.stateCode!! in stateAbbreviationsOfGreatBritain) {
                            address.stateCode = previousStateNames.getValue(address.stateCode!!)
                            updateAddressAndOrder(address, formattedAddress, continueWithOrder)
                            return@callback
                        }

                        // For any other code the full form opens without a way back, and the user
                        // must pick again from the reduced list.
                        setProgressVisibility(View.GONE)
                        showFullAddressForm("workaround_for_incorrect_web_uk_state_codes", true)
                        address.stateCode = null
                        etState?.setState(null)
                        etState?.showError(R.string.select_a_state)
                        return@callback
                    }
                }

                // Network failures and other errors both hide progress; other errors are logged
                // with the address and reported with the status.
                if (data.status.isNetworkFailureCode()) {
                    setProgressVisibility(View.GONE)
                    showNetworkError()
                } else {
                    setProgressVisibility(View.GONE)
                    logWarning("${data.status} for address ${address.toJson()}")

                    showSupportError(
                        "print_address_${data.status}",
                        Exception(
                            "${data.result as? JSONObject ?: data.status} for address ${if (address.id != null) "update" else "creation"}"
                        )
                    )
                }
            }
        }
    }

    /**
     * Sends a clone of the order with the new address, so order stays unchanged unless the server
     * accepts the update.
     */
    fun updateOrder(address: Address, formattedAddress: String?, continueWithOrder: Boolean) {
        setProgressVisibility(View.VISIBLE)

        val updatedOrder = order.clone()

        setOrderAddress(updatedOrder, address)

        val shippingMethods = order.options?.shipments
        // A snapshot of the shipping options before the update, null when no method is chosen or
        // none exist.
        val oldShippingOptionsJson =
            if (shippingMethod == null || shippingMethods == null)
                null
            else
                toJson(object : TypeToken<List<ShippingMethod>>() {}, shippingMethods)

        FirestarterK<Any>(
            this,
            endpoint = "business/print-order/${order.orderId}",
            body = updatedOrder.toRequestJson().toRequestParams(),
            authToken = getUserToken(),
            method = MethodType.PUT
        ) {
            // An unparsable or missing body leaves orderFromResponse null.
            val orderFromResponse = it.result.toString().fromJsonSafely(object : TypeToken<PrintOrder>() {}, "")

            setProgressVisibility(View.GONE)

            if (orderFromResponse != null) {
                // The billing reference is carried over from the current order into the server's
                // copy.
                orderFromResponse.billing?.reference = order.billing?.reference

                order = orderFromResponse
                this.address = address
                populateFields(formattedAddress)
                onPrintAddressSet(address)

                // The order only continues on its own when the shipping options are unchanged
                // after the address update, compared as serialized JSON. If the options were null
                // before or no method was chosen, the old value is null. A null then matches only
                // a response with no shipping methods, and without a chosen method the order does
                // not continue.
                if (continueWithOrder && shippingMethod != null && oldShippingOptionsJson == orderFromResponse.options?.shipments?.let { methods ->
                        toJson(object : TypeToken<List<ShippingMethod>>() {}, methods)
                    }) {
                    proceedWithOrder(address, shippingMethod!!)
                }
            } else if (it.result != null)
                // An unparsable body is reported as a support error; no body counts as a network
                // failure.
                showSupportError(exception = Exception("Unable to parse print order: ${it.result}"))
            else
                showNetworkError()
        }
    }

    /**
     * Back first goes to the base screen; if unhandled, it leaves the full form for the
     * autocomplete field unless that was prevented.
     */
    final override fun tryPopScreen(): Boolean {
        val consumed = super.tryPopScreen()

        return if (consumed)
            true
        else {
            // True only in the full form when return to autocomplete is allowed.
            val wasInFullFormMode = enteringFullAddress && !preventReturnToAutocomplete

            if (wasInFullFormMode) {
                enteringFullAddress = false
                hideKeyboard(null)
                bEnterFullAddress.isVisible = true
                flAddress.isVisible = true
                tilCompanyName.isVisible = false
                tilEmail.isVisible = false
                tilPhoneNumber.isVisible = false
                llFullAddress.isVisible = false
                setFullAddressMode(false)

                Analytics.track("Print back to address autocomplete", true, true)
            }

            // True only when this method switched back to the autocomplete field.
            wasInFullFormMode && !preventReturnToAutocomplete
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            // A RESULT_OK for request code 9002 closes this screen with RESULT_OK as well.
            9002 -> if (resultCode == Activity.RESULT_OK) {
                setResult(Activity.RESULT_OK)
                finish()
            }

            else -> {
                // Nothing
            }
        }
    }

    /**
     * Restores state before super.onCreate, so code run from it sees the restored values.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // Saved state wins over intent extras, which win over an empty order.
        order =
            savedInstanceState?.getFromBundle("argPrintOrder", object : TypeToken<PrintOrder>() {}) ?: run {
                intent.extras?.getFromBundle("argPrintOrder", object : TypeToken<PrintOrder>() {})
            } ?: PrintOrder()
        address = savedInstanceState?.getFromBundle("argPrintAddress", object : TypeToken<Address>() {}) ?: run {
            intent.extras?.getFromBundle("argPrintAddress", object : TypeToken<Address>() {})
        }
        shippingMethod =
            savedInstanceState?.getFromBundle("argPrintShippingMethod", object : TypeToken<ShippingMethod>() {})
                ?: run {
                    intent.extras?.getFromBundle("argPrintShippingMethod", object : TypeToken<ShippingMethod>() {})
                }
        enteringFullAddress =
            savedInstanceState?.getBoolean("ENTERING_FULL_ADDRESS") ?: false
        preventReturnToAutocomplete =
            savedInstanceState?.getBoolean("PREVENT_RETURN_TO_AUTOCOMPLETE") ?: false
        // Only saved state has a state code; it feeds the default of setState.
        stateCode =
            savedInstanceState?.getString("STATE_CODE")
        super.onCreate(savedInstanceState)
        // The title is left blank.
        setTitle("")
    }

    /**
     * Handles address and country events only while resumed; the cancel command finishes in any
     * state.
     */
    open fun onEventMainThread(event: Event) {
        when (event.command) {
            "cmdAddressSelected" -> {
                val address = event.payload

                when {
                    // A null payload clears the selection and refills defaults.
                    address == null && isResumed -> {
                        setSelectedAddress(null)
                        populateFields()
                    }
                    // A chosen address updates the order but does not continue it.
                    isResumed -> {
                        address as Address
                        setSelectedAddress(address)
                        updateOrder(address, null, false)
                    }
                }
            }
            "cmdCancelPrintFlow" -> {
                // Ends the whole flow with RESULT_OK.
                setResult(Activity.RESULT_OK)
                finish()
            }
            "cmdCountrySelected" -> if (isResumed && isBusiness())
                (event.payload as Country).code.let(::setCountry)
        }
    }

    /**
     * Writes state that onCreate reads back; null values remove their keys.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putJson("argPrintOrder", order)

        shippingMethod?.let { o ->
            outState.putJson("argPrintShippingMethod", o)
        } ?: run {
            outState.remove("argPrintShippingMethod")
        }

        address?.let { o ->
            outState.putJson("argPrintAddress", o)
        } ?: run {
            outState.remove("argPrintAddress")
        }

        // The saved value is the tag, the matched code, not the stateCode field.
        etState.tag?.let { code ->
            outState.putString("STATE_CODE", code.toString())
        } ?: run {
            outState.remove("STATE_CODE")
        }

        outState.putBoolean("ENTERING_FULL_ADDRESS", enteringFullAddress)
        outState.putBoolean("PREVENT_RETURN_TO_AUTOCOMPLETE", preventReturnToAutocomplete)
    }

    /**
     * Sets up views for the mode restored in onCreate, field limits, the country and the
     * autocomplete behaviour.
     */
    override fun onCreateView(savedInstanceState: Bundle?) {
        bEnterFullAddress.isVisible = !enteringFullAddress
        flAddress.isVisible = !enteringFullAddress
        tilCompanyName.isVisible = enteringFullAddress
        tilEmail.isVisible = enteringFullAddress
        tilPhoneNumber.isVisible = enteringFullAddress
        llFullAddress.isVisible = enteringFullAddress
        if (enteringFullAddress)
            setFullAddressMode(true)

        // These limits also serve as the length limits checked in submitAddress.
        etCompanyName.applyCharacterLimit(60)
        etFirstName.applyCharacterLimit(25)
        etLastName.applyCharacterLimit(25)
        etPhoneNumber.applyCharacterLimit(25)
        etAddressLine1.applyCharacterLimit(35)
        etAddressLine2.applyCharacterLimit(35)
        etCity.applyCharacterLimit(30)
        etState.applyCharacterLimit(35)
        etPostcode.applyCharacterLimit(15)

        run {
            // Keeps digits and spaces, then collapses runs of spaces: "+1 (555)  123" becomes "1
            // 555 123".
            val simpleFormattingRegex = Regex("[^0-9 ]")
            val simpleFormattingTokenEscapeRegex = Regex("  +")

            // Only digits and single spaces are kept in phone numbers
            etPhoneNumber.addTextReplacer { s ->
                s.replace(simpleFormattingRegex, "").replace(simpleFormattingTokenEscapeRegex, " ")
            }
        }

        // Applies the order's country first, which sets tax fields and loads state names.
        setCountry(order.countryCode!!)

        // Only business screens can change the country, through the country picker.
        if (isBusiness()) {
            etCountry.isEnabled = true
            etCountry.setOnTouchListener { _, event ->
                if (event.action == MotionEvent.ACTION_UP)
                    show(DialogScreen.COUNTRY_PICKER.create(), false)
                true
            }
        }

        // Looks up suggestions as the user types, skipping code-set text, short input and text
        // equal to a shown suggestion.
        etAddress.onTextChanged { charSequence, _, _, _ ->
            val s = charSequence.toString().trim()

            if (addressTextSet) {
                addressTextSet = false
            } else if (s.length < 3) {
                etAddress.setAdapter(null)
            } else if (addressSuggestions?.any { it.toString() == s } != true) {
                // The cache is checked under the key with false first, then with the screen's own
                // business value.
                @Suppress("UNCHECKED_CAST")
                val suggestions =
                    Cache.colorCache["false-${getLocale().language}_$s"] as List<PostalAddress>?
                        ?: Cache.colorCache["${isBusiness()}-${getLocale().language}_$s"] as List<PostalAddress>?

                if (suggestions != null) {
                    try {
                        addressSuggestions = suggestions
                        // Adapter or dropdown errors are logged instead of crashing.
                        etAddress.setAdapter(AddressSuggestionAdapter(this@OrderPrintAddressActivity, s, suggestions, false))
                        etAddress.showDropDown()
                    } catch (e: Throwable) {
                        logError(e)
                    }
                } else runDelayed(1000L) {
                    if (etAddress?.text?.toString()?.trim() == s)
                        fetchAddressSuggestions(s, isBusiness(), location)
                }
            }
        }

        // The chosen suggestion's text goes into the autocomplete field, and the other fields are
        // refilled from the current address.
        etAddress.setOnItemClickListener { parent, _, position, _ ->
            val suggestion = parent.getItemAtPosition(position) as PostalAddress
            populateFields(suggestion.toString())
        }
        // The IME action on the autocomplete or postcode field submits the form.
        etAddress.onImeAction { submitAddress() }
        etPostcode.onImeAction { submitAddress() }

        // Opened by the button, back can still return to autocomplete.
        bEnterFullAddress.setOnClickListener {
            showFullAddressForm("button", false)
        }
    }
}
