/*
 * Gson type token for deserializing a single ScheduledPost object.
 */
package app.model

import com.google.gson.reflect.TypeToken

class ModelTypeToken : TypeToken<ScheduledPost>()
