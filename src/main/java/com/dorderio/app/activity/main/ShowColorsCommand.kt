/*
 * Posts a "cmdShowColors" Event carrying the colour list as payload and the extracted colours as
 * extra.
 */
package com.dorderio.app.activity.main

import android.webkit.WebView
import com.dorderio.app.model.Event

internal class ShowColorsCommand(
    private val colors: List<Int>,
    private val extractedColors: List<Int>
) : (WebView) -> Unit {
    override fun invoke(wv: WebView) {
        Event("cmdShowColors", payload = colors, extra = extractedColors)
                .post(0L)
    }
}
