/*
 * Gson type token that keeps the List<Address> element type at runtime.
 */
package app.picker

import app.model.Address
import com.google.gson.reflect.TypeToken

class ListTypeToken : TypeToken<List<Address>>() {
}
