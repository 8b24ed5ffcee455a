/*
 * Gson type token that lets stored bleed JSON be read back as a RectF, used by PdfImportService.
 */
package com.dorderio.app.network

import android.graphics.RectF
import com.google.gson.reflect.TypeToken

internal class BleedRectTypeToken : TypeToken<RectF>()
