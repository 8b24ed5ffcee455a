/*
 * Puts the loaded country's name into the handler's title view, or does nothing when that view is
 * null.
 */
package com.dorderio.app.fragments

import app.callbacks.ScreenEventHandler
import com.dorderio.app.model.Country

class LookupCountryNameSetter(private val handler: ScreenEventHandler) : (Country) -> Unit {
    override fun invoke(country: Country) {
        handler.titleView?.text = country.name
    }
}
