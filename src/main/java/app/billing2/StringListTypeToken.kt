package app.billing2

import com.google.gson.reflect.TypeToken

/**
 * Keeps List<String> available to Gson at runtime.
 */
class StringListTypeToken : TypeToken<List<String>>()
