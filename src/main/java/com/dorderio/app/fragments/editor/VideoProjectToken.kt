/*
 * Gives Gson a TypeToken that captures VideoProject for deserializing projects.
 */
package com.dorderio.app.fragments.editor

import com.dorderio.app.model.VideoProject
import com.google.gson.reflect.TypeToken

class VideoProjectToken : TypeToken<VideoProject>()
