/*
 * Builds a text element from a brand-kit text asset once the canvas size is known, then asks the
 * web view to add it. The box size comes from aspectFit and is centered on the canvas, while
 * content, font and decoration come from the asset and its settings. Spacing and color are not
 * sent with the element; they go to TextCanvasInsertCallback, which applies them after insertion.
 * Failures go to TextCanvasErrorHandler.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.fragments.library.BrandKitAssetType
import com.dorderio.app.model.Size
import com.dorderio.app.utilities.aspectFit
import com.dorderio.app.utilities.fontWeight
import com.dorderio.certificates.R
import com.dorderio.core.util.enumName
import com.dorderio.core.util.Logger2
import app.model.TextAsset
import org.json.JSONObject
import app.util.ThemeUtils
import webview.addElement

internal class TextCanvasSizeCallback(
    private val brandKitText: TextAsset,
    private val activity: DesignEditorActivity,
) : (Size) -> Unit {
    override fun invoke(canvasSize: Size) {
        // Null or blank default content falls back to the asset name; if that is also blank, the
        // untitled string is used.
        val content = brandKitText.defaultContent.takeUnless { it.isNullOrBlank() } ?: brandKitText.name
        val stage = if (content.isNullOrBlank()) ThemeUtils.getString(R.string.untitled) else content

        // Fit a nominal 100x15 text box into the canvas
        val aspectFitSize = aspectFit(Size(width = 100f, height = 15f), canvasSize, 0.65f)
        Logger2.v("aspectFitSize: $aspectFitSize")

        val settings = brandKitText.settings
        val font = settings.font

        val size = JSONObject().put("width", aspectFitSize.width).put("height", aspectFitSize.height)

        // Centering example: if aspectFit returned 650x97.5 for a 1000x800 canvas, then x = (1000
        // - 650) / 2 = 175 and y = (800 - 97.5) / 2 = 351.25.
        val position = JSONObject().put("x", (canvasSize.width - aspectFitSize.width) / 2).put(
            "y",
            (canvasSize.height - aspectFitSize.height) / 2
        )
        // JSONObject.put with a null value removes the key, so a missing font drops family and
        // weight, and non-italic text has no style key.
        val fontObject = JSONObject().put("size", settings.fontSize)
            .put("family", font?.fontFamily?.family)
            .put("style", if (font?.isItalic() == true) "italic" else null)
            .put("weight", font?.style?.fontWeight())

        val spacingObject = JSONObject().put("word", settings.lineHeight)
            .put("line", settings.paragraphSpacing)
            .put("letter", settings.letterSpacing)

        // decoration is left out in the same way when the text is not underlined.
        val params = JSONObject().put("content", stage)
            .put("font", fontObject)
            .put("size", size)
            .put("position", position)
            .put("decoration", if (settings.underlined) "underline" else null)

        // If the web view is null, no element is added and neither callback runs.
        activity.webView?.addElement(
            BrandKitAssetType.TEXT.enumName,
            params.toString(), TextCanvasErrorHandler(activity), TextCanvasInsertCallback(
                activity, brandKitText.colorHex, spacingObject
            )
        )
    }
}
