/*
 * Holds the print choices a server offers, filled by Gson from the snake_case keys named in
 * @SerializedName, and supplies display labels for them. A Type constant turns a raw option name
 * into display text by looking up a string resource whose name is enumName plus the option with
 * dashes turned into underscores; PAPER_TYPE also appends a weight resource chosen by country.
 * Country codes are stored as received and upper-cased on each read for isCountrySupported.
 */
package com.dorderio.app.model

import androidx.annotation.StringRes
import com.dorderio.certificates.R
import com.dorderio.core.util.enumName
import com.dorderio.core.util.toUpperUs
import com.google.gson.annotations.SerializedName
import app.util.ThemeUtils
import com.dorderio.core.util.Logger2
import java.util.Locale

class PrintOptions {
    /**
     * The no-argument constructor lets Gson create the instance, after which it fills the
     * null-initialised vals.
     */
    constructor() : super()

    enum class Type(@StringRes val titleId: Int) {
        PAPER_SIZE(R.string.paper_size), PAPER_TYPE(R.string.paper_type) {
            // Strips "-lb" before the base lookup, then appends a weight label: the "_weight_lb"
            // resource when the name ends in "-lb" or the country is US or CA (matched ignoring
            // case), else "_weight". For example "x-y-lb" looks up enumName+"x_y" and then
            // enumName+"x_y_weight_lb". If the weight lookup throws, the error is logged and the
            // base label is returned unchanged.
            override fun localizeName(name: String?, countryCodeLowerCase: String?): String? {
                var localizedName = super.localizeName(name?.replace("-lb", ""), countryCodeLowerCase)

                try {
                    if (name != null && localizedName != null) {
                        if (name.endsWith("-lb") || Locale.US.country.equals(countryCodeLowerCase, ignoreCase = true) || Locale.CANADA.country.equals(countryCodeLowerCase, ignoreCase = true)) {
                            localizedName = ThemeUtils.formatString(R.string.s1_s2_in_brackets, localizedName, ThemeUtils.getString(ThemeUtils.getResourceId(name = "${enumName}${(name.replace("-lb", "")).replace('-', '_')}_weight_lb", type = "string")))
                        } else {
                            localizedName = ThemeUtils.formatString(R.string.s1_s2_in_brackets, localizedName, ThemeUtils.getString(ThemeUtils.getResourceId(name = "${enumName}${(name.replace("-lb", "")).replace('-', '_')}_weight", type = "string")))
                        }
                    }
                } catch (e: Throwable) { Logger2.logException(Exception("Unable to localize $name", e)) }

                return localizedName
            }
        },
        COATING_TYPE(R.string.paper_finish), SIDE_TYPE(R.string.printing_sides);

        // Returns the raw name when no resource resolves, after logging the failure; a null name
        // stays null.
        open fun localizeName(name: String?, countryCodeLowerCase: String?): String? {
            var localizedName = name

            if (localizedName != null) {
                try {
                    localizedName = ThemeUtils.getString(ThemeUtils.getResourceId("$enumName${localizedName.replace('-', '_')}", "string"))
                } catch (e: Throwable) {
                    Logger2.logException(Exception("Unable to localize $name", e))
                }
            }

            return localizedName
        }
    }

    @SerializedName("countries")
    private val countries: List<String>? = null

    /**
     * Builds a fresh upper-cased list on each read, so changing it does not touch countries.
     */
    val localizedCountries: ArrayList<String>?
        get() = countries?.mapTo(ArrayList<String>()) { it.toUpperUs() }

    @SerializedName("sizes")
    val sizes: List<String>? = null

    @SerializedName("paper_types")
    val paperTypes: List<String>? = null

    @SerializedName("coating_types")
    val coatingTypes: List<String>? = null

    @SerializedName("side_types")
    val sideTypes: List<String>? = null

    @SerializedName("quantity_types")
    val quantityTypes: List<Int>? = null

    @SerializedName("shipments")
    val shipments: List<ShippingMethod>? = null

    override fun toString(): String {
        return "PrintOptions(countryCodesLowerCase=$countries, paperSizes=$sizes, paperTypes=$paperTypes, coatingTypes=$coatingTypes, sideTypes=$sideTypes, copies=$quantityTypes, shippingMethods=$shipments)"
    }

    /**
     * False when countries is null or the code is null; the argument is not converted, so it must
     * already be upper case.
     */
    fun isCountrySupported(countryCodeUpperCase: String?) = localizedCountries?.contains(countryCodeUpperCase) == true

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        return when (other) {
            is PrintOptions -> {
                when {
                    countries != other.countries -> false
                    sizes != other.sizes -> false
                    paperTypes != other.paperTypes -> false
                    coatingTypes != other.coatingTypes -> false
                    sideTypes != other.sideTypes -> false
                    quantityTypes != other.quantityTypes -> false
                    shipments != other.shipments -> false
                    else -> true
                }
            }
            else -> false
        }
    }

    /**
     * Combines the same seven fields as equals with the usual 31 multiplier, null counting as 0.
     */
    override fun hashCode(): Int {
        var result = countries?.hashCode() ?: 0
        result = 31 * result + (sizes?.hashCode() ?: 0)
        result = 31 * result + (paperTypes?.hashCode() ?: 0)
        result = 31 * result + (coatingTypes?.hashCode() ?: 0)
        result = 31 * result + (sideTypes?.hashCode() ?: 0)
        result = 31 * result + (quantityTypes?.hashCode() ?: 0)
        result = 31 * result + (shipments?.hashCode() ?: 0)
        return result
    }
}
