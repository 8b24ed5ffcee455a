package com.dorderio.app.fragments.editor

import com.google.gson.reflect.TypeToken
import app.model.Document

/**
 * Gson type token for [Document].
 */
class PageItemTypeTokenA : TypeToken<Document>()
