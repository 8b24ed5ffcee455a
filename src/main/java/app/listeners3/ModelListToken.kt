/*
 * Gson type token capturing List<StockMedia> for generic deserialization.
 */
package app.listeners3

import com.dorderio.app.model.StockMedia
import com.google.gson.reflect.TypeToken

internal class ModelListToken : TypeToken<List<StockMedia>>()
