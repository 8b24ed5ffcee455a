package com.dorderio.app.activity.main

import com.google.gson.reflect.TypeToken
import model.PaginationData

/**
 * Gson type token for deserialising PaginationData.
 */
class ProjectTypeToken : TypeToken<PaginationData>()
