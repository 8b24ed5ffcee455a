/*
 * Captures Map<String, out List<String>> for Gson so the nested generic types survive erasure.
 */
package app.billing2

import com.google.gson.reflect.TypeToken


class StringListMapTypeToken : TypeToken<Map<String, out List<String>>>()
