/*
 * A named subclass keeps List<ScheduledPost> for Gson deserialization.
 */
package app.listeners3

import app.model.ScheduledPost
import com.google.gson.reflect.TypeToken

internal class ScheduledPostListToken : TypeToken<List<ScheduledPost>>()
