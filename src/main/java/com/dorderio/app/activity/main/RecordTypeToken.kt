/*
 * Gson type token that keeps the PrintOrder type for parsing.
 */
package com.dorderio.app.activity.main

import com.google.gson.reflect.TypeToken
import app.model.PrintOrder

class RecordTypeToken : TypeToken<PrintOrder>()
