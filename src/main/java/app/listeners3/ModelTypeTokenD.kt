/*
 * Gson type token for deserializing a single PrintOrder object.
 */
package app.listeners3

import app.model.PrintOrder
import com.google.gson.reflect.TypeToken

internal class ModelTypeTokenD : TypeToken<PrintOrder>()
