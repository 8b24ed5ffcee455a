/*
 * Captures the Address type so Gson can deserialize JSON into it.
 */
package com.dorderio.app.activity.main

import com.google.gson.reflect.TypeToken
import app.model.Address

class SuggestionTypeToken : TypeToken<Address>()
