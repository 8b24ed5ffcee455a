/*
 * Gson type token that keeps the List<StockMedia.Version> type available at runtime.
 */
package com.dorderio.app.model

import com.google.gson.reflect.TypeToken

class ElementListTypeToken : TypeToken<List<StockMedia.Version>>()
