/*
 * Gson type token for List<String>, used when reading the "URLS" extra.
 */
package com.dorderio.app.network

import com.google.gson.reflect.TypeToken

class StringListTypeToken : TypeToken<List<String>>()
