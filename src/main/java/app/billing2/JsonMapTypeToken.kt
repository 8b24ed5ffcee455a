/*
 * Gson type token for parsing JSON into an UploadNotification object.
 */
package app.billing2

import app.model.UploadNotification
import com.google.gson.reflect.TypeToken

class JsonMapTypeToken : TypeToken<UploadNotification>()
