/*
 * Gson type token keeping the PrintOrder type available at runtime.
 */
package com.dorderio.app.activity.main

import com.google.gson.reflect.TypeToken
import app.model.PrintOrder

class ResultTypeToken : TypeToken<PrintOrder>()
