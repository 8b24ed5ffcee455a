/*
 * Gson token whose @JvmWildcard makes the captured type Set<? extends String>.
 */
package app.listeners3

import com.google.gson.reflect.TypeToken

internal class StringSetToken : TypeToken<Set<@JvmWildcard String>>()
