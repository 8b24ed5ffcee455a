/*
 * Gson TypeToken that captures the UploadNotification type for runtime deserialization.
 */
package app.callbacks

import app.model.UploadNotification
import com.google.gson.reflect.TypeToken

class AllProjectTypeToken : TypeToken<UploadNotification>()
