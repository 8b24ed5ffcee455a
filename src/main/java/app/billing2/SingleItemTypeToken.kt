package app.billing2

import app.model.Format2
import com.google.gson.reflect.TypeToken

/**
 * Keeps the Format2 type available to Gson for single-object parsing.
 */
class SingleItemTypeToken : TypeToken<Format2>()
