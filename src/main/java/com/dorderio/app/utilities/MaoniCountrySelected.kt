/*
 * When a country is picked, its name replaces entry 1 of the shared claim-type array, and the
 * spinner gets a fresh adapter built from that array so the new name shows.
 */
package com.dorderio.app.utilities

import android.widget.ArrayAdapter
import com.dorderio.app.model.Country
import com.dorderio.certificates.R

internal class MaoniCountrySelected(private val claimCountryTypes: Array<String>, private val outer: MaoniHandler) : (Country) -> Unit {
    override fun invoke(country: Country) {
        // Changes the caller's array in place, so it needs at least two entries: [a, b] becomes
        // [a, name].
        claimCountryTypes[1] = country.name
        outer.spinner?.let { spinner ->
            outer.contextRef?.get()?.let { context ->
                val spinArrayAdapter =
                    ArrayAdapter(context, R.layout.item_spinner, claimCountryTypes)
                spinArrayAdapter.setDropDownViewResource(R.layout.item_spinner_dropdown) // The drop down view
                spinner.adapter = spinArrayAdapter
            }
        }
    }
}
