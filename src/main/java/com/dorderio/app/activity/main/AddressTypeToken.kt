/*
 * Captures the PrintOrder type so Gson can deserialize JSON into it.
 */
package com.dorderio.app.activity.main

import com.google.gson.reflect.TypeToken
import app.model.PrintOrder

class AddressTypeToken : TypeToken<PrintOrder>()
