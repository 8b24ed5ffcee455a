package app.billing2

import app.model.DesignFormat
import com.google.gson.reflect.TypeToken

/**
 * Keeps the List<DesignFormat> element type available to Gson at runtime.
 */
class SecondaryListTypeToken : TypeToken<List< DesignFormat>>()
