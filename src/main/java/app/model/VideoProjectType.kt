/*
 * Gson type token capturing a nullable VideoProject for reflective JSON parsing.
 */
package app.model

import com.dorderio.app.model.VideoProject
import com.google.gson.reflect.TypeToken

class VideoProjectType : TypeToken<VideoProject?>()
