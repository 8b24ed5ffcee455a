package app.billing2

import com.google.gson.reflect.TypeToken

import java.util.List
import java.util.Map

/**
 * Keeps the map of string lists type at runtime for Gson.
 */
class StringListMapTypeToken : TypeToken<Map<String, out List<String>>>()
