package app.billing2

import app.model.DesignFormat
import com.google.gson.reflect.TypeToken

/**
 * Keeps the DesignFormat type available to Gson for single-object parsing.
 */
class SingleItemTypeToken : TypeToken<DesignFormat>()
