/*
 * Type token giving Gson the full List<Address> type at runtime.
 */
package app.listeners3

import app.model.Address
import com.google.gson.reflect.TypeToken

internal class ModelListTokenF : TypeToken<List<Address>>()
