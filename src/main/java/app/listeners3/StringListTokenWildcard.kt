/*
 * Gson token whose @JvmWildcard makes the captured type List<? extends String>.
 */
package app.listeners3

import com.google.gson.reflect.TypeToken

internal class StringListTokenWildcard : TypeToken<List<@JvmWildcard String>>()
