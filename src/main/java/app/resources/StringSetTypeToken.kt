/*
 * Captures Set<out String> as a Gson type token for generic deserialization.
 */
package app.resources

import com.google.gson.reflect.TypeToken

class StringSetTypeToken : TypeToken<Set<out String>>()
