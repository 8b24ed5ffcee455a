/*
 * Gson type token capturing List<ShippingMethod> for generic deserialization.
 */
package app.listeners3

import com.dorderio.app.model.ShippingMethod
import com.google.gson.reflect.TypeToken

internal class ShippingMethodListToken : TypeToken<List<ShippingMethod>>()
