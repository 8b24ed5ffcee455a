/*
 * Configures the SVG confirmation alert with an OK button. Its click runs
 * SvgStickerConfirmationAction with the shared acceptance flag, the media, the PNG url and the
 * activity; the view argument is not used.
 */
package com.dorderio.app.activity.main

import android.view.View
import com.dorderio.app.model.Media
import kotlin.jvm.internal.Ref
import org.jetbrains.anko.AlertBuilder

internal class SvgStickerConfirmationDialog(
    private val acceptedSvgTerms: Ref.BooleanRef,
    private val media: Media,
    private val pngUrl: String?,
    private val activity: StickerViewEditorActivity
) : (AlertBuilder<*>, View) -> Unit {
    override fun invoke(alert: AlertBuilder<*>, view: View) {
        alert.positiveButton(android.R.string.ok, SvgStickerConfirmationAction(acceptedSvgTerms, media, pngUrl, activity))
    }
}
