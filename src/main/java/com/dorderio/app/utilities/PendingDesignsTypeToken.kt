/*
 * Gson type token for reading or writing a mutable list of pending design requests.
 */
package com.dorderio.app.utilities

import com.google.gson.reflect.TypeToken
import app.model.PendingDesignRequest

class PendingDesignsTypeToken : TypeToken<MutableList<PendingDesignRequest>>()
