/*
 * Gson type token capturing UploadNotification for generic deserialisation.
 */
package com.dorderio.app.fragments

import com.google.gson.reflect.TypeToken
import app.model.UploadNotification

class StatusTypeToken : TypeToken<UploadNotification>()
