/*
 * Gson type token for reading the stored slug rectangle back as a RectF.
 */
package com.dorderio.app.network

import android.graphics.RectF
import com.google.gson.reflect.TypeToken

internal class SlugRectTypeToken : TypeToken<RectF>()
