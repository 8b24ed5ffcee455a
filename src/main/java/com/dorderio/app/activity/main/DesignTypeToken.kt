/*
 * Gives Gson the ScheduledPost type as a reusable token for deserialization.
 */
package com.dorderio.app.activity.main

import app.model.ScheduledPost
import com.google.gson.reflect.TypeToken

class DesignTypeToken : TypeToken<ScheduledPost>()
