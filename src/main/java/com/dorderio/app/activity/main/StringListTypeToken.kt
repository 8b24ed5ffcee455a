/*
 * Gson type token keeping List<String> element type for deserialization.
 */
package com.dorderio.app.activity.main

import com.google.gson.reflect.TypeToken

class StringListTypeToken : TypeToken<List<String>>()
