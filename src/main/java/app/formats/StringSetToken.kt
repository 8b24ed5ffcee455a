package app.formats

import com.google.gson.reflect.TypeToken

/**
 * Gson type token for a [Set] of strings.
 */
class StringSetToken : TypeToken<Set<String>>()
