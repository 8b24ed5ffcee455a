/*
 * Captures the LimitedOffer type as a Gson TypeToken for reading the offer extra.
 */
package com.dorderio.app.activity

import com.dorderio.app.model.LimitedOffer
import com.google.gson.reflect.TypeToken

class LimitedOfferTypeToken : TypeToken<LimitedOffer>()
