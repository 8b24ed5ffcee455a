/*
 * Gson type token that keeps UploadNotification as the type to deserialize.
 */
package app.networkcheck

import app.model.UploadNotification
import com.google.gson.reflect.TypeToken

class GenericDataTypeToken : TypeToken<UploadNotification>()
