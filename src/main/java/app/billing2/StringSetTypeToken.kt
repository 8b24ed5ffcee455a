package app.billing2

import com.google.gson.reflect.TypeToken

/**
 * Keeps Set<String> available to Gson at runtime.
 */
class StringSetTypeToken : TypeToken<Set<String>>()
