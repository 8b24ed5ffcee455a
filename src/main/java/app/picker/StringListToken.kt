/*
 * Gson type token for List<String>, used to read FileOpenerFragment's path arguments.
 */
package app.picker

import com.google.gson.reflect.TypeToken

class StringListToken : TypeToken<List<String>>() {}
