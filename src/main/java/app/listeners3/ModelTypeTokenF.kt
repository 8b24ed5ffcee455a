/*
 * Gson type token for deserializing a single Address object.
 */
package app.listeners3

import app.model.Address
import com.google.gson.reflect.TypeToken

internal class ModelTypeTokenF : TypeToken<Address>()
