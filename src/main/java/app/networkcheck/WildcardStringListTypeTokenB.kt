/*
 * Gson type token capturing List<? extends String> through @JvmWildcard.
 */
package app.networkcheck

import com.google.gson.reflect.TypeToken

class WildcardStringListTypeTokenB : TypeToken<List<@JvmWildcard String>>()
