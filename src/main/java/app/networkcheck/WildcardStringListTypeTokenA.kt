/*
 * Gson token for a String list; @JvmWildcard captures List<? extends String>.
 */
package app.networkcheck

import com.google.gson.reflect.TypeToken

class WildcardStringListTypeTokenA : TypeToken<List<@JvmWildcard String>>()
