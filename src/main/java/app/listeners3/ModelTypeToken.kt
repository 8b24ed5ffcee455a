/*
 * Gson type token for deserializing a single UploadNotification object.
 */
package app.listeners3

import app.model.UploadNotification
import com.google.gson.reflect.TypeToken

internal class ModelTypeToken : TypeToken<UploadNotification>()
