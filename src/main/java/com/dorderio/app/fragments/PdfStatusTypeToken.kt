/*
 * Gson type token that lets stored status JSON parse into UploadNotification.
 */
package com.dorderio.app.fragments

import com.google.gson.reflect.TypeToken
import app.model.UploadNotification

class PdfStatusTypeToken : TypeToken<UploadNotification>()
