/*
 * A Gson type token that names PaginationData for JSON parsing.
 */
package com.dorderio.app.activity.main

import com.google.gson.reflect.TypeToken
import app.model.PaginationData

class PaginationDataTypeToken : TypeToken<PaginationData>()
