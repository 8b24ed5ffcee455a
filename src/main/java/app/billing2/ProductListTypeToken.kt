/*
 * Gson type token that keeps the generic List<PromoApp> type at runtime.
 */
package app.billing2

import app.model.PromoApp
import com.google.gson.reflect.TypeToken

class ProductListTypeToken : TypeToken<List<PromoApp>>()
