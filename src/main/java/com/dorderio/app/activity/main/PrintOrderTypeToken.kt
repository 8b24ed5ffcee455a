/*
 * A Gson type token that names PrintOrder for JSON parsing.
 */
package com.dorderio.app.activity.main

import com.google.gson.reflect.TypeToken
import app.model.PrintOrder

class PrintOrderTypeToken : TypeToken<PrintOrder>()
