/*
 * Gson type token that captures Set<String>, so generic deserialization keeps the element type.
 */
package com.dorderio.app.fragments.create

import com.google.gson.reflect.TypeToken

class StringSetTypeToken : TypeToken<Set<String>>()
