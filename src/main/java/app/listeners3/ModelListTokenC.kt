/*
 * Type token giving Gson the full List<ActivityItem> type at runtime.
 */
package app.listeners3

import app.model.ActivityItem
import com.google.gson.reflect.TypeToken

internal class ModelListTokenC : TypeToken<List<ActivityItem>>()
