/*
 * A named subclass keeps List<String> for Gson at runtime.
 */
package app.billing2

import com.google.gson.reflect.TypeToken


class FormatOrderTypeToken : TypeToken<List<String>>()
