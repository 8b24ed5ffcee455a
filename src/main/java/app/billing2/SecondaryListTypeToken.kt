package app.billing2

import app.model.Format2
import com.google.gson.reflect.TypeToken

/**
 * Keeps the List<Format2> element type available to Gson at runtime.
 */
class SecondaryListTypeToken : TypeToken<List< Format2>>()
