/*
 * Sets up a confirmation dialog for removing one palette. The positive button, labelled with the
 * remove string, runs PalettesSetupRemoveConfirm with the same holder, placeholders, endpoint,
 * palette and context. The negative button closes with a shared listener that does nothing.
 */
package com.dorderio.app.fragments.library

import app.model.BrandKitAsset
import com.dorderio.app.model.BrandKitPalette
import org.jetbrains.anko.AlertBuilder

internal class PalettesSetupAlert(
    private val holder: BrandKitElementsWithPlaceholders<BrandKitAsset>.PalettesViewHolder,
    private val placeholders: BrandKitElementsWithPlaceholders<BrandKitAsset>,
    private val endpoint: String,
    private val palette: BrandKitPalette,
    private val context: BrandKitContext
) : (AlertBuilder<*>) -> Unit {
    override fun invoke(alert: AlertBuilder<*>) {
        alert.positiveButton(
            com.stripe.android.R.string.remove,
            PalettesSetupRemoveConfirm(
                holder,
                placeholders,
                endpoint,
                palette,
                context
            )
        )
        // The shared noOpListener instance is reused, so no listener object is created for each
        // dialog.
        alert.negativeButton(
            android.R.string.cancel,
            PalettesSetupCancelListener.noOpListener
        )
    }
}
