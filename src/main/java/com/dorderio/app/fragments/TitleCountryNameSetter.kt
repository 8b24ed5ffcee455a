/*
 * Writes the country's name into the handler's title view, skipping the write when that view is
 * null.
 */
package com.dorderio.app.fragments

import app.callbacks.ScreenEventHandler
import com.dorderio.app.model.Country

class TitleCountryNameSetter(private val handler: ScreenEventHandler) : (Country) -> Unit {
    override fun invoke(country: Country) {
        handler.titleView?.text = country.name
    }
}
