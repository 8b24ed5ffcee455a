package app.model

import shared.AddressFormats

import app.util.ThemeUtils
import com.dorderio.certificates.R
import com.dorderio.core.util.fromJsonSafely
import com.dorderio.core.util.toJsonString
import com.dorderio.core.util.toLowerUs
import com.dorderio.core.util.toUpperUs
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import org.json.JSONObject

class Address : Cloneable {
    @SerializedName("id")
    var id: Long? = null

    @SerializedName("country")
    var country: String? = null
        get() = field?.toUpperUs()
        set(value) {
            // The country is stored in lower case and read back in upper case, so "us" and "US"
            // are equal.
            field = value?.toLowerUs()
        }

    @SerializedName("first_name")
    var firstName: String? = null
        get() = field?.takeIf { it.isNotEmpty() && it != "not set" }
        /*
         * An empty name is stored as the "not set" placeholder
         */
        set(value) {
            // A null or empty name is stored as "not set", which the getter reports as null.
            field = value?.takeIf { it.isNotEmpty() } ?: "not set"
        }

    @SerializedName("last_name")
    var lastName: String? = null
        get() = field?.takeIf { it.isNotEmpty() && it != "not set" }
        /*
         * An empty name is stored as the "not set" placeholder
         */
        set(value) {
            // Same placeholder rule as the first name.
            field = value?.takeIf { it.isNotEmpty() } ?: "not set"
        }

    @SerializedName("company_name")
    var companyName: String? = null

    @SerializedName("address_line1")
    var addressLine1: String? = null

    @SerializedName("address_line2")
    var addressLine2: String? = null

    @SerializedName("city")
    var city: String? = null

    @SerializedName("state_code")
    var stateCode: String? = null

    @SerializedName("postcode")
    var postcode: String? = null

    @SerializedName("email")
    var email: String? = null

    @SerializedName("phone")
    var phone: String? = null

    @SerializedName("federal_tax_id")
    var federalTaxId: String? = null

    @SerializedName("state_tax_id")
    var stateTaxId: String? = null

    @SerializedName("registration_state_code")
    var registrationStateCode: String? = null

    /**
     * The address counts as a business when its country bases business tax on the state and a state tax ID or
     * a registration state is given.
     */
    val isBusiness: Boolean
        get() {
            // Without a country, or with no tax rule for it, the address is never a business.
            val regulation = country?.let { AddressFormats.taxRequirements[it] } ?: return false
            return regulation.stateBasedForBusiness && (stateTaxId != null || registrationStateCode != null)
        }

    /**
     * The address lines, city, state and postcode in one line.
     */
    val fullAddress: String
        get() = buildString {
            addressLine1?.let {
                append(it)
            }
            addressLine2?.let {
                if (isNotEmpty())
                    append(it.syntaxEnumeration)
                else
                    append(it)
            }

            city?.let {
                if (isNotEmpty())
                    append(it.syntaxEnumeration)
                else
                    append(it)
            }

            stateCode?.let {
                if (isNotEmpty())
                    append(it.syntaxEnumeration)
                else
                    append(it)
            }

            // The postcode follows the state with a single space rather than an enumeration
            // separator.
            postcode?.let {
                if (isNotEmpty())
                    append(' ')

                append(it)
            }
        }

    /**
     * The copy is made through a JSON round trip. The call throws if parsing yields null.
     */
    public override fun clone(): Address = toJsonString().fromJsonSafely(AddressTypeToken(), "")!!

    fun toJson(): JSONObject {
        val json = JSONObject(toJsonString())

        // The id is left out of the JSON body.
        json.remove("id")

        // The keys are copied first because entries are removed from the object inside the loop.
        json.keys()
            .asSequence()
            .toList()
            .let { it.toList() }
            .forEach { key ->
                val value = json.optString(key, "-")

                if (value.isEmpty())
                    json.remove(key)
            }

        // The flag is added only when true. Otherwise it is absent.
        if (isBusiness)
            json.put("is_business", true)

        return json
    }

    override fun toString() = buildString {
        companyName?.let {
            append(it)
        }

        firstName?.let {
            if (companyName != null)
                append(it.syntaxEnumeration)
            else
                append(it)
        }

        lastName?.let {
            if (firstName != null)
                // A last name after a first name is joined with a space, so the two read as one
                // full name.
                append(" $it")
            else if (isNotEmpty())
                append(it.syntaxEnumeration)
            else
                append(it)
        }

        phone?.let {
            if (isNotEmpty())
                append(it.syntaxEnumeration)
            else
                append(it)
        }

        email?.let {
            if (isNotEmpty())
                append(it.syntaxEnumeration)
            else
                append(it)
        }

        val address = fullAddress
        if (address.isNotEmpty()) {
            if (isNotEmpty())
                append(address.syntaxEnumeration)
            else
                append(address)
        }
    }

    /**
     * Tax ID requirements of a country.
     *
     * @param stateBasedForBusiness `true` if a business is identified by a state-level tax ID.
     * @param stateTaxIdName The name of the state-level tax ID, if any.
     * @param federalTaxIdName The name of the federal tax ID, if any.
     * @param federalTaxIdNameForBusiness The name of the federal tax ID for a business, by default [federalTaxIdName].
     */
    data class TaxRequirement(
        val forDelivery: Boolean = false,
        val forBilling: Boolean = false,
        val specifyIfBusiness: Boolean = false,
        val stateBasedForIndividual: Boolean = false,
        val stateBasedForBusiness: Boolean = false,
        val stateTaxIdName: String? = null,
        val federalTaxIdName: String? = null,
        val federalTaxIdNameForBusiness: String? = federalTaxIdName
    )

    /**
     * Type token used by clone to parse the JSON copy back into an Address.
     */
    class AddressTypeToken : TypeToken<Address>()
}

// Formats the text as a further item of an enumeration
private val String.syntaxEnumeration: String
    get() = ThemeUtils.formatString(R.string.syntax_enumeration, this)
