/*
 * Gives Gson a second TypeToken subclass that captures the VideoProject type.
 */
package com.dorderio.app.fragments.editor

import com.dorderio.app.model.VideoProject
import com.google.gson.reflect.TypeToken

class VideoProjectTypeToken : TypeToken<VideoProject>()
