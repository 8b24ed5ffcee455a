package shared

import app.model.Address

/**
 * What a printing address needs per country (ISO 3166 alpha-2 codes, upper case): a state or
 * region, a postcode of a known shape, tax ids.
 */
object AddressFormats {
    /** Countries whose addresses need a state, province or region. */
    @JvmField
    val countriesRequiringState: Set<String> = setOf("US", "CA", "AU", "BR", "MX", "IN", "CN", "JP", "AR", "MY", "ID", "IE", "IT", "ES")

    /** The shapes postcodes must have; countries missing here accept any postcode. */
    @JvmField
    val postcodePatterns: Map<String, Regex> = mapOf(
        "US" to Regex("\\d{5}(-\\d{4})?"),
        "CA" to Regex("[A-Za-z]\\d[A-Za-z] ?\\d[A-Za-z]\\d"),
        "GB" to Regex("[A-Za-z]{1,2}\\d[A-Za-z\\d]? ?\\d[A-Za-z]{2}"),
        "DE" to Regex("\\d{5}"),
        "FR" to Regex("\\d{5}"),
        "IT" to Regex("\\d{5}"),
        "ES" to Regex("\\d{5}"),
        "NL" to Regex("\\d{4} ?[A-Za-z]{2}"),
        "BE" to Regex("\\d{4}"),
        "AT" to Regex("\\d{4}"),
        "CH" to Regex("\\d{4}"),
        "DK" to Regex("\\d{4}"),
        "NO" to Regex("\\d{4}"),
        "SE" to Regex("\\d{3} ?\\d{2}"),
        "FI" to Regex("\\d{5}"),
        "PL" to Regex("\\d{2}-\\d{3}"),
        "PT" to Regex("\\d{4}-\\d{3}"),
        "AU" to Regex("\\d{4}"),
        "NZ" to Regex("\\d{4}"),
        "BR" to Regex("\\d{5}-?\\d{3}"),
        "MX" to Regex("\\d{5}"),
        "IN" to Regex("\\d{6}"),
        "JP" to Regex("\\d{3}-?\\d{4}")
    )

    /** Tax ids printing orders need in a few countries. */
    @JvmField
    val taxRequirements: Map<String, Address.TaxRequirement> = mapOf(
        "BR" to Address.TaxRequirement(
            forDelivery = true,
            forBilling = true,
            specifyIfBusiness = true,
            stateBasedForBusiness = true,
            stateTaxIdName = "IE",
            federalTaxIdName = "CPF",
            federalTaxIdNameForBusiness = "CNPJ"
        ),
        "MX" to Address.TaxRequirement(forBilling = true, specifyIfBusiness = true, federalTaxIdName = "RFC"),
        "AR" to Address.TaxRequirement(forDelivery = true, forBilling = true, federalTaxIdName = "DNI", federalTaxIdNameForBusiness = "CUIT"),
        "CL" to Address.TaxRequirement(forDelivery = true, forBilling = true, federalTaxIdName = "RUT"),
        "IT" to Address.TaxRequirement(forBilling = true, specifyIfBusiness = true, federalTaxIdName = "Codice fiscale", federalTaxIdNameForBusiness = "Partita IVA")
    )
}
