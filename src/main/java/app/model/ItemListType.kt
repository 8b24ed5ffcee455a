/*
 * Gson type token for deserializing a JSON list of Country objects.
 */
package app.model

import com.dorderio.app.model.Country
import com.google.gson.reflect.TypeToken

class ItemListType: TypeToken<List<Country>>()
