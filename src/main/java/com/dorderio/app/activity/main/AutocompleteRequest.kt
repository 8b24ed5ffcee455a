/*
 * Builds an address-suggestion query for the typed text and sends it while running on a background
 * thread. In business mode, results are biased toward a proximity point. That point is resolved
 * once from the last known country's centre in a bundled asset and then kept on the activity.
 * Otherwise, results are restricted to the order's country as a three-letter code. The request is
 * sent synchronously, with AutocompleteResponse as its completion, and only if the activity can
 * still be reached through the weak reference.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.Country
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.utilities.defaultLocale
import com.dorderio.app.utilities.locale
import com.dorderio.core.util.fromJsonSafely
import com.google.gson.reflect.TypeToken
import com.google.android.gms.maps.model.LatLng
import helpers.readStream
import kotlin.jvm.internal.Lambda
import org.jetbrains.anko.AnkoAsyncContext
import util.lastKnownCountry
import util.report
import java.net.URLEncoder
import java.util.Locale

internal class AutocompleteRequest(
    val activity: OrderPrintAddressActivity,
    val q: String
) : Lambda<Unit>(1), (AnkoAsyncContext<OrderPrintAddressActivity>) -> Unit {
    override fun invoke(ac: AnkoAsyncContext<OrderPrintAddressActivity>) {
        val url = with(StringBuilder("suggest.json?apiKey=YOUR_HERE_API_KEY&query=")) {
            append(URLEncoder.encode(q, "utf-8"))

            if (activity.isBusiness()) {
                if (activity.location == null) {
                    // The default locale's country is used when no country has been recorded.
                    val countryCode = activity.lastKnownCountry ?: defaultLocale.country
                    val centers =
                        ac.weakRef.get()?.let {
                            try {
                                // Any failure opening or parsing the asset is reported and leaves
                                // centers null, which leads to the fixed coordinate below.
                                it.assets?.open("country_center_locations.json")?.let { it.readStream(true).fromJsonSafely(object : TypeToken<List<Country>>() {}) }
                            } catch (t: Throwable) {
                                report(t)
                                null
                            }
                        }

                    // The result is stored on the activity, so later business queries skip the
                    // asset lookup.
                    activity.location = centers?.firstOrNull { it.code == countryCode }?.run { LatLng(lat, lon) }
                    if (activity.location == null) {
                        report(Exception("Unable to get center of country $countryCode"))
                        activity.location = LatLng(37.09024, -95.712891)
                    }
                }

                append("&prox=${activity.location!!.latitude},${activity.location!!.longitude}")
            } else {
                // Non-business orders must have a country code here; a null one throws.
                val iso2 = activity.order.countryCode!!
                // Locale.isO3Country throws MissingResourceException when the two-letter code has
                // no three-letter equivalent.
                val iso3 = Locale("", iso2).isO3Country

                append("&country=${iso3}")
            }

            append("&language=${locale.language}")

            this
        }

        // Nothing is sent if the activity has already been collected.
        ac.weakRef.get()?.run {
            FirestarterK(this, env = "https://autocomplete.geocoder.ls.hereapi.com/6.2/", anonymous = true, completion = AutocompleteResponse(this@AutocompleteRequest.activity, q, ac), url = url.toString(), sync = true)
        }
    }
}
