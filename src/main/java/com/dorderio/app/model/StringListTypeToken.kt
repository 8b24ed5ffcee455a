/*
 * Subclassing captures List<String> as a full generic type, which Gson needs to deserialize string
 * lists.
 */
package com.dorderio.app.model

import com.google.gson.reflect.TypeToken

class StringListTypeToken : TypeToken<List<String>>()
