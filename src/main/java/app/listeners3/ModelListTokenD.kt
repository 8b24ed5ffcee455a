/*
 * Gson type token capturing List<ProjectPermission> for generic deserialization.
 */
package app.listeners3

import app.model.ProjectPermission
import com.google.gson.reflect.TypeToken

internal class ModelListTokenD : TypeToken<List<ProjectPermission>>()
