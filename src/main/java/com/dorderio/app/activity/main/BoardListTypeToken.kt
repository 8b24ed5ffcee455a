/*
 * Captures the full generic type List<ScheduledPost.Board> so Gson can deserialize board lists.
 */
package com.dorderio.app.activity.main

import app.model.ScheduledPost
import com.google.gson.reflect.TypeToken

class BoardListTypeToken : TypeToken<List<ScheduledPost.Board>>()
