/*
 * Gson type token for deserializing a single ProjectPermission object.
 */
package app.listeners3

import app.model.ProjectPermission
import com.google.gson.reflect.TypeToken

internal class ModelTypeTokenC : TypeToken<ProjectPermission>()
