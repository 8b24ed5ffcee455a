/*
 * A second Gson type token for PrintOrder, identical to ResultTypeToken.
 */
package com.dorderio.app.activity.main

import com.google.gson.reflect.TypeToken
import app.model.PrintOrder

class ResultTypeToken2 : TypeToken<PrintOrder>()
