/*
 * Another token capturing the Address type for Gson deserialization.
 */
package com.dorderio.app.activity.main

import com.google.gson.reflect.TypeToken
import app.model.Address

class SuggestionTypeToken2 : TypeToken<Address>()
