/*
 * Captures List<ShippingMethod> as a generic type for Gson deserialization.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.ShippingMethod
import com.google.gson.reflect.TypeToken

class ShippingMethodListTypeToken : TypeToken<List<ShippingMethod>>()
