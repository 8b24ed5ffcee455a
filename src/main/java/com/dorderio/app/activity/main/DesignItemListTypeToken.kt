/*
 * Captures the generic type List<ScheduledPost.Board> so Gson can deserialize board lists.
 */
package com.dorderio.app.activity.main

import app.model.ScheduledPost
import com.google.gson.reflect.TypeToken

class DesignItemListTypeToken : TypeToken<List<ScheduledPost.Board>>()
